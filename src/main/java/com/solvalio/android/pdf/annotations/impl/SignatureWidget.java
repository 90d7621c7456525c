package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Widget of a signature field.
 */
public class SignatureWidget extends WidgetAnnotation {

	public SignatureWidget(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * Verifies the signature of the field.
	 */
	public void verifySignature() {
		throw new UnsupportedOperationException();
	}
}
