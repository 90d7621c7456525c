/*
 * Resolves a colour once, at construction: the space converts the components to an ARGB int, and
 * any pattern object is kept beside it.
 */
package com.solvalio.android.pdfViewer.color;

import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;

/**
 * A colour of a colour space, or a pattern of the Pattern colour space (with
 * the components of its base space, if any).
 */
public class PdfColor {

	/**
	 * The pattern dictionary, null for a plain colour.
	 */
	public final PdfObject pattern;

	/**
	 * The colour as an Android ARGB value.
	 */
	public final int rgb;

	public PdfColor(ColorSpace space, float[] components, PdfObject pattern) {
		this.pattern = pattern;
		// A Pattern space without a base space yields black here.
		this.rgb = space.toRgb(components);
	}
}
