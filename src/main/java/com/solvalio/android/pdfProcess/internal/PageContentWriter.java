package com.solvalio.android.pdfProcess.internal;

import android.graphics.Matrix;

import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * A content stream appended to a page, written to as content is drawn.
 */
public class PageContentWriter extends PdfStream {

	/**
	 * @param pageFlip
	 *            transform from coordinates with the origin at the top left
	 *            to the page's
	 */
	public PageContentWriter(Matrix pageFlip, PDFPage page) {
		throw new UnsupportedOperationException();
	}

	public void writeText(String text) {
		throw new UnsupportedOperationException();
	}

	public void writeBytes(byte[] bytes) {
		throw new UnsupportedOperationException();
	}
}
