package com.solvalio.android.pdf.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.parser.PdfParser;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdf.utils.OptionalContentLayer;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.LayerManager;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * Content drawn by the renderer, checked pixel by pixel on a 100x100 page
 * (PDF coordinates, y up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentRendererTest {

	private Bitmap page;

	private static PdfDictionary dict(String s) throws Exception {
		return (PdfDictionary) PdfParser.readObject(new ContentStream(s.getBytes("ISO-8859-1")));
	}

	private static PdfStream stream(String dict, byte[] data) throws Exception {
		PdfStream s = new PdfStream(data);
		PdfDictionary d = dict(dict);
		for (String key : d.keySet())
			s.put(key, d.getDirect(key));
		return s;
	}

	private void render(PdfDictionary resources, LayerContext lc, String content) throws Exception {
		page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(page);
		canvas.drawColor(Color.WHITE);
		Matrix flip = new Matrix();
		flip.setValues(new float[] { 1, 0, 0, 0, -1, 100, 0, 0, 1 });
		canvas.concat(flip);
		new CanvasRenderer(new PageResources(null, resources), lc, canvas).process(new ContentStream(content.getBytes("ISO-8859-1")));
	}

	private String at(int... xy) {
		return at(page, xy);
	}

	/**
	 * @return the colours of the bitmap at the points (x y pairs, PDF
	 *         coordinates on a page as high as the bitmap) as hex RGB rounded
	 *         to 0x33 steps
	 */
	private static String at(Bitmap bitmap, int... xy) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < xy.length; i += 2) {
			int c = bitmap.getPixel(xy[i], bitmap.getHeight() - 1 - xy[i + 1]);
			sb.append(i > 0 ? " " : "");
			for (int shift = 16; shift >= 0; shift -= 8)
				sb.append(Integer.toHexString(Math.round(((c >> shift) & 0xff) / 51f) * 3));
		}
		return sb.toString();
	}

	/**
	 * A page that ghostscript wrote: a red box, a blue frame, a green disc, an
	 * inline image of magenta and cyan, Helvetica text and blue Type3 squares;
	 * the demo watermark lies across it.
	 */
	@Test
	public void pagesRenderThroughEachPath() throws Exception {
		PDFPage p = new PDFDocument(getClass().getResourceAsStream("/pdf/shapes.pdf"), null).getPage(0);
		String expected = "f00 fff 00f 090 f0f 0ff 00f";
		int[] points = { 30, 25, 80, 25, 60, 25, 125, 25, 160, 25, 180, 25, 108, 68 };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		p.savePageAsPNG(png, 72, false);
		Bitmap saved = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		assertEquals(expected, at(saved, points));
		int dark = 0;
		for (int x = 10; x < 65; x++)
			for (int y = 60; y < 78; y++)
				dark += (saved.getPixel(x, 99 - y) & 0xff) < 100 ? 1 : 0;
		assertTrue("text", dark > 150);
		int footer = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 8; y++)
				footer += Color.blue(saved.getPixel(x, y)) - Color.red(saved.getPixel(x, y)) > 60 ? 1 : 0;
		assertTrue("watermark", footer > 20);

		Bitmap twice = p.getBitmap(400, 200, false);
		int[] doubled = new int[points.length];
		for (int i = 0; i < points.length; i++)
			doubled[i] = points[i] * 2;
		assertEquals(expected, at(twice, doubled));
		Bitmap painted = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		p.paintPage(new Canvas(painted), Color.YELLOW);
		assertEquals("ff0 f00 00f", at(painted, 80, 90, 30, 25, 108, 68));
		Bitmap recorded = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		p.getIPicture().draw(new Canvas(recorded));
		assertEquals(expected, at(recorded, points));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		p.savePageAsJPEG(jpeg, 144, 90);
		assertEquals(expected, at(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()), doubled));
		// turned a quarter clockwise, the page is as wide as it was high and the red box lies top left
		p.setPageRotation(90);
		Bitmap turned = p.getBitmap();
		assertEquals(100, turned.getWidth());
		assertEquals(200, turned.getHeight());
		assertEquals("f00", at(turned, 25, 169));
	}

	@Test
	public void pathsFillRulesStrokesAndClips() throws Exception {
		// nested squares of one direction: non-zero fills the hole, even-odd leaves it
		String squares = "0 0 40 40 re 10 10 20 20 re";
		render(null, null, "1 0 0 rg " + squares + " f 1 0 0 1 50 0 cm 0 0 1 rg " + squares + " f*");
		assertEquals("f00 f00 00f fff", at(5, 5, 20, 20, 55, 5, 70, 20));
		// a stroke of width 6 centred on the path; q/Q restores the colour and the clip
		// and cyan multiplied by yellow is green
		render(dict("<< /ExtGState << /M << /BM /Multiply >> >> >>"), null, "q 0 1 0 RG 6 w 10 50 m 90 50 l S Q 10 46.5 m 90 46.5 l S "
				+ "q 0 0 m 50 0 l 50 40 l h W n 1 0 0 rg 0 0 100 40 re f Q 0 0 1 rg 80 30 10 10 re f "
				+ "0 1 1 rg 60 60 30 30 re f q /M gs 1 1 0 rg 70 70 30 30 re f Q");
		assertEquals("0f0 0f0 000 fff f00 fff 00f 0f0 ff0", at(50, 52, 50, 48, 50, 46, 50, 55, 40, 5, 10, 35, 85, 35, 85, 85, 95, 95));
	}

	@Test
	public void colourSpaces() throws Exception {
		PdfDictionary spaces = dict("<< /Ind [/Indexed /DeviceRGB 2 <ff0000 00ff00 0000ff>] "
				+ "/Sep [/Separation /Spot /DeviceCMYK << /FunctionType 2 /Domain [0 1] /C0 [0 0 0 0] /C1 [1 0 1 0] /N 1 >>] "
				+ "/None [/Separation /None /DeviceGray << /FunctionType 2 /Domain [0 1] /C0 [1] /C1 [0] /N 1 >>] "
				+ "/Lab [/Lab << /WhitePoint [0.9505 1 1.089] /Range [-128 127 -128 127] >>] "
				+ "/ICC [/ICCBased 0] /DN [/DeviceN [/A /B] /DeviceRGB 0] >>");
		((PdfArray) spaces.get("ICC")).set(1, stream("<< /N 4 >>", new byte[0]));
		((PdfArray) spaces.get("DN")).set(3, stream("<< /FunctionType 4 /Domain [0 1 0 1] /Range [0 1 0 1 0 1] >>", "{ pop 0 exch 0 }".getBytes()));
		PdfDictionary res = new PdfDictionary();
		res.put("ColorSpace", spaces);
		String[] fills = { "0.6 g", "0 1 1 0 k", "/ICC cs 0 0 1 0 sc", "/Ind cs 2 sc", "/Sep cs 1 scn", "/None cs 1 scn", "/Lab cs 50 0 0 sc",
				"/DN cs 1 0.5 scn" };
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < fills.length; i++)
			content.append(fills[i]).append(' ').append(i * 12).append(" 0 10 10 re f ");
		render(res, null, content.toString());
		assertEquals("999 f00 ff0 00f 0f0 fff 666 0f0", at(5, 5, 17, 5, 29, 5, 41, 5, 53, 5, 65, 5, 77, 5, 89, 5));
	}

	/**
	 * Each image is drawn into a 20x20 square; samples run left to right.
	 */
	@Test
	public void imagesOfEachKind() throws Exception {
		PdfDictionary images = new PdfDictionary();
		String gray = "/Subtype /Image /Height 1 /ColorSpace /DeviceGray ";
		images.put("Bits1", stream("<< " + gray + "/Width 2 /BitsPerComponent 1 >>", new byte[] { 0x40 }));
		images.put("Bits2", stream("<< " + gray + "/Width 2 /BitsPerComponent 2 >>", new byte[] { (byte) 0x70 }));
		images.put("Bits4", stream("<< /Subtype /Image /Height 1 /Width 2 /BitsPerComponent 4 /ColorSpace [/Indexed /DeviceRGB 1 <ff0000 0000ff>] >>",
				new byte[] { 0x01 }));
		images.put("Bits8", stream("<< /Subtype /Image /Height 1 /Width 2 /BitsPerComponent 8 /ColorSpace /DeviceRGB /Filter /FlateDecode >>",
				StreamUtils.deflate(new byte[] { 0, (byte) 255, 0, (byte) 255, (byte) 255, 0 })));
		images.put("Bits16", stream("<< " + gray + "/Width 2 /BitsPerComponent 16 /Decode [1 0] >>", new byte[] { 0, 0, (byte) 255, (byte) 255 }));
		images.put("Mask", stream("<< /Subtype /Image /Height 1 /Width 2 /ImageMask true >>", new byte[] { 0x40 }));
		PdfStream soft = stream("<< " + gray + "/Width 2 /BitsPerComponent 8 >>", new byte[] { 0, 0 });
		soft.put("SMask", stream("<< " + gray + "/Width 2 /BitsPerComponent 8 >>", new byte[] { (byte) 255, 0 }));
		images.put("Soft", soft);
		images.put("Keyed", stream("<< " + gray + "/Width 2 /BitsPerComponent 8 /Mask [0 0] >>", new byte[] { 0, (byte) 128 }));
		Bitmap jpeg = Bitmap.createBitmap(new int[] { Color.RED, Color.RED, Color.RED, Color.RED }, 2, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpegData = new ByteArrayOutputStream();
		jpeg.compress(Bitmap.CompressFormat.JPEG, 100, jpegData);
		images.put("Jpeg", stream("<< /Subtype /Image /Height 2 /Width 2 /BitsPerComponent 8 /ColorSpace /DeviceRGB /Filter /DCTDecode >>",
				jpegData.toByteArray()));
		// L 100 and L 0, a and b at the middle of their default range
		images.put("Lab", stream("<< /Subtype /Image /Height 1 /Width 2 /BitsPerComponent 8 /ColorSpace [/Lab << /WhitePoint [0.9505 1 1.089] >>] >>",
				new byte[] { (byte) 255, (byte) 128, (byte) 128, 0, (byte) 128, (byte) 128 }));
		PdfDictionary res = new PdfDictionary();
		res.put("XObject", images);
		String[] names = { "Bits1", "Bits2", "Bits4", "Bits8", "Bits16", "Mask", "Soft", "Keyed", "Jpeg" };
		StringBuilder content = new StringBuilder("0 0 1 rg ");
		for (int i = 0; i < names.length; i++)
			content.append("q 20 0 0 20 ").append(i % 4 * 25).append(' ').append(i / 4 * 25).append(" cm /").append(names[i]).append(" Do Q ");
		content.append("q 20 0 0 20 25 50 cm BI /W 2 /H 1 /CS /RGB /BPC 8 ID \u00ff\u00ff\u0000\u0000\u0000\u0000 EI Q");
		content.append(" q 20 0 0 20 50 50 cm BI /W 2 /H 1 /CS /G /BPC 8 /F /AHx ID ff00> EI Q q 20 0 0 20 75 50 cm /Lab Do Q");
		render(res, null, content.toString());
		assertEquals("000 fff 666 fff f00 00f 0f0 ff0 fff 000 00f fff 000 fff fff 999 f00", at(5, 5, 15, 5, 30, 5, 40, 5, 55, 5, 65, 5, 80, 5, 90, 5,
				5, 30, 15, 30, 30, 30, 40, 30, 55, 30, 65, 30, 80, 30, 90, 30, 5, 55));
		assertEquals("ff0 000 fff 000 fff 000", at(30, 55, 40, 55, 55, 55, 65, 55, 80, 55, 90, 55));
	}

	/**
	 * Type3 glyphs (squares a font size wide) placed with character and word
	 * spacing in text space units: at 10 points 1 Tc and 5 Tw put the second
	 * square at 27 and the next string at 38; at 50 Tz the last square is 5
	 * wide.
	 */
	@Test
	public void type3TextSpacing() throws Exception {
		PdfDictionary res = dict("<< /Font << /T << /Type /Font /Subtype /Type3 /FontBBox [0 0 1000 1000] /FontMatrix [0.001 0 0 0.001 0 0] "
				+ "/Encoding << /Differences [97 /a] >> /FirstChar 97 /LastChar 97 /Widths [1000] >> >> >>");
		PdfDictionary procs = new PdfDictionary();
		procs.put("a", stream("<< >>", "1000 0 0 0 1000 1000 d1 0 0 1000 1000 re f".getBytes()));
		((PdfDictionary) ((PdfDictionary) res.get("Font")).get("T")).put("CharProcs", procs);
		render(res, null, "BT /T 10 Tf 1 Tc 5 Tw 10 10 Td (a a) Tj (a) Tj 50 Tz (a) Tj ET");
		assertEquals("000 fff 000 000 000 fff", at(15, 15, 24, 15, 32, 15, 43, 15, 52, 15, 57, 15));
	}

	@Test
	public void hiddenLayersAreNotDrawn() throws Exception {
		LayerManager manager = new LayerManager();
		PdfDictionary on = new PdfDictionary(), off = new PdfDictionary();
		manager.addLayer(on, new OptionalContentLayer(null, "on", 1));
		manager.addLayer(off, new OptionalContentLayer(null, "off", 0));
		PdfDictionary res = new PdfDictionary(), props = new PdfDictionary(), forms = new PdfDictionary();
		props.put("On", on);
		props.put("Off", off);
		res.put("Properties", props);
		PdfStream form = stream("<< /Subtype /Form /BBox [0 0 10 10] >>", "0 0 10 10 re f".getBytes());
		form.put("OC", off);
		forms.put("F", form);
		res.put("XObject", forms);
		render(res, new LayerContext(manager), "/OC /Off BDC /X BMC 0 0 10 10 re f EMC 20 0 10 10 re f EMC /OC /On BDC 40 0 10 10 re f EMC "
				+ "1 0 0 1 60 0 cm /F Do");
		assertEquals("fff fff 000 fff", at(5, 5, 25, 5, 45, 5, 65, 5));
	}

	@Test
	public void shadingsAndPatterns() throws Exception {
		String red2blue = "/ColorSpace /DeviceRGB /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >>";
		PdfDictionary res = dict("<< /Shading << /Axial << /ShadingType 2 /Coords [0 0 40 0] " + red2blue + " >> "
				+ "/Radial << /ShadingType 3 /Coords [75 20 0 75 20 20] /Extend [true false] " + red2blue + " >> >> "
				+ "/Pattern << /Sh << /PatternType 2 /Matrix [50 0 0 40 0 50] /Shading << /ShadingType 1 /ColorSpace /DeviceRGB >> >> >> "
				+ "/ColorSpace << /Uncoloured [/Pattern /DeviceGray] >> >>");
		PdfDictionary patterns = (PdfDictionary) res.get("Pattern");
		((PdfDictionary) ((PdfDictionary) patterns.get("Sh")).get("Shading")).put("Function",
				stream("<< /FunctionType 4 /Domain [0 1 0 1] /Range [0 1 0 1 0 1] >>", "{ 0 exch }".getBytes()));
		patterns.put("Tile",
				stream("<< /PatternType 1 /PaintType 2 /TilingType 1 /BBox [0 0 10 10] /XStep 10 /YStep 10 /Resources << >> >>", "0 0 5 5 re f".getBytes()));
		render(res, null, "q 0 0 50 40 re W n /Axial sh Q /Radial sh /Pattern cs /Sh scn 0 50 50 40 re f /Uncoloured cs 0 /Tile scn 60 50 40 40 re f");
		assertEquals("f00 c03 00f fff 00f fff 303 c0c 000 fff", at(0, 5, 10, 5, 39, 5, 45, 45, 93, 20, 75, 45, 10, 60, 40, 80, 61, 51, 66, 56));
	}

	@Test
	public void badOperatorsAreSkipped() throws Exception {
		render(dict("<< >>"), null, "1 0 0 rg 0 0 10 10 re f /Nothing Do /Nothing gs /Nothing sh (x) Tj 1 2 re ] } 0 1 0 rg 20 0 10 10 re f 30 0 10 10 re 7 j f");
		assertEquals("f00 0f0 0f0", at(5, 5, 25, 5, 35, 5));
	}

	/**
	 * Where the text operators put each string (page space, the rise
	 * included), for a subclass that records strings, each 10 long a code.
	 */
	@Test
	public void textOperatorsPlaceTheStrings() throws Exception {
		final StringBuilder shown = new StringBuilder();
		PageResources res = new PageResources(null, dict("<< /Font << /F << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >>"));
		new ContentRenderer(res, null, null, null) {
			@Override
			protected float showText(char[] codes, GraphicsState gs) {
				float[] p = { 0, (float) gs.rise };
				gs.textMatrix.mapPoints(p);
				gs.ctm.mapPoints(p);
				shown.append(codes).append(Math.round(p[0])).append(',').append(Math.round(p[1])).append(' ');
				return codes.length * 10;
			}
		}.process(new ContentStream(("2 0 0 2 0 0 cm BT /F 10 Tf 14 TL 5 5 Td (a) Tj (b) Tj T* (c) Tj [(d) 500 (e)] TJ 0 -20 TD (f) Tj "
				+ "3 Ts (g) ' 50 Tz [(h) 1000 (i)] TJ 1 2 (j) \" 1 0 0 1 50 50 Tm (k) Tj ET").getBytes()));
		assertEquals("a10,10 b30,10 c10,-18 d30,-18 e40,-18 f10,-58 g10,-92 h30,-92 i40,-92 j10,-132 k100,106 ", shown.toString());
	}
}
