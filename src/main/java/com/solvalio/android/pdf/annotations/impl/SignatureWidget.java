/*
 * Widget of a SignatureFieldImpl: the constructor takes only that type and WidgetAnnotation keeps
 * it in a final field, so the cast in verifySignature always succeeds.
 */
package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfViewer.document.LayerContext;

/**
 * Widget of a signature field.
 */
public class SignatureWidget extends WidgetAnnotation {

	public SignatureWidget(SignatureFieldImpl field, PdfDictionary dict, float flipOffset, LayerContext lc) {
		super(field, dict, flipOffset, lc);
	}

	/**
	 * Verifies the signature of the field, whose signed bytes the form has
	 * read.
	 */
	public void verifySignature() {
		((SignatureFieldImpl) field).verify();
	}
}
