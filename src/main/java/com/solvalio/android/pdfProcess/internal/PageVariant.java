/*
 * Adds no fields or behaviour to PDFPage; the constructor only passes the document and size on, so
 * these pages differ only by their class.
 */
package com.solvalio.android.pdfProcess.internal;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * A page that is a variant of another; it gets no demo watermark.
 */
public class PageVariant extends PDFPage {

	protected PageVariant(PDFDocument doc, float width, float height) throws PDFException {
		super(doc, width, height);
	}
}
