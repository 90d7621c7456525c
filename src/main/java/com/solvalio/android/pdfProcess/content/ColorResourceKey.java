/*
 * An ExtGState dictionary that also serves as a map key, so equal alpha and blend settings can
 * share one resource.
 */
package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfReal;

/**
 * Graphics state resource for fill and stroke alpha and a blend mode; keys
 * with equal values are equal.
 */
public class ColorResourceKey extends PdfDictionary {

	private final double fillAlpha;
	private final double strokeAlpha;
	private final String blendMode;

	public ColorResourceKey(double fillAlpha, double strokeAlpha, String blendMode) {
		this.fillAlpha = fillAlpha;
		this.strokeAlpha = strokeAlpha;
		this.blendMode = blendMode;
		put("Type", new PdfName("ExtGState"));
		put("ca", new PdfReal(fillAlpha));
		put("CA", new PdfReal(strokeAlpha));
		// A null blend mode leaves BM out of the dictionary.
		if (blendMode != null)
			put("BM", new PdfName(blendMode));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColorResourceKey))
			return false;
		ColorResourceKey k = (ColorResourceKey) o;
		// The alphas are compared with ==, and a null blend mode equals only another null one.
		return k.fillAlpha == fillAlpha && k.strokeAlpha == strokeAlpha
				&& (blendMode == null ? k.blendMode == null : blendMode.equals(k.blendMode));
	}

	@Override
	public int hashCode() {
		// The blend mode is left out of the hash: keys that differ only in it share a hash, but
		// equals still tells them apart.
		return Double.valueOf(fillAlpha).hashCode() * 31 + Double.valueOf(strokeAlpha).hashCode();
	}
}
