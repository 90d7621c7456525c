package com.solvalio.android.pdf.annotations.impl;

/**
 * Widget of a signature field.
 */
public class SignatureWidget extends WidgetAnnotation {

	/**
	 * Verifies the signature of the field.
	 */
	public void verifySignature() {
		throw new UnsupportedOperationException();
	}
}
