package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Function of type 2: exponential interpolation.
 */
public class ExponentialFunction extends FunctionBase {

	public ExponentialFunction(PdfDictionary dict) throws PDFException {
		super(dict);
		throw new UnsupportedOperationException();
	}

	@Override
	public float[] evaluate(float[] in) {
		throw new UnsupportedOperationException();
	}
}
