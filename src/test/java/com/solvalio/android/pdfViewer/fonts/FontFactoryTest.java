/*
 * Loads fonts through FontFactory from hand-built font dictionaries and checks what they map and
 * draw. Code-to-Unicode mapping is checked through mapChars and the ToUnicode CMap, CID selection
 * through Identity and custom Encoding CMaps, and advances through the value drawText returns. The
 * helpers dict and array build PDF objects from plain Java values, and load turns a dictionary
 * into a BaseFont at a given size. The embedded-font tests share one TrueType file from the test
 * resources, read again by clockFile each time it is used.
 */
package com.solvalio.android.pdfViewer.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fonts as FontFactory loads them from font dictionaries: the standard
 * fonts with their AFM widths, encodings with Differences, ToUnicode and
 * Identity CMaps, and embedded TrueType fonts, simple and CID-keyed (the
 * AndroidClock font that Robolectric's native runtime ships: glyphs 0 to 15,
 * '0' is glyph 12, '1' glyph 13 (advance 687/2048) and ':' glyph 10 (advance
 * 364/2048)).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontFactoryTest {

	/**
	 * Takes keys and values in turns: a String value becomes a name, an Integer a number, and
	 * anything else must already be a PdfObject, so text strings are wrapped in PdfString by the
	 * caller.
	 */
	private static PdfDictionary dict(Object... entries) {
		PdfDictionary d = new PdfDictionary();
		for (int i = 0; i < entries.length; i += 2) {
			Object v = entries[i + 1];
			d.put((String) entries[i], v instanceof String ? new PdfName((String) v)
					: v instanceof Integer ? new PdfNumber((Integer) v) : (PdfObject) v);
		}
		return d;
	}

	/**
	 * Applies the same conversion rule as dict to each item.
	 */
	private static PdfArray array(Object... items) {
		PdfArray a = new PdfArray();
		for (Object item : items)
			a.add(item instanceof String ? new PdfName((String) item)
					: item instanceof Integer ? new PdfNumber((Integer) item) : (PdfObject) item);
		return a;
	}

	private static PdfStream clockFile() throws Exception {
		return new PdfStream(StreamUtils.readAll(FontFactoryTest.class.getResourceAsStream("/fonts/AndroidClock.ttf")));
	}

	/**
	 * Each call uses a new FontFactory, so each load starts from an empty factory.
	 */
	private static BaseFont load(PdfDictionary font, float size) throws Exception {
		return new FontFactory().getFont(font, size, null, null);
	}

	@Test
	public void standardFontIsLaidOutWithItsAfmWidths() throws Exception {
		BaseFont helvetica = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Helvetica",
				"Encoding", "WinAnsiEncoding"), 10);
		// H 722, e 556, l 222, l 222, o 556, space 278, eacute 556, quoteright 222 (thousandths)
		char[] codes = "Hello \u00e9\u0092".toCharArray();
		// WinAnsiEncoding maps 0x92 to U+2019.
		assertEquals("Hello \u00e9\u2019", new String(helvetica.mapChars(codes)));
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
		// The widths add up to 3334 thousandths; at size 10 that is 3334 * 10 / 1000 = 33.34.
		assertEquals(33.34, helvetica.drawText(codes, canvas, new GraphicsState(true)), 1e-3);
		// Drawn at another size, the font keeps its widths.
		assertEquals(66.68, helvetica.withSize(20).drawText(codes, canvas, new GraphicsState(true)), 1e-3);
	}

	@Test
	public void encodingsAndDifferencesMapCodesToUnicode() throws Exception {
		BaseFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Times-Roman", "Encoding",
				dict("BaseEncoding", "WinAnsiEncoding", "Differences",
						array(65, "fi", "uni20AC", "Eacute", 100, "quoteright"))), 12);
		// The Differences set codes 65, 66 and 67 to fi, uni20AC and Eacute and code 100 to
		// quoteright, while 101, 0x85 and 0xe9 keep their WinAnsi meanings: e, ellipsis and
		// eacute.
		assertEquals("\ufb01\u20ac\u00c9\u2019e\u2026\u00e9",
				new String(font.mapChars(new char[] { 65, 66, 67, 100, 101, 0x85, 0xe9 })));
		// Without an Encoding a standard font keeps its built-in StandardEncoding; Symbol its own.
		assertEquals("\u2019\u2018\u00c6", new String(load(dict("Type", "Font", "Subtype", "Type1",
				"BaseFont", "Courier"), 12).mapChars(new char[] { 0x27, 0x60, 0xe1 })));
		assertEquals("\u03b1\u2200", new String(load(dict("Type", "Font", "Subtype", "Type1", "BaseFont",
				"Symbol", "Encoding", "WinAnsiEncoding"), 12).mapChars(new char[] { 'a', '"' })));
		// The MacRoman table read directly: 0x80 is A dieresis and 0xdb is the currency sign.
		assertEquals("\u00c4\u00a4", new String(FontEncoding.getEncoding("MacRomanEncoding").mapChars(new char[] { 0x80, 0xdb })));
	}

	@Test
	public void toUnicodeCMapDecodesBfcharAndBothBfrangeForms() throws Exception {
		String cmap = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
				+ "1 begincodespacerange <00> <FF> endcodespacerange\n"
				+ "2 beginbfchar\n<01> <0041>\n<02> <00660069>\nendbfchar\n"
				+ "2 beginbfrange\n<10> <12> <0061>\n<20> <21> [<0058> <00590059>]\nendbfrange\n"
				+ "endcmap CMapName currentdict /CMap defineresource pop end end";
		BaseFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Helvetica", "ToUnicode",
				new PdfStream(cmap.getBytes("ISO-8859-1"))), 12);
		// <01> gives A and <02> gives two chars, "fi"; the range <10>..<12> counts up from a,
		// giving abc; the array form gives X, then YY; '3' has no mapping and is kept as it is.
		assertEquals("AfiabcXYY3", font.getToUnicode().decodeChars(new char[] { 1, 2, 0x10, 0x11, 0x12, 0x20, 0x21, '3' }));
	}

	@Test
	public void identityCMapsTurnTwoByteCodesToCids() throws Exception {
		CMap cmap = CMapResources.loadCMap("Identity-H");
		char[] codes = { 0x00, 0x41, 0x12, 0x34 };
		StringBuffer cids = new StringBuffer();
		// Identity-H takes two bytes per code and returns the count used: 00 41 gives CID 0x41 and
		// 12 34 gives CID 0x1234.
		assertEquals(2, cmap.readCharCode(cids, codes, 0));
		assertEquals(2, cmap.readCharCode(cids, codes, 2));
		assertEquals("\u0041\u1234", cids.toString());
		assertEquals(0, cmap.getWritingMode());
		assertEquals(1, CMapResources.loadCMap("Identity-V").getWritingMode());
	}

	/** A font file the factory cannot read gives the substitute, with the font's Widths. */
	@Test
	public void fontFileWithoutSubtypeIsSubstituted() throws Exception {
		BaseFont font = load(dict("Type", "Font", "Subtype", "Type1", "BaseFont", "Odd", "FirstChar", 65, "LastChar", 65,
				"Widths", array(500), "FontDescriptor", dict("Flags", 32, "FontFile3", new PdfStream(new byte[0]))), 10);
		// The substitute takes the 500 from Widths, and at size 10 that gives 500 * 10 / 1000 = 5.
		assertEquals(5, font.drawText(new char[] { 'A' }, new Canvas(), new GraphicsState(true)), 1e-3);
	}

	/** Codes of one and of two bytes, from two codespace blocks of the Encoding CMap. */
	@Test
	public void cmapCodespaceBlocksAddUp() throws Exception {
		String cmap = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
				+ "1 begincodespacerange <00> <7F> endcodespacerange 1 begincodespacerange <8000> <FFFF> endcodespacerange\n"
				+ "1 begincidrange <00> <7F> 0 endcidrange 1 begincidrange <8000> <80FF> 0 endcidrange\n"
				+ "endcmap CMapName currentdict /CMap defineresource pop end end";
		// W gives CID 10 a width of 500 and CID 13 a width of 700, and every other CID gets the DW
		// of 400; at size 20 these are 10, 14 and 8.
		PdfDictionary cidFont = dict("Type", "Font", "Subtype", "CIDFontType2", "BaseFont", "Clock",
				"CIDSystemInfo", dict("Registry", new PdfString("Adobe"), "Ordering", new PdfString("Identity")),
				"FontDescriptor", dict("Flags", 4, "FontFile2", clockFile()), "W", array(10, array(500), 13, 13, 700), "DW", 400);
		// Codes 12 and 13 fall in the one-byte block and keep their values as CIDs, while 0x80
		// 0x0A is a two-byte code in the second block and becomes CID 0x0A, that is 10.
		BaseFont type0 = load(dict("Type", "Font", "Subtype", "Type0", "BaseFont", "Clock", "Encoding",
				new PdfStream(cmap.getBytes("ISO-8859-1")), "DescendantFonts", array(cidFont)), 20);
		// CIDs 12 (DW), 13 and 10
		assertEquals(8 + 14 + 10, type0.drawText(new char[] { 12, 13, 0x80, 10 }, new Canvas(), new GraphicsState(true)), 1e-3);
	}

	@Test
	public void embeddedTrueTypeFontDrawsItsOwnGlyphs() throws Exception {
		PdfDictionary descriptor = dict("Type", "FontDescriptor", "Flags", 32, "Ascent", 800, "Descent", -200,
				"FontFile2", clockFile());
		BaseFont simple = load(dict("Type", "Font", "Subtype", "TrueType", "BaseFont", "Clock", "Encoding",
				"WinAnsiEncoding", "FirstChar", 48, "LastChar", 58, "FontDescriptor", descriptor), 100);
		// Advances are whole pixels.
		assertEquals(687 / 2048.0 * 100, simple.getCharWidth('1'), 0.5);
		// 364 / 2048 * 100 is about 17.8.
		assertEquals(364 / 2048.0 * 100, simple.getCharWidth(':'), 0.5);

		// The same file as a CIDFontType2 with Identity-H: its CIDs are its glyphs.
		PdfDictionary cidFont = dict("Type", "Font", "Subtype", "CIDFontType2", "BaseFont", "Clock",
				"CIDSystemInfo", dict("Registry", new PdfString("Adobe"),
						"Ordering", new PdfString("Identity")),
				"FontDescriptor", dict("Flags", 4, "FontFile2", clockFile()), "W", array(10, array(500), 13, 13, 700),
				"DW", 400);
		BaseFont type0 = load(dict("Type", "Font", "Subtype", "Type0", "BaseFont", "Clock", "Encoding",
				"Identity-H", "DescendantFonts", array(cidFont)), 20);
		Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The shift and the flip put the baseline 25 pixels down and turn the font's upward y axis
		// toward the bitmap's rows.
		canvas.translate(5, 25);
		canvas.scale(1, -1);
		// Glyphs take their W widths, and the DW where W has none ('0').
		char[] codes = { 0, 13, 0, 10, 0, 12 };
		assertEquals(14 + 10 + 8, type0.drawText(codes, canvas, new GraphicsState(true)), 1e-3);
		int inked = 0;
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 30; y++)
				if (bitmap.getPixel(x, y) != Color.TRANSPARENT)
					inked++;
		// More than 20 inked pixels show that outlines were really drawn, not just advanced over.
		assertTrue(inked > 20);
	}
}
