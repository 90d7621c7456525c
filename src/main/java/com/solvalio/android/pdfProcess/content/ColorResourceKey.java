package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Graphics state resource for stroke and fill alpha and a blend mode; equal
 * values give equal keys.
 */
public class ColorResourceKey extends PdfDictionary {

	public ColorResourceKey(double fillAlpha, double strokeAlpha, String blendMode) {
		throw new UnsupportedOperationException();
	}
}
