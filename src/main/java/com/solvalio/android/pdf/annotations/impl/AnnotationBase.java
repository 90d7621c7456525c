/*
 * Wraps one annotation dictionary and derives everything from it. create picks the class by
 * /Subtype. Getters read entries through entry and num, which turn absent or unreadable objects
 * into null or a default. Setters write back and then call changed, which marks the appearance
 * stale and drops the cached Picture. After that, getAppearance rebuilds /AP /N through
 * buildAppearance, getDrawingPicture records a new Picture, and paint or flatten place it on the
 * rectangle through getPlacement. Coordinates cross between top-left page space and PDF user space
 * only in getRectangle, putRectangle and applyFlipOffset, each keyed on flipOffset.
 */
package com.solvalio.android.pdf.annotations.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.b.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.b.ShapeAnnotation;
import com.solvalio.android.pdf.annotations.b.fb;
import com.solvalio.android.pdf.annotations.b.ib;
import com.solvalio.android.pdf.annotations.b.m;
import com.solvalio.android.pdf.annotations.b.y;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.form.impl.FieldImpl;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.render.CanvasRenderer;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.content.ColorResourceKey;
import com.solvalio.android.pdfProcess.internal.PageContentWriter;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.util.MatrixHelper;

import java.util.HashMap;
import java.util.Vector;

/**
 * Base of the annotations of a page: its dictionary, rectangle, flags,
 * appearance and replies.
 * <p>
 * Coordinates: the annotation objects take and give coordinates in the
 * page's top-left space (origin at the page's top left, y down, in points),
 * which the app and PDFPage use; the dictionary holds PDF user space and is
 * the annotation's whole state. A y is stored as {@code flipOffset - y}, where
 * flipOffset is the page's ({@code PDFPage.getFlipOffset()}), or 0 for an
 * annotation made on no page yet. {@link #applyFlipOffset(float)} moves the
 * stored coordinates to a page's flip offset, so that the annotation keeps its
 * top-left position.
 * <p>
 * Appearance: /AP /N is a form XObject. The kinds that draw themselves
 * ({@link #buildAppearance}) write it with the BBox [0 0 width height] of the
 * rectangle after each change; other annotations keep the one they were read
 * with. It is drawn here, and flattened, with its BBox (as its Matrix places
 * it) mapped onto the rectangle.
 */
public abstract class AnnotationBase implements Annotation {

	/**
	 * Bits of the /F flags
	 */
	public static final int FLAG_HIDDEN = 2;
	public static final int FLAG_PRINT = 4;

	/**
	 * The getters re-read this dictionary on every call, so an edit made to it shows up at once,
	 * except in the cached picture, which changed() drops.
	 */
	protected final PdfDictionary dict;

	/**
	 * Flip offset of the page the stored coordinates are for
	 */
	protected float flipOffset;

	/**
	 * Layer context handed to CanvasRenderer when the appearance is recorded; create sets it after
	 * construction and widgets set it in their constructor.
	 */
	protected LayerContext lc;

	/**
	 * Set while the app draws its own copy of the annotation
	 */
	protected boolean invisible;

	/**
	 * Whether the appearance must be written again before it is used
	 */
	private boolean stale;

	/**
	 * Cached recording of the appearance; null until getDrawingPicture succeeds, and null again
	 * after each changed().
	 */
	private Picture picture;

	/**
	 * Dictionary whose /Resources, when present, is wrapped around the appearance's own resources
	 * while drawing; null means no such outer resources.
	 */
	private PdfDictionary altResources;

	/**
	 * Replies grouped by state model; stays null until the first addReply.
	 */
	private HashMap<String, Vector<AnnotationBase>> replies;

	/**
	 * An annotation read from its dictionary, whose coordinates are for the
	 * flip offset.
	 */
	protected AnnotationBase(PdfDictionary dict, float flipOffset) {
		this.dict = dict;
		this.flipOffset = flipOffset;
		// An annotation read without /AP starts stale, so its first getAppearance tries
		// buildAppearance; one read with /AP keeps that appearance until the first change.
		stale = dict.getDirect("AP") == null;
	}

	/**
	 * A new printable annotation of the subtype, on no page yet.
	 */
	protected AnnotationBase(String subtype) {
		// Offset 0 marks a page-less annotation, which applyFlipOffset later shifts by the page's
		// offset; the empty dictionary has no /AP, so it starts stale.
		this(new PdfDictionary(), 0);
		dict.put("Type", new PdfName("Annot"));
		dict.put("Subtype", new PdfName(subtype));
		// Only the print bit is set, so a new annotation is neither hidden nor skipped when
		// printing.
		dict.put("F", new PdfNumber(FLAG_PRINT));
	}

	/**
	 * Creates the annotation object for an annotation dictionary: a class of
	 * its subtype, or a {@link BaseAnnotation} for another subtype.
	 * 
	 * @param editable
	 *            unused: every annotation can be changed
	 * @param destinations
	 *            unused: a link keeps its destination in its dictionary
	 * @param flipOffset
	 *            flip offset of the page holding the annotation
	 * @return the annotation, null for a widget, which its form field
	 *         creates
	 */
	public static AnnotationBase create(PdfDictionary dict, boolean editable, LayerContext lc, Destinations destinations,
			float flipOffset) throws PDFException {
		PdfObject st = dict.get("Subtype");
		// A missing or non-name /Subtype becomes the empty string, which matches no branch and
		// yields a BaseAnnotation.
		String subtype = st instanceof PdfName ? ((PdfName) st).getName() : "";
		AnnotationBase a;
		// Text splits on /IRT: with it a StateAnnotation, without it an m. String.matches must
		// match the whole subtype, so Highlight qualifies but a longer name that contains it does
		// not.
		if (subtype.equals("Widget"))
			return null;
		else if (subtype.equals("Popup"))
			a = new PersistentAnnotation(dict, flipOffset);
		else if (subtype.equals("Link"))
			a = new RetainedAnnotation(dict, flipOffset);
		else if (subtype.equals("Text"))
			a = dict.getDirect("IRT") != null ? new StateAnnotation(dict, flipOffset) : new m(dict, flipOffset);
		else if (subtype.equals("Ink"))
			a = new fb(dict, flipOffset);
		else if (subtype.equals("Line"))
			a = new ib(dict, flipOffset);
		else if (subtype.matches("Highlight|Underline|StrikeOut|Squiggly"))
			a = new y(dict, flipOffset);
		else if (subtype.matches("Square|Circle"))
			a = new ShapeAnnotation(dict, flipOffset);
		else if (subtype.equals("FreeText"))
			a = new FreeTextAnnotation(dict, flipOffset);
		else
			a = new BaseAnnotation(dict, flipOffset);
		// Set here because the constructors take no layer context.
		a.lc = lc;
		return a;
	}

	public PdfDictionary getDictionary() {
		return dict;
	}

	public float getFlipOffset() {
		return flipOffset;
	}

	public String getSubtype() {
		return getName("Subtype");
	}

	public String getContents() {
		// entry resolves references; a /Contents that is missing, unreadable or not a string gives
		// null.
		PdfObject c = entry(dict, "Contents");
		return c instanceof PdfString ? ((PdfString) c).getText() : null;
	}

	/**
	 * @return the name held under the key, null if there is none
	 */
	protected String getName(String key) {
		PdfObject o = entry(dict, key);
		return o instanceof PdfName ? ((PdfName) o).getName() : null;
	}

	/**
	 * @return the entry of a dictionary (by key) or an array (by index),
	 *         resolved; null if there is none (or no key) or it cannot be read
	 */
	protected static PdfObject entry(PdfObject o, Object key) {
		try {
			// A dictionary needs a String key; a null key, which transform passes when
			// getPointsKey is null, returns null without a lookup.
			if (o instanceof PdfDictionary && key != null)
				return ((PdfDictionary) o).get((String) key);
			// An array needs an Integer index below its size; an index at or past the end gives
			// null.
			if (o instanceof PdfArray && ((PdfArray) o).size() > (Integer) key)
				return ((PdfArray) o).get((Integer) key);
		} catch (PDFException e) {
			// unreadable: none
		}
		return null;
	}

	/**
	 * @return the value of a number object, or the default for anything else
	 */
	protected static float num(PdfObject o, float def) {
		// Any non-number, null included, gives def: a missing /CA reads as 1 and a missing /F as
		// 0.
		return o instanceof PdfNumber ? (float) ((PdfNumber) o).doubleValue() : def;
	}

	/**
	 * @return the rectangle in PDF user space (left, top hold the smaller
	 *         coordinates), empty if there is none
	 */
	protected RectF getPdfRect() {
		try {
			// A /Rect that toRect cannot read gives an empty RectF, whose width and height are 0.
			RectF r = PdfNumbers.toRect((PdfArray) entry(dict, "Rect"));
			return r == null ? new RectF() : r;
		} catch (PDFException e) {
			return new RectF();
		}
	}

	/**
	 * @return the rectangle in page top-left coordinates
	 */
	public RectF getRectangle() {
		RectF r = getPdfRect();
		// The y edges swap as they flip: with flipOffset 792 and PDF rect [100 700 200 750], top
		// becomes 792 - 750 = 42 and bottom 792 - 700 = 92, giving (100, 42, 200, 92).
		return new RectF(r.left, flipOffset - r.bottom, r.right, flipOffset - r.top);
	}

	/**
	 * Sets the rectangle, given in page top-left coordinates.
	 */
	protected void putRectangle(RectF r) {
		// This is the inverse of getRectangle: (100, 42, 200, 92) at offset 792 is stored as [100
		// 700 200 750], with the smaller y first.
		dict.put("Rect", PdfNumbers.toRealArray(r.left, flipOffset - r.bottom, r.right, flipOffset - r.top));
	}

	/**
	 * @return the key of the array (nested arrays for ink) whose number pairs
	 *         are points of the annotation, null if it has none
	 */
	protected String getPointsKey() {
		// The default has no points, so transform maps only /Rect.
		return null;
	}

	/**
	 * Maps the rectangle and the points of the annotation by a transform of
	 * PDF user space.
	 */
	protected void transform(Matrix m) {
		RectF r = getPdfRect();
		// mapRect keeps the bounds of the mapped corners, so a flip still leaves left below right
		// and top below bottom in the written array.
		m.mapRect(r);
		dict.put("Rect", PdfNumbers.toRealArray(r.left, r.top, r.right, r.bottom));
		try {
			// The points array is changed in place, so the dictionary sees the new values without
			// another put.
			if (entry(dict, getPointsKey()) instanceof PdfArray)
				mapPoints((PdfArray) entry(dict, getPointsKey()), m);
		} catch (PDFException e) {
			// unreadable points stay as they are
		}
		// The rectangle may have changed size and the BBox follows it, so the appearance must be
		// rebuilt.
		changed();
	}

	private static void mapPoints(PdfArray a, Matrix m) throws PDFException {
		// Ink lists nest: if the first element is an array, every element is treated as a sub-list
		// and mapped the same way.
		if (a.size() > 0 && a.get(0) instanceof PdfArray) {
			for (int i = 0; i < a.size(); i++)
				mapPoints((PdfArray) a.get(i), m);
			return;
		}
		// Only whole pairs are mapped; a trailing odd number is left as it is.
		for (int i = 0; i + 1 < a.size(); i += 2) {
			float[] p = { (float) a.get(i).getDoubleValue(), (float) a.get(i + 1).getDoubleValue() };
			m.mapPoints(p);
			a.set(i, new PdfReal(p[0]));
			a.set(i + 1, new PdfReal(p[1]));
		}
	}

	/**
	 * Moves the stored coordinates to the flip offset of the page the
	 * annotation is now on, keeping its top-left position.
	 */
	public void applyFlipOffset(float flipOffset) {
		Matrix m = new Matrix();
		// Only the difference of the offsets moves y. A page-less annotation stored with y range
		// [-92, -42] and moved to offset 792 becomes [700, 750], and getRectangle still gives top
		// 42 and bottom 92.
		m.setTranslate(0, flipOffset - this.flipOffset);
		// The old offset has to go into the matrix before this assignment overwrites it.
		this.flipOffset = flipOffset;
		transform(m);
	}

	/**
	 * Marks the appearance and the drawing out of date, after a change of the
	 * dictionary.
	 */
	protected void changed() {
		stale = true;
		// Dropping the picture forces the next getDrawingPicture to record the appearance again.
		picture = null;
	}

	public int getFlags() {
		// A missing /F gives 0, which means neither hidden nor printable.
		return (int) num(entry(dict, "F"), 0);
	}

	public boolean isHidden() {
		return (getFlags() & FLAG_HIDDEN) != 0;
	}

	public boolean isPrintable() {
		return (getFlags() & FLAG_PRINT) != 0;
	}

	/**
	 * @return whether the annotation answers another one (has /IRT)
	 */
	public boolean isReply() {
		return dict.getDirect("IRT") != null;
	}

	/**
	 * @return the replies to this annotation by state model, null if it has
	 *         none
	 */
	public HashMap<String, Vector<AnnotationBase>> getReplyMap() {
		return replies;
	}

	public Vector<AnnotationBase> getReplies(String stateModel) {
		return replies == null ? null : replies.get(stateModel);
	}

	public void addReply(String stateModel, AnnotationBase reply) {
		// The map and each per-model list are made when first needed; the same reply added twice
		// appears twice.
		if (replies == null)
			replies = new HashMap<String, Vector<AnnotationBase>>();
		if (!replies.containsKey(stateModel))
			replies.put(stateModel, new Vector<AnnotationBase>());
		replies.get(stateModel).add(reply);
	}

	public boolean contains(float x, float y) {
		return getRectangle().contains(x, y);
	}

	/**
	 * Writes the content of the appearance, in the coordinates of the BBox [0
	 * 0 width height] of the PDF rectangle.
	 * 
	 * @param resources
	 *            the appearance's resources, to add to
	 * @return false if the annotation cannot draw itself
	 */
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		return false;
	}

	/**
	 * @return the normal appearance, written again first if it is out of date;
	 *         null if there is none
	 */
	public PdfStream getAppearance() throws PDFException {
		// stale is cleared before building, so a subclass that returns false, or a build that
		// throws, is not retried until the next changed().
		if (stale) {
			stale = false;
			StringBuilder content = new StringBuilder();
			PdfDictionary res = new PdfDictionary();
			float alpha = num(entry(dict, "CA"), 1);
			// A graphics state is added for translucency, and for Highlight with the Multiply
			// blend mode. /GS0 gs comes first so that it governs everything buildAppearance
			// appends.
			if (alpha < 1 || "Highlight".equals(getSubtype())) {
				PdfDictionary gs = new PdfDictionary();
				gs.put("GS0", new ColorResourceKey(alpha, alpha, "Highlight".equals(getSubtype()) ? "Multiply" : null));
				res.put("ExtGState", gs);
				content.append("/GS0 gs\n");
			}
			// If the annotation cannot draw itself, the content and resources built so far are
			// dropped and the /AP it was read with stays.
			if (buildAppearance(content, res)) {
				RectF r = getPdfRect();
				PdfDictionary apDict = new PdfDictionary();
				// The new form's BBox follows the PDF rectangle: a 100 by 50 rectangle gives [0 0
				// 100 50].
				apDict.setEntry("N", FieldImpl.createAppearance(r.width(), r.height(), res, content.toString()));
				dict.put("AP", apDict);
				// /N is now a single stream, so a leftover /AS state is removed.
				dict.remove("AS");
			}
		}
		// entry returns null at any missing level, so a missing /AP or /N ends as null.
		PdfObject ap = entry(entry(dict, "AP"), "N");
		// normal appearances by state: /AS chooses one
		if (!(ap instanceof PdfStream))
			ap = entry(ap, getName("AS"));
		// When /AS is absent, getName gives null and entry with a null key gives null, so the
		// result is null.
		return ap instanceof PdfStream ? (PdfStream) ap : null;
	}

	/**
	 * @return the transform of PDF user space that maps the appearance's
	 *         BBox, as its Matrix places it, onto the rectangle
	 */
	private Matrix getPlacement(PdfStream ap, Matrix formMatrix) throws PDFException {
		// /Matrix is optional. Without a six-number array, formMatrix stays as the caller passed
		// it, which is identity from both callers. getDrawingPicture reads it back afterwards to
		// draw the raw content.
		PdfArray fm = (PdfArray) ap.get("Matrix");
		if (fm != null && fm.size() == 6) {
			float[] f = PdfNumbers.toFloats(fm);
			formMatrix.setValues(MatrixHelper.affineValues(f[0], f[1], f[2], f[3], f[4], f[5]));
		}
		RectF box = PdfNumbers.toRect((PdfArray) ap.get("BBox"));
		RectF r = getPdfRect();
		Matrix m = new Matrix();
		// Without a BBox there is nothing to fit, so the identity is returned.
		if (box == null)
			return m;
		// The box is mapped by the form matrix before it is fitted. BBox [0 0 100 50] and rect
		// [100 700 200 750] give a plain translation by (100, 700).
		formMatrix.mapRect(box);
		// setRectToRect fails on a box of zero width or height; the box is then only moved so that
		// its smaller corner meets the rectangle's, with no scaling.
		if (!m.setRectToRect(box, r, Matrix.ScaleToFit.FILL))
			m.setTranslate(r.left - box.left, r.top - box.top);
		return m;
	}

	/**
	 * @return a picture of the appearance in the annotation's own
	 *         coordinates (origin at its rectangle's top left, y down); null
	 *         if it has none
	 */
	public Picture getDrawingPicture() {
		if (picture != null)
			return picture;
		try {
			PdfStream ap = getAppearance();
			if (ap == null)
				return null;
			RectF r = getPdfRect();
			Matrix formMatrix = new Matrix();
			Matrix m = getPlacement(ap, formMatrix);
			// m maps form space into PDF user space. This step moves the rectangle's upper-left
			// corner (left, largest y) to the origin, and the flip turns y downward. For rect [100
			// 700 200 750], (100, 750) goes to (0, 0) and (200, 700) to (100, 50).
			m.postTranslate(-r.left, -r.bottom);
			m.postScale(1, -1);
			// preConcat applies the form matrix before the placement, because the content stream
			// is written in the form's own space.
			m.preConcat(formMatrix);
			// When both exist, the alternative dictionary's /Resources is wrapped as the outer
			// PageResources around the appearance's own /Resources.
			PdfDictionary alt = altResources == null ? null : (PdfDictionary) altResources.get("Resources");
			PageResources res = new PageResources(alt == null ? null : new PageResources(null, alt),
					(PdfDictionary) ap.get("Resources"));
			Picture p = new Picture();
			// The recording size rounds up, so a width of 100.4 gives 101.
			Canvas c = p.beginRecording((int) Math.ceil(r.width()), (int) Math.ceil(r.height()));
			c.concat(m);
			new CanvasRenderer(res, lc, c).process(ap.getContentStream());
			p.endRecording();
			picture = p;
		} catch (PDFException e) {
			// On a read failure nothing is cached, so the next call records again.
			return null;
		}
		return picture;
	}

	/**
	 * Draws the appearance; the canvas is translated to the rectangle's top
	 * left. A hidden annotation, one the app is drawing itself, or when
	 * printing one that is not printable, is not drawn.
	 */
	public void paint(Canvas canvas, boolean printing) {
		// These are checked on each call, so setting invisible or the hidden flag takes effect
		// without dropping the cached picture.
		if (invisible || isHidden() || (printing && !isPrintable()))
			return;
		Picture p = getDrawingPicture();
		if (p != null)
			canvas.drawPicture(p);
	}

	/**
	 * Draws the appearance into the page's content, as a form XObject of the
	 * page's resources.
	 */
	public void flatten(PDFDocument doc, PdfDictionary pageDict, PageResources resources, PageContentWriter writer)
			throws PDFException {
		PdfStream ap = getAppearance();
		if (ap == null)
			return;
		float[] v = new float[9];
		// Only the placement goes into cm, because Do applies the form's own /Matrix itself.
		getPlacement(ap, new Matrix()).getValues(v);
		// The appearance stream is stored as a new indirect object and given a name in the page's
		// resources.
		String name = resources.addImage(pageDict, doc.getObjectStore().addObject(ap));
		// q and Q bracket the drawing so the cm does not carry into later page content.
		StringBuilder sb = new StringBuilder("q\n");
		// Android stores the 3x3 values row by row, so PDF's a b c d e f are v[0], v[3], v[1],
		// v[4], v[2] and v[5].
		op(sb, "cm", v[0], v[3], v[1], v[4], v[2], v[5]);
		writer.writeText(sb.append('/').append(name).append(" Do\nQ\n").toString());
	}

	/**
	 * Writes the annotation's state into its dictionary and appearance, before
	 * the document is saved.
	 * 
	 * @param doc
	 *            unused: the appearance becomes an indirect object as the
	 *            document is written
	 * @param fireEvents
	 *            unused: attaching fires no events
	 */
	public void attach(PDFDocument doc, boolean fireEvents) throws PDFException {
		// Called for its side effect: a stale appearance is rebuilt into /AP, and the returned
		// stream is not needed.
		getAppearance();
	}

	/**
	 * Sets the dictionary whose /Resources the appearance falls back to.
	 */
	public void setAltResources(PdfDictionary altResources) {
		this.altResources = altResources;
	}

	/**
	 * Appends an operator with its operands to content.
	 */
	protected static void op(StringBuilder sb, String operator, float... operands) {
		sb.append(PdfNumbers.toOperands(operands)).append(operator).append('\n');
	}

	/**
	 * Appends the path of the ellipse in the box.
	 */
	protected static void ellipse(StringBuilder sb, float x, float y, float w, float h) {
		// control points at 0.5523 of the radius make quarter circles
		float rx = w / 2, ry = h / 2, cx = x + rx, cy = y + ry, kx = 0.5523f * rx, ky = 0.5523f * ry;
		// The path starts at the rightmost point and runs counter-clockwise in y-up space through
		// the top, left and bottom points back to the start, leaving fill or stroke to the caller.
		// For x 0, y 0, w 20, h 10 it starts at (20, 5) with kx 5.523 and ky 2.7615.
		op(sb, "m", cx + rx, cy);
		op(sb, "c", cx + rx, cy + ky, cx + kx, cy + ry, cx, cy + ry);
		op(sb, "c", cx - kx, cy + ry, cx - rx, cy + ky, cx - rx, cy);
		op(sb, "c", cx - rx, cy - ky, cx - kx, cy - ry, cx, cy - ry);
		op(sb, "c", cx + kx, cy - ry, cx + rx, cy - ky, cx + rx, cy);
	}

	/**
	 * Appends the operator that sets the colour for stroking or filling.
	 */
	protected static void color(StringBuilder sb, int color, boolean stroke) {
		// Uppercase RG sets the stroking colour, lowercase rg the fill colour.
		sb.append(PdfNumbers.rgbOperands(color)).append(stroke ? "RG\n" : "rg\n");
	}
}
