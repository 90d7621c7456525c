/*
 * Builds one three-page file in memory and checks what text extraction gives: page text and words
 * in reading order, case-insensitive search with its quadrilaterals and surrounding context,
 * rectangle selection, glyph height for a Type3 font, and quadrilaterals on a rotated page. The
 * file is built once in the class setup and shared by every test, so the tests must not change it.
 * Object numbers follow from the order of the strings given to pdf, because the shared file
 * builder numbers them from 1.
 */
package com.solvalio.android.pdf.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.TextPosition;
import com.solvalio.android.pdf.TextPositionWithContext;
import com.solvalio.android.pdf.TextSelection;
import com.solvalio.android.pdf.source.ByteArrayPDFSource;
import com.solvalio.android.pdf.store.ObjectStoreTest;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Text, words, search and selection of a hand-written file: Helvetica on page
 * 1 (with a ligature, given as its letters), a TrueType font on the rotated page 2, a composite font read through its
 * ToUnicode CMap on page 3.
 */
@RunWith(RobolectricTestRunner.class)
public class TextExtractorTest {

	/**
	 * Two lines sit at baselines 180 and 168 and one at 156, with "first" pushed 213 points right
	 * of "world" and a "column" line below it, so the extractor must order lines by height and put
	 * a column after the lines beside it. Code 2 is mapped to the fi glyph by the font's
	 * Differences, so "\002rst" reads as "first"; "(Hel) Tj (lo) Tj" must join without a space,
	 * and in the TJ array 30 keeps "Kern" and "ed" together while -400 opens a word gap.
	 */
	private static final String PAGE1 = "BT /F1 10 Tf 20 156 Td (one two three four five six seven eight nine) Tj ET\n"
			+ "BT /F1 10 Tf 20 180 Td (Hel) Tj (lo) Tj ET BT /F1 10 Tf 47 180 Td (world) Tj 213 0 Td (\\002rst) Tj 0 -12 Td (column) Tj ET\n"
			+ "BT /F1 10 Tf 20 168 Td [(Kern) 30 (ed) -400 (words)] TJ ET";
	private static final String PAGE2 = "BT /F2 12 Tf 20 150 Td (rotated) Tj 0 -20 Td (page) Tj ET";
	private static final String PAGE3 = "BT /F3 20 Tf 20 100 Td <0003000100060019001A00010015001A000C000100090014> Tj ET";
	/**
	 * The bfrange maps codes 0001 to 0018 onto consecutive code points from 0061 upward, and the
	 * bfchar entries map 0019 and 001A to single characters; this is the only route from the page
	 * 3 codes to text.
	 */
	private static final String CMAP = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
			+ "/CMapName /T def 1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
			+ "1 beginbfrange <0001> <0018> <0061> endbfrange 2 beginbfchar <0019> <00E9> <001A> <0020> endbfchar\n"
			+ "endcmap CMapName currentdict /CMap defineresource pop end end";

	private static PDFDocument doc;

	@BeforeClass
	public static void open() throws Exception {
		// All three pages share a 320 by 200 MediaBox, so a baseline at y 180 lies 20 from the top
		// in display coordinates.
		String page = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 320 200] /Resources << /Font << ";
		// Objects 9 to 14 are the fonts, the CID font, the CMap stream and a shared descriptor,
		// which the page resources and font entries refer to by those numbers.
		doc = new PDFDocument(new ByteArrayPDFSource(pdf("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 5 0 R 7 0 R] /Count 3 >>",
				page + "/F1 9 0 R >> >> /Contents 4 0 R >>", stream(PAGE1),
				page + "/F2 10 0 R >> >> /Rotate 90 /Contents 6 0 R >>", stream(PAGE2),
				page + "/F3 11 0 R >> >> /Contents 8 0 R >>", stream(PAGE3),
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding << /Differences [2 /fi] >> >>",
				"<< /Type /Font /Subtype /TrueType /BaseFont /Arial /FirstChar 97 /LastChar 116 /Widths [556 556 500"
						+ " 556 556 278 556 556 222 222 500 222 833 556 556 556 556 333 500 278] /FontDescriptor 14 0 R >>",
				"<< /Type /Font /Subtype /Type0 /BaseFont /Arial /Encoding /Identity-H /DescendantFonts [12 0 R]"
						+ " /ToUnicode 13 0 R >>",
				"<< /Type /Font /Subtype /CIDFontType2 /BaseFont /Arial /CIDSystemInfo << /Registry (Adobe)"
						+ " /Ordering (Identity) /Supplement 0 >> /FontDescriptor 14 0 R /DW 500 /CIDToGIDMap /Identity >>",
				stream(CMAP),
				"<< /Type /FontDescriptor /FontName /Arial /Flags 32 /FontBBox [0 -200 1000 800] /ItalicAngle 0"
						+ " /Ascent 800 /Descent -200 /CapHeight 700 /StemV 80 >>")), null);
	}

	/**
	 * One char per byte, so the offsets that file wrote stay correct in the bytes.
	 */
	static byte[] pdf(String... objects) {
		return ObjectStoreTest.file(objects).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String stream(String data) {
		// Length counts the data only, not the newline before endstream; it is exact because every
		// char becomes one byte.
		return "<< /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	/**
	 * Lines top to bottom, a column after the lines beside it, words split by
	 * a gap between two operators and by a TJ offset but not by a small one,
	 * the 25th token DEMO.
	 */
	@Test
	public void textAndWords() throws Exception {
		String page1 = "Hello world\nKerned words\none two three four five six seven eight DEMO\nfirst\ncolumn";
		assertEquals(page1, doc.getText(0));
		assertEquals("rotated\npage", doc.getText(1));
		// The whole-document text joins the pages with a newline, in page order.
		assertEquals(page1 + "\nrotated\npage\ncaf\u00e9 au lait", doc.getText());
		List<String> words = Arrays.asList("Hello", "world", "Kerned", "words", "one", "two", "three", "four", "five",
				"six", "seven", "eight", "nine", "first", "column");
		assertEquals(words, doc.getWords(0));
		assertEquals(Arrays.asList("caf\u00e9", "au", "lait"), doc.getWords(2));
		// 15 words on page 1, two on page 2 and three on page 3.
		assertEquals(20, doc.getWords().size());
	}

	/** A search that spans two text-showing operators, case-insensitive. */
	@Test
	public void findTextOccurrences() {
		List<TextPosition> found = doc.getPage(0).findTextOccurrences("HELLO");
		assertEquals(1, found.size());
		assertEquals("Hello", found.get(0).getText());
		assertEquals(0, found.get(0).getPageIndex());
		PointF[] q = found.get(0).getQuadrilaterals().get(0);
		// Helvetica "Hello" at 10 points is 22.78 wide, its baseline at 20 from the top
		assertEquals(20, q[0].x, 0.01);
		// 20 plus the 22.78 width of "Hello".
		assertEquals(42.78, q[1].x, 0.01);
		assertEquals(q[0].y, q[1].y, 0.01);
		// The quadrilateral's top edge (points 0 and 1) is above the baseline and point 2 below
		// it, so the box spans the baseline.
		assertTrue(q[0].y < 20 && q[2].y > 20);
		assertEquals(1, doc.getPage(0).findTextOccurrences("o w").size());
		assertTrue(doc.getPage(0).findTextOccurrences("").isEmpty());
		assertTrue(doc.getPage(0).findTextOccurrencesWithContext("").isEmpty());
	}

	@Test
	public void findTextOccurrencesWithContext() {
		// Matches "world" and "words" case-insensitively; the context is the rest of each match's
		// own line.
		List<TextPositionWithContext> found = doc.getPage(0).findTextOccurrencesWithContext("Wor");
		assertEquals(2, found.size());
		assertEquals("Hello ", found.get(0).getTextBefore());
		assertEquals("ld", found.get(0).getTextAfter());
		assertEquals("Kerned ", found.get(1).getTextBefore());
		assertEquals("ds", found.get(1).getTextAfter());
	}

	/** The characters whose centre is in the rectangle, one line each. */
	@Test
	public void selectText() {
		PDFPage page = doc.getPage(0);
		// In display coordinates y 10 to 35 takes the baselines 20 and 32 from the top (180 and
		// 168), and x 35 to 85 takes the middle of each line.
		TextSelection sel = page.selectText(new RectF(35, 10, 85, 35));
		assertEquals("lo world\nned words", sel.getText());
		assertEquals(2, sel.getQuadrilaterals().size());
		// "first" starts at x 260 (47 + 213), right of this rectangle, and "world" ends before x
		// 100, so nothing is selected.
		assertEquals("", page.selectText(new RectF(100, 0, 250, 30)).getText());
	}

	/** A Type3 font's text reaches from the bottom to the top of its FontBBox. */
	@Test
	public void type3TextHeight() throws Exception {
		PDFDocument type3 = new PDFDocument(new ByteArrayPDFSource(pdf("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Resources << /Font << /T 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type3 /FontBBox [0 -100 1000 400] /FontMatrix [0.001 0 0 0.001 0 0] /CharProcs << /a 6 0 R >>"
						+ " /Encoding << /Differences [97 /a] >> /FirstChar 97 /LastChar 97 /Widths [1000] >>",
				stream("BT /T 10 Tf 10 50 Td (aa) Tj ET"), stream("1000 0 0 -100 1000 400 d1 0 -100 1000 500 re f"))), null);
		PointF[] q = type3.getPage(0).findTextOccurrences("aa").get(0).getQuadrilaterals().get(0);
		// Width 1000 times FontMatrix 0.001 times size 10 is 10 points per glyph, 20 for two.
		assertEquals(20, q[1].x - q[0].x, 0.01);
		// The FontBBox top of 400 scales to 4 points above the baseline, which lies 50 from the
		// top, so the top is at 46.
		assertEquals(46, q[0].y, 0.01);
		// The FontBBox bottom of -100 scales to 1 point below the baseline, giving 51.
		assertEquals(51, q[2].y, 0.01);
	}

	/** On a page rotated by 90 degrees the text runs down the display. */
	@Test
	public void rotatedPage() {
		// On the page with Rotate 90, the same x at both ends of the top edge and a y that grows
		// by more than 20 show that "page" at 12 points runs down the display.
		List<TextPosition> found = doc.getPage(1).findTextOccurrences("page");
		assertEquals(1, found.size());
		PointF[] q = found.get(0).getQuadrilaterals().get(0);
		assertEquals(q[0].x, q[1].x, 0.01);
		assertTrue(q[1].y > q[0].y + 20);
	}
}
