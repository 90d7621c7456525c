package com.solvalio.android.pdf.form.impl;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdf.objects.PdfObjectRef;

/**
 * A signature field.
 */
public class SignatureFieldImpl extends FieldImpl implements SignatureField {

	/**
	 * Creates an empty signature field with one widget at the rectangle.
	 */
	public static SignatureFieldImpl create(AcroFormImpl form, FieldImpl parent, String name, RectF rect, float flipOffset,
			int rotation) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the signature dictionary and the appearance of the widget.
	 */
	public void setSignature(PdfObjectRef signature, PdfObjectRef appearance) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
