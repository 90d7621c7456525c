package com.solvalio.android.pdfProcess.signature;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.SignatureAppearance;
import com.solvalio.android.pdf.SigningInformation;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfProcess.PDFDocument;

/**
 * The signature dictionary of a document being signed.
 */
public class DocumentSigner extends PdfDictionary {

	public DocumentSigner(SigningInformation info) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the appearance stream of the signature field's widget
	 */
	public PdfDictionary createAppearance(PDFDocument doc, SignatureFieldImpl field, SignatureAppearance appearance,
			PdfDictionary resources) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
