/*
 * Evaluates a PDF type 2 function. One input is clipped to the first domain interval and raised to
 * the power N. That value interpolates between the C0 and C1 arrays and gives one output per C0
 * entry. The base class supplies domain, range and clampToRanges.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * Function of type 2: exponential interpolation.
 */
public class ExponentialFunction extends FunctionBase {

	private final float[] c0;
	private final float[] c1;
	private final double n;

	public ExponentialFunction(PdfDictionary dict) throws PDFException {
		super(dict);
		// A missing C0 or C1 defaults to the single value 0 or 1, so with neither present the
		// output is just x^N.
		c0 = dict.get("C0") == null ? new float[] { 0 } : PdfNumbers.toFloats((PdfArray) dict.get("C0"));
		c1 = dict.get("C1") == null ? new float[] { 1 } : PdfNumbers.toFloats((PdfArray) dict.get("C1"));
		n = PageRotation.getDouble(dict.get("N"));
	}

	/**
	 * @return C0 + x^N * (C1 - C0) for the input clipped to the domain,
	 *         clipped to the range if there is one
	 */
	@Override
	public float[] evaluate(float[] in) {
		float x = Math.min(Math.max(in[0], domain[0][0]), domain[0][1]);
		// Example: domain [0, 1], N = 2, C0 = [0] and C1 = [10]. An input of 0.5 gives p = 0.25
		// and the output [2.5]. An input of 3 is clipped to 1 and gives [10].
		float p = (float) Math.pow(x, n);
		float[] out = new float[c0.length];
		for (int i = 0; i < out.length; i++)
			out[i] = c0[i] + p * (c1[i] - c0[i]);
		if (range != null)
			clampToRanges(out, range);
		return out;
	}
}
