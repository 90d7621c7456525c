/*
 * Most tests build an annotation in memory, put it on a new 300 by 200 page, save the document to
 * bytes and parse it again, then compare its fields and written appearance. The rest load a
 * hand-written file holding six annotations and check reading, hit testing, replies, removal and
 * flattening. Rectangles are read back in top-left page coordinates, so the file's square at y 50
 * to 100 on a page 200 high comes back as y 100 to 150.
 */
package com.solvalio.android.pdf.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.b.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.b.ShapeAnnotation;
import com.solvalio.android.pdf.annotations.b.fb;
import com.solvalio.android.pdf.annotations.b.ib;
import com.solvalio.android.pdf.annotations.b.m;
import com.solvalio.android.pdf.annotations.b.y;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.annotations.impl.AnnotationBase;
import com.solvalio.android.pdf.annotations.impl.PersistentAnnotation;
import com.solvalio.android.pdf.annotations.impl.RetainedAnnotation;
import com.solvalio.android.pdf.annotations.impl.StateAnnotation;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Annotations: each kind the app makes, saved and read back, and the
 * page calls on a file made by another tool.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {

	/**
	 * A page holding a note with a popup and a state reply, a link, a square
	 * with its own appearance and a hidden stamp.
	 */
	static final String OTHER_TOOL = "%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n"
			+ "2 0 obj <</Type/Pages/Kids[3 0 R]/Count 1>> endobj\n"
			+ "3 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Annots[4 0 R 5 0 R 6 0 R 7 0 R 8 0 R 9 0 R]>> endobj\n"
			+ "4 0 obj <</Type/Annot/Subtype/Text/Rect[10 170 30 190]/Contents(note)/Popup 5 0 R>> endobj\n"
			+ "5 0 obj <</Type/Annot/Subtype/Popup/Rect[40 120 140 190]/Parent 4 0 R>> endobj\n"
			+ "6 0 obj <</Type/Annot/Subtype/Text/Rect[10 170 30 190]/IRT 4 0 R/StateModel(Review)/State(Accepted)/F 2>> endobj\n"
			+ "7 0 obj <</Type/Annot/Subtype/Link/Rect[200 10 290 30]/A<</S/URI/URI(http://x.example)>>>> endobj\n"
			+ "8 0 obj <</Type/Annot/Subtype/Square/Rect[100 50 200 100]/C[1 0 0]/F 4/AP<</N 10 0 R>>>> endobj\n"
			+ "9 0 obj <</Type/Annot/Subtype/Stamp/Rect[150 120 250 160]/F 2>> endobj\n"
			+ "10 0 obj <</Type/XObject/Subtype/Form/BBox[0 0 100 50]/Length 27>>stream\n1 0 0 RG 2 w 1 1 98 48 re S\nendstream endobj\n"
			+ "trailer <</Root 1 0 R>>\n%%EOF\n";

	static PDFPage otherTool() throws Exception {
		// ISO-8859-1 maps each character to one byte, so the stream's 27 characters are 27 bytes,
		// as its Length says.
		return new PDFDocument(new ByteArrayInputStream(OTHER_TOOL.getBytes("ISO-8859-1")), null).getPage(0);
	}

	static PDFPage newPage() throws Exception {
		// A blank document with one page 300 wide and 200 high, the size that the pixel checks
		// below assume.
		return new PDFDocument().appendNewPage(300, 200);
	}

	/**
	 * @return the first page of the page's document, saved and opened again
	 */
	static PDFPage reopen(PDFPage page) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Saving to memory and parsing the bytes makes every check read what was really written,
		// not the in-memory objects.
		page.getDocument().saveCopy(out);
		return new PDFDocument(new ByteArrayInputStream(out.toByteArray()), null).getPage(0);
	}

	/**
	 * Adds the annotation to a new page, saves it and reads it back, checking
	 * that it has a written appearance of its rectangle's size.
	 */
	static Annotation roundTrip(Annotation a) throws Exception {
		PDFPage page = newPage();
		page.addAnnotation(a);
		Vector<Annotation> read = reopen(page).getAnnotations();
		// Exactly one annotation must come back, so the added one is neither lost nor duplicated.
		assertEquals(1, read.size());
		PdfStream ap = ((AnnotationBase) read.get(0)).getAppearance();
		// The appearance's BBox must match the rectangle's size within 0.01, which shows that an
		// appearance stream was written for it.
		RectF box = PdfNumbers.toRect((PdfArray) ap.get("BBox"));
		assertEquals(a.getRectangle().width(), box.width(), 0.01);
		assertEquals(a.getRectangle().height(), box.height(), 0.01);
		return read.get(0);
	}

	static String content(PdfStream s) throws Exception {
		// ISO-8859-1 keeps each decoded byte as one character, so content operators can be
		// searched as text.
		return new String(s.getDecodedData(), "ISO-8859-1");
	}

	@Test
	public void squareAndCircle() throws Exception {
		// One ShapeAnnotation class serves both subtypes, and the subtype string read back must be
		// the one passed in.
		for (String kind : new String[] { "Square", "Circle" }) {
			ShapeAnnotation s = new ShapeAnnotation(kind);
			s.setRectangle(new RectF(10, 20, 110, 70));
			s.setColor(Color.BLUE);
			s.setBorderWidth(4);
			s.setInternalColor(Color.YELLOW);
			s.setHasInternalColor(true);
			ShapeAnnotation r = (ShapeAnnotation) roundTrip(s);
			assertEquals(kind, r.getSubtype());
			assertEquals(new RectF(10, 20, 110, 70), r.getRectangle());
			assertEquals(Color.BLUE, r.getColor());
			assertEquals(4, r.getBorderWidth(), 0);
			assertTrue(r.hasInternalColor());
			assertEquals(Color.YELLOW, r.getInternalColor());
		}
	}

	@Test
	public void line() throws Exception {
		ib l = new ib("a line", 20, 30, 20, 30, "");
		l.setBorderWidth(2);
		l.f(5);
		l.g(2);
		l.setInternalColor(Color.GREEN);
		l.e(true);
		l.e(150, 90);
		ib r = (ib) roundTrip(l);
		assertEquals("a line", r.getContents());
		// The second point read back is (150, 90) rather than the (20, 30) passed to the
		// constructor, and the rectangle must cover both ends.
		assertEquals(20, r.getX1(), 0.01);
		assertEquals(30, r.getY1(), 0.01);
		assertEquals(150, r.getX2(), 0.01);
		assertEquals(90, r.getY2(), 0.01);
		assertEquals(5, r.getEnding(0));
		assertEquals(2, r.getEnding(1));
		assertTrue(r.hasInternalColor());
		assertTrue(r.getRectangle().contains(new RectF(20, 30, 150, 90)));
	}

	@Test
	public void inkRectangleHoldsPointsAndBorder() throws Exception {
		fb ink = new fb(0f);
		ink.setBorderWidth(3);
		Vertices v = ink.addPolyline();
		v.addVertex(50, 60);
		v.addVertex(80, 40);
		ink.revalidateRectangle();
		// Border width 3 pads the points' bounds on each side: x runs from 50-3=47 to 80+3=83, and
		// y from 40-3=37 to 60+3=63.
		assertEquals(new RectF(47, 37, 83, 63), ink.getRectangle());
		ink.addPolyline().addVertex(100, 100);
		ink.revalidateRectangle();
		fb r = (fb) roundTrip(ink);
		// The lone point (100, 100) widens the right and bottom edges to 103, and the InkList then
		// holds two polylines.
		assertEquals(new RectF(47, 37, 103, 103), r.getRectangle());
		assertEquals(2, ((PdfArray) r.getDictionary().get("InkList")).size());
		// moving the rectangle moves the points
		r.setRectangle(new RectF(57, 37, 113, 103));
		// Shifting the left edge by 10, from 47 to 57, moves the first stored x from 50 to 60.
		assertEquals(60, (float) ((PdfArray) ((PdfArray) r.getDictionary().get("InkList")).get(0)).get(0).getDoubleValue(), 0.01);
	}

	@Test
	public void note() throws Exception {
		m n = new m(0f);
		n.c(40, 50);
		n.setColor(Color.YELLOW);
		n.setContents("hello");
		n.d(true);
		m r = (m) roundTrip(n);
		// Given only (40, 50), the rectangle read back is 20 by 20, from (40, 50) to (60, 70).
		assertEquals(new RectF(40, 50, 60, 70), r.getRectangle());
		assertEquals("hello", r.getContents());
		assertEquals(Color.YELLOW, r.getColor());
		assertTrue(r.getDictionary().get("Open").isKeyword("true"));
	}

	@Test
	public void textMarkup() throws Exception {
		Vector<PointF[]> quads = new Vector<PointF[]>();
		quads.add(new PointF[] { new PointF(10, 10), new PointF(60, 10), new PointF(10, 22), new PointF(60, 22) });
		// The second quad lists its corners in another order, yet the read-back rectangle is still
		// the union of both quads, (10, 10, 60, 36).
		quads.add(new PointF[] { new PointF(10, 24), new PointF(10, 36), new PointF(40, 36), new PointF(40, 24) });
		for (String kind : new String[] { "Highlight", "Underline", "StrikeOut" }) {
			y markup = new y("", quads, kind, "");
			markup.setColor(Color.RED);
			markup.setAlpha(128);
			y r = (y) roundTrip(markup);
			assertEquals(kind, r.getSubtype());
			assertEquals(new RectF(10, 10, 60, 36), r.getRectangle());
			assertEquals(128, r.getAlpha());
			// Two quads of four points, with two numbers each, give 16 QuadPoints values.
			assertEquals(16, ((PdfArray) r.getDictionary().get("QuadPoints")).size());
			PdfDictionary gs = (PdfDictionary) ((PdfDictionary) ((PdfDictionary) r.getAppearance().get("Resources")).get("ExtGState"))
					.get("GS0");
			// Alpha on the 0 to 255 scale is written as the CA opacity of graphics state GS0, so
			// 128 becomes about 0.502.
			assertEquals(128 / 255f, gs.get("CA").getDoubleValue(), 0.001);
		}
	}

	@Test
	public void freeTextAndTypewriter() throws Exception {
		FreeTextAnnotation t = new FreeTextAnnotation("Hello there", false);
		t.setRectangle(new RectF(20, 20, 220, 80));
		t.setFontSize(14);
		t.setTextColor(Color.RED);
		FreeTextAnnotation r = (FreeTextAnnotation) roundTrip(t);
		assertEquals("Hello there", r.getContents());
		assertEquals(14, r.getFontSize(), 0);
		assertEquals(Color.RED, r.getTextColor());
		// The text must reach the appearance stream as a string shown with Tj, not only the
		// Contents entry.
		assertTrue(content(r.getAppearance()).contains("(Hello there) Tj"));
		FreeTextAnnotation w = new FreeTextAnnotation("typed", true);
		w.setRectangle(new RectF(20, 100, 120, 120));
		r = (FreeTextAnnotation) roundTrip(w);
		// The typewriter flag is saved as an IT entry of FreeTextTypeWriter, and such a note has
		// no border colour.
		assertEquals("FreeTextTypeWriter", r.getDictionary().get("IT").toString());
		assertFalse(r.hasBorderColor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void paintDrawsTheAppearanceUnlessHiddenAndFlattenKeepsIt() throws Exception {
		PDFPage page = newPage();
		ShapeAnnotation s = new ShapeAnnotation("Square");
		s.setRectangle(new RectF(10, 20, 110, 70));
		s.setInternalColor(Color.YELLOW);
		s.setHasInternalColor(true);
		page.addAnnotation(s);
		// Pixel (60, 45) is the centre of the square, which spans 10 to 110 across and 20 to 70
		// down, at one pixel per unit on a 300 by 200 bitmap.
		assertEquals(Color.YELLOW, page.getBitmap(300, 200, true).getPixel(60, 45));
		// the app hides the page's copy while it draws its own
		s.setInvisible(true);
		assertEquals(Color.WHITE, page.getBitmap(300, 200, true).getPixel(60, 45));
		// After flattening the page has no annotations, yet pixel (60, 45) is yellow again
		// although the square had been made invisible, so its appearance was drawn into the page
		// content.
		page.flattenAnnotations(false);
		assertFalse(page.hasAnnotations());
		assertEquals(Color.YELLOW, page.getBitmap(300, 200, false).getPixel(60, 45));
	}

	@Test
	public void readsTheAnnotationsOfAnotherTool() throws Exception {
		PDFPage page = otherTool();
		Vector<Annotation> a = page.getAnnotations();
		// Six annotations come back in the order of the page's Annots array, with the popup
		// included as a separate entry.
		assertEquals(6, a.size());
		assertTrue(a.get(0) instanceof m);
		assertTrue(a.get(1) instanceof PersistentAnnotation);
		assertTrue(a.get(2) instanceof StateAnnotation);
		assertTrue(a.get(3) instanceof RetainedAnnotation);
		assertTrue(a.get(4) instanceof ShapeAnnotation);
		// The stamp comes back as exactly BaseAnnotation, not as a subclass.
		assertSame(BaseAnnotation.class, a.get(5).getClass());
		// The file's square rectangle [100 50 200 100] on a page 200 high reads back as (100, 100,
		// 200, 150): each y becomes 200 minus y, and top and bottom swap.
		assertEquals(new RectF(100, 100, 200, 150), a.get(4).getRectangle());
		assertEquals(Color.RED, ((ShapeAnnotation) a.get(4)).getColor());
		// replies: the state reply hangs under its state model
		AnnotationBase note = (AnnotationBase) a.get(0);
		// The state reply is filed under its StateModel value, Review, in the note's replies,
		// while the square has no reply map at all.
		assertSame(a.get(2), note.getReplies("Review").get(0));
		assertNull(((AnnotationBase) a.get(4)).getReplyMap());
		assertTrue(((AnnotationBase) a.get(2)).isReply());
		// the reply lies over the note but is never hit
		assertSame(note, page.intersectsAnnot(15, 15));
		assertSame(a.get(4), page.intersectsAnnot(150, 120));
		assertNull(page.intersectsAnnot(5, 5));
		assertTrue(page.hasEditableAnnots());
		// A new page has no annotations and reports none as editable.
		assertFalse(newPage().hasEditableAnnots());
	}

	@Test
	public void slimAnnotsAreTheEditableOnes() throws Exception {
		Vector<SlimAnnotation> slim = otherTool().getSlimAnnots();
		// Four of the six annotations come back as slim ones, and the one at index 2 has the
		// square's rectangle and a picture.
		assertEquals(4, slim.size());
		assertEquals(new RectF(100, 100, 200, 150), slim.get(2).getRectangle());
		assertNotNull(slim.get(2).getPicture());
	}

	@Test
	public void removeTakesTheStateRepliesAlong() throws Exception {
		PDFPage page = otherTool();
		page.removeAnnotation(page.getAnnotations().get(0));
		// Removing the note takes its state reply with it, leaving 4 of 6 both in memory and in
		// the saved file.
		assertEquals(4, page.getAnnotations().size());
		assertEquals(4, reopen(page).getAnnotations().size());
		// deleteAnnotations empties the page, and the saved copy agrees.
		page.deleteAnnotations();
		assertEquals(0, page.getAnnotations().size());
		assertEquals(0, reopen(page).getAnnotations().size());
	}

	@Test
	public void flattenDrawsTheAppearanceAndKeepsHiddenOnesUnlessAsked() throws Exception {
		assertTrue(new ShapeAnnotation("Square").isPrintable());
		PDFPage page = otherTool();
		AnnotationBase stamp = (AnnotationBase) page.getAnnotations().get(5);
		// The stamp's F 2 sets the PDF Hidden flag without the Print flag of 4, which the square
		// carries.
		assertTrue(stamp.isHidden());
		assertFalse(stamp.isPrintable());
		page.flattenAnnotations(false);
		// the square went into the content; the note and stamp (not printable), link and popup stay
		Vector<Annotation> left = page.getAnnotations();
		assertEquals(5, left.size());
		assertTrue(left.contains(stamp));
		PDFPage saved = reopen(page);
		// The first saved content stream must save the graphics state, move to (100, 50), paint
		// one named XObject and restore the state. (100, 50) is the square's lower-left corner in
		// the file's own bottom-up coordinates.
		assertTrue(content((PdfStream) ((PdfArray) saved.getPageDict().get("Contents")).get(0)).matches("(?s).*q\\n1 0 0 1 100 50 cm\\n/\\w+ Do\\nQ.*"));
		page.flattenAnnotations(true);
		// With true, flattening goes further and leaves only 2 of the remaining 5.
		assertEquals(2, page.getAnnotations().size());
	}
}
