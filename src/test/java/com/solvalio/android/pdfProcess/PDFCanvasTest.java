/*
 * Draws onto canvases of new pages, saves, and checks the written content and resources: shapes,
 * text in a standard and an embedded TrueType font, images with their compression and soft masks,
 * and graphics states. The canvas works in top-down coordinates, and each drawing is wrapped in a
 * save, a flip of the y axis by the page height and a restore. Resource helpers on PDFPage return
 * names under which fonts, images and graphics states go into the page's Resources, reusing a name
 * for an equal entry. Native graphics mode lets Robolectric draw the pixels of the rotated page's
 * bitmap.
 */
package com.solvalio.android.pdfProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfEndOfStream;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.parser.PdfParser;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdfProcess.internal.ImageResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFCanvasTest {

	/** A TrueType font that Robolectric's native graphics ship. */
	private static PDFFont trueType() throws Exception {
		// PDFFont is built from a File here, so the bundled font is copied out of the class path
		// into the temp directory first.
		File file = new File(System.getProperty("java.io.tmpdir"), "Arvo-Regular.ttf");
		try (InputStream in = PDFCanvasTest.class.getClassLoader().getResourceAsStream("fonts/Arvo-Regular.ttf");
				OutputStream out = new FileOutputStream(file)) {
			out.write(StreamUtils.readAll(in));
		}
		return new PDFFont(file, 14);
	}

	private static PDFPage newPage() throws Exception {
		return new PDFDocument().appendNewPage(612, 792);
	}

	private static PdfDictionary resource(PDFPage page, String category, String name) throws Exception {
		return (PdfDictionary) ((PdfDictionary) ((PdfDictionary) page.getPageDict().get("Resources")).get(category))
				.get(name);
	}

	/** @return the page's content as its tokens, strings and names written out, one space apart */
	private static String content(PDFPage page) throws Exception {
		// Reads Contents as an array, since drawing adds its own stream to the page.
		PdfArray contents = (PdfArray) page.getPageDict().get("Contents");
		byte[] data = new byte[0];
		for (int i = 0; i < contents.size(); i++)
			data = StreamUtils.concat(data, ((PdfStream) contents.get(i)).getDecodedData());
		ContentStream in = new ContentStream(data);
		StringBuilder sb = new StringBuilder();
		// Tokenising every stream makes the comparison independent of how the writer spaces or
		// splits its operators; names print without their slash, so it is added back.
		for (PdfObject o = PdfParser.readObject(in); !(o instanceof PdfEndOfStream); o = PdfParser.readObject(in))
			sb.append(o instanceof PdfString ? "(" + ((PdfString) o).getText() + ")" : o instanceof PdfName ? "/" + o : o)
					.append(' ');
		return sb.toString();
	}

	@Test
	public void drawingIsSavedAsContent() throws Exception {
		PDFDocument doc = new PDFDocument();
		PDFPage page = doc.appendNewPage(612, 792);
		PDFCanvas canvas = page.createCanvas();
		canvas.setFillColor(Color.RED);
		canvas.drawRect(new RectF(50, 50, 150, 100), true);
		PDFPath path = new PDFPath(2);
		path.moveTo(50, 200);
		path.lineTo(300, 250);
		canvas.drawPath(path, false);
		canvas.setFillColor(Color.BLACK);
		canvas.drawText("Standard font", 50, 300, new PDFFont("Helvetica", 14));
		canvas.drawText("TrueType font", 50, 340, trueType());
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		canvas.drawImage(page.useImage(bitmap, new ImageParam(PDFPage.COMPRESSION_DEFLATE, 0)).name,
				new RectF(300, 50, 400, 150));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveCopy(out);

		PDFPage read = new PDFDocument(new ByteArrayInputStream(out.toByteArray()), null).getPage(0);
		String content = content(read);
		// Scale y by -1 and move up 792 (the page height), so canvas y measured down from the top
		// becomes PDF y measured up from the bottom.
		String flip = "q 1 0 0 -1 0 792 cm ";
		// The rect 50,50,150,100 is written as x, y, width 100, height 50.
		assertTrue(content, content.contains(flip + "1 0 0 rg 50 50 100 50 re f Q"));
		// The 2 given to PDFPath appears as a line width of 2.
		assertTrue(content, content.contains(flip + "1 0 0 rg 2 w 50 200 m 300 250 l S Q"));
		// Inside the flipped space the text matrix flips y again, so the glyphs stand upright.
		assertTrue(content, content.contains(flip + "0 0 0 rg BT /F1 14 Tf 1 0 0 -1 50 300 Tm (Standard font) Tj ET Q"));
		assertTrue(content, content.contains("BT /F2 14 Tf 1 0 0 -1 50 340 Tm (TrueType font) Tj ET Q"));
		// Height -100 with origin at the rect's bottom edge 150 maps the unit image square onto
		// 300,50 to 400,150 without mirroring it.
		assertTrue(content, content.contains(flip + "0 0 0 rg 100 0 0 -100 300 150 cm /Im1 Do Q"));
		assertEquals("Helvetica", ((PdfName) resource(read, "Font", "F1").get("BaseFont")).getName());
		assertEquals("TrueType", ((PdfName) resource(read, "Font", "F2").get("Subtype")).getName());
		assertEquals("Image", ((PdfName) resource(read, "XObject", "Im1").get("Subtype")).getName());

		// on a turned page, what is drawn at the top left shows at the top left
		PDFPage turned = newPage();
		turned.setPageRotation(90);
		PDFCanvas turnedCanvas = turned.createCanvas();
		turnedCanvas.setFillColor(Color.RED);
		turnedCanvas.drawRect(new RectF(0, 0, 100, 50), true);
		Bitmap shown = turned.getBitmap();
		assertEquals(Color.RED, shown.getPixel(10, 10));
		// The turned view is 792 wide, so x 782 lies 10 from its right edge, where nothing was
		// drawn.
		assertEquals(Color.WHITE, shown.getPixel(782, 10));
	}

	@Test
	public void useFontWritesEachFontOnceAndEmbedsTrueType() throws Exception {
		PDFPage page = newPage();
		assertEquals("F1", page.useFont(new PDFFont("helvetica", 10)));
		// The name is matched without regard to case, and the size is not part of the resource, so
		// both calls share F1.
		assertEquals("F1", page.useFont(new PDFFont("Helvetica", 20)));
		PdfDictionary helv = resource(page, "Font", "F1");
		assertEquals("Type1", ((PdfName) helv.get("Subtype")).getName());
		assertEquals("WinAnsiEncoding", ((PdfName) helv.get("Encoding")).getName());

		PDFFont font = trueType();
		PdfDictionary tt = resource(page, "Font", page.useFont(font));
		assertEquals("TrueType", ((PdfName) tt.get("Subtype")).getName());
		PdfArray widths = (PdfArray) tt.get("Widths");
		// One width for each code from 32 through 255.
		assertEquals(224, widths.size());
		PdfStream file = (PdfStream) ((PdfDictionary) tt.get("FontDescriptor")).get("FontFile2");
		// Length1 must equal the font file's decoded length.
		assertEquals(file.getDecodedData().length, file.get("Length1").toInt());
		// 'H' and 'i' are codes 72 and 105 of WinAnsiEncoding
		double expected = (widths.get(72 - 32).toInt() + widths.get(105 - 32).toInt()) * 14 / 1000.0;
		assertEquals(expected, font.getStringWidth("Hi"), 0.001);
	}

	@Test
	public void textIsEscapedInContent() throws Exception {
		PDFPage page = newPage();
		page.createCanvas().drawText("a(b)\\c\u00e9", 0, 0, new PDFFont("Courier", 10));
		PdfArray contents = (PdfArray) page.getPageDict().get("Contents");
		// Drawing adds a stream at the end of Contents, so the text is in the last one.
		String raw = new String(((PdfStream) contents.get(contents.size() - 1)).getDecodedData(), "ISO-8859-1");
		// Parentheses and the backslash are escaped, and é is written as one byte, which
		// ISO-8859-1 reads back as the same char.
		assertTrue(raw, raw.contains("(a\\(b\\)\\\\c\u00e9) Tj"));
	}

	@Test
	public void useImageCompressesAsAskedWithAlphaAsSoftMask() throws Exception {
		PDFPage page = newPage();
		Bitmap opaque = Bitmap.createBitmap(new int[] { Color.RED, Color.GREEN }, 2, 1, Bitmap.Config.RGB_565);
		ImageResult flate = page.useImage(opaque, new ImageParam(PDFPage.COMPRESSION_DEFLATE, 0));
		assertEquals(2, flate.width);
		assertEquals(1, flate.height);
		PdfStream image = (PdfStream) flate.reference.resolve();
		assertEquals("FlateDecode", ((PdfName) image.get("Filter")).getName());
		// Three bytes per pixel, red then green, exact because pure red and green survive RGB_565
		// unchanged; with no alpha, no soft mask is added.
		assertArrayEquals(new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0 }, image.getDecodedData());
		assertNull(image.get("SMask"));

		Bitmap noisy = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 64 * 64; i++)
			noisy.setPixel(i % 64, i / 64, Color.argb(i % 3 == 0 ? 0 : 255, i * 7919 % 256, i * 31 % 256, i % 256));
		PdfStream good = (PdfStream) page.useImage(noisy, new ImageParam(PDFPage.COMPRESSION_JPEG, 95)).reference.resolve();
		PdfStream poor = (PdfStream) page.useImage(noisy, new ImageParam(PDFPage.COMPRESSION_JPEG, 10)).reference.resolve();
		assertEquals("DCTDecode", ((PdfName) good.get("Filter")).getName());
		// A JPEG begins with FF D8; reading byte 0 as the low byte gives 0xD8FF.
		assertEquals(0xD8FF, (good.getRawData()[0] & 0xff) | (good.getRawData()[1] & 0xff) << 8);
		assertTrue(poor.getRawData().length < good.getRawData().length / 2);
		PdfStream mask = (PdfStream) good.get("SMask");
		assertEquals("DeviceGray", ((PdfName) mask.get("ColorSpace")).getName());
		// Pixel 0 has alpha 0 and pixel 1 has alpha 255, which the signed byte holds as -1.
		assertEquals(0, mask.getDecodedData()[0]);
		assertEquals(-1, mask.getDecodedData()[1]);
	}

	@Test
	public void useExtGStateReusesTheNameOfAnEqualState() throws Exception {
		PDFPage page = newPage();
		// The first value becomes the stroke alpha CA and the second the fill alpha ca; the blend
		// mode is part of what must match for a name to be reused.
		String name = page.useExtGState(0.5, 0.25, "Multiply");
		assertEquals(name, page.useExtGState(0.5, 0.25, "Multiply"));
		assertNotEquals(name, page.useExtGState(0.5, 0.25, "Screen"));
		PdfDictionary gs = resource(page, "ExtGState", name);
		assertEquals(0.5, gs.get("CA").getDoubleValue(), 0);
		assertEquals(0.25, gs.get("ca").getDoubleValue(), 0);
		// Adding a graphics state also gives the page a transparency group.
		assertEquals("Transparency", ((PdfName) ((PdfDictionary) page.getPageDict().get("Group")).get("S")).getName());
	}
}
