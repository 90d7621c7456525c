package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Widget of a signature field.
 */
public class SignatureWidget extends WidgetAnnotation {

	public SignatureWidget(SignatureFieldImpl field, PdfDictionary dict, float flipOffset) {
		super(field, dict, flipOffset);
	}

	/**
	 * Verifies the signature of the field, whose signed bytes the form has
	 * read.
	 */
	public void verifySignature() {
		((SignatureFieldImpl) field).verify();
	}
}
