/*
 * Base for the editable annotation classes. It keeps the colour and interior colour in fields,
 * each with an on/off flag, and mirrors them into /C and /IC. Every setter writes the dictionary
 * and then calls changed(). Subclasses such as the line and ink annotations override changed() to
 * recompute /Rect before passing on. Subclasses supply buildAppearance. setRectangle moves the
 * existing points with a matrix that maps the old PDF rectangle onto the new one.
 */
package com.solvalio.android.pdf.annotations.base;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.impl.AnnotationBase;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * An annotation whose properties can be edited: its colour (/C, which is the
 * border of a shape), interior colour (/IC), border width (/BS /W), opacity
 * (/CA), contents and rectangle. It is also the class of annotations of a
 * subtype no other class reads.
 * <p>
 * A colour that is switched off is left out of the dictionary, but kept here
 * for when it is switched on again.
 */
public class BaseAnnotation extends AnnotationBase {

	private int color;
	private boolean hasBorderColor;
	private int interiorColor;
	private boolean hasInteriorColor;

	public BaseAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
		// Without an entry, the colour defaults to black and the interior colour to white, so
		// switching either on later has a value to write.
		hasBorderColor = readColor("C") != null;
		color = hasBorderColor ? readColor("C") : Color.BLACK;
		hasInteriorColor = readColor("IC") != null;
		interiorColor = hasInteriorColor ? readColor("IC") : Color.WHITE;
	}

	/**
	 * A new annotation of the subtype, in black with a border 1 wide.
	 */
	protected BaseAnnotation(String subtype) {
		super(subtype);
		color = Color.BLACK;
		interiorColor = Color.WHITE;
		// Switching the colour on writes /C in black and runs changed(), so subclass overrides of
		// changed() run before the subclass constructor body does.
		b(true);
	}

	/**
	 * @return the RGB (or grey) colour under the key, null if there is none
	 */
	private Integer readColor(String key) {
		PdfObject c = entry(dict, key);
		// Only 1 (grey) or 3 (RGB) components are read; an array of any other size counts as no
		// colour.
		if (!(c instanceof PdfArray) || (((PdfArray) c).size() != 1 && ((PdfArray) c).size() != 3))
			return null;
		int last = ((PdfArray) c).size() - 1;
		// last / 2 picks the middle component. For grey, last is 0, so all three channels use
		// entry 0. For RGB, last is 2, so the channels use entries 0, 1 and 2.
		return Color.rgb(Math.round(255 * num(entry(c, 0), 0)), Math.round(255 * num(entry(c, last / 2), 0)),
				Math.round(255 * num(entry(c, last), 0)));
	}

	private void writeColor(String key, boolean has, int color) {
		// Components are scaled to the 0 to 1 range: 255 gives 1.0, and 128 gives about 0.502.
		dict.put(key, has ? PdfNumbers.toRealArray(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f) : null);
		changed();
	}

	public void setBorderWidth(float width) {
		PdfDictionary bs = new PdfDictionary();
		bs.put("W", new PdfReal(width));
		// Also sets the style to solid (S) and removes /Border, so /BS alone gives the width.
		bs.put("S", new PdfName("S"));
		dict.put("BS", bs);
		dict.remove("Border");
		changed();
	}

	/**
	 * @return the border width from /BS or /Border, 1 if neither holds one
	 */
	public float getBorderWidth() {
		// /BS /W takes precedence over the third element of /Border.
		return num(entry(entry(dict, "BS"), "W"), num(entry(entry(dict, "Border"), 2), 1));
	}

	public void setColor(int color) {
		this.color = color;
		// The field always changes, but /C only carries the colour while hasBorderColor is on.
		writeColor("C", hasBorderColor, color);
	}

	public int getColor() {
		return color;
	}

	/**
	 * Sets whether the border is drawn in the annotation's colour.
	 */
	public void b(boolean hasBorderColor) {
		this.hasBorderColor = hasBorderColor;
		writeColor("C", hasBorderColor, color);
	}

	public boolean hasBorderColor() {
		return hasBorderColor;
	}

	/**
	 * Sets the colour that fills a shape, a free text box or line endings.
	 */
	public void setInternalColor(int color) {
		interiorColor = color;
		writeColor("IC", hasInteriorColor, color);
	}

	public int getInternalColor() {
		return interiorColor;
	}

	/**
	 * Sets whether the interior colour fills.
	 */
	public void setHasInternalColor(boolean hasInteriorColor) {
		this.hasInteriorColor = hasInteriorColor;
		writeColor("IC", hasInteriorColor, interiorColor);
	}

	public boolean hasInternalColor() {
		return hasInteriorColor;
	}

	/**
	 * @param alpha
	 *            opacity from 0 (clear) to 255 (opaque)
	 */
	public void setAlpha(int alpha) {
		// 255 gives 1.0, and 128 gives about 0.502.
		dict.put("CA", new PdfReal(alpha / 255f));
		changed();
	}

	public int getAlpha() {
		// Without /CA the opacity is 1, giving 255; a /CA of 0.5 gives 128.
		return Math.round(255 * num(entry(dict, "CA"), 1));
	}

	public void setContents(String contents) {
		dict.put("Contents", contents == null ? null : new PdfString(contents));
		changed();
	}

	/**
	 * Sets the rectangle, in page top-left coordinates; the annotation's
	 * points are moved and scaled with it.
	 */
	public void setRectangle(RectF rect) {
		RectF from = getPdfRect();
		// Flips to PDF user space: with flip offset 800, top 100 and bottom 150 become y 650 to
		// 700.
		RectF to = new RectF(rect.left, flipOffset - rect.bottom, rect.right, flipOffset - rect.top);
		Matrix m = new Matrix();
		// FILL scales each axis on its own to map the old rectangle onto the new one.
		// setRectToRect returns false when the old rectangle is empty, and then only a translation
		// is applied.
		if (!m.setRectToRect(from, to, Matrix.ScaleToFit.FILL))
			m.setTranslate(to.left - from.left, to.top - from.top);
		transform(m);
		putRectangle(rect);
	}

	/**
	 * Sets whether the page leaves the annotation out while the app draws its
	 * own copy of it.
	 */
	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}
}
