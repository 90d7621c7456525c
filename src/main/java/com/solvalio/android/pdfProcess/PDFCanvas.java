package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdfProcess.internal.PageContentWriter;

/**
 * Draws onto a page: what is drawn is written to the page's content.
 */
public class PDFCanvas {

	public PDFCanvas(PDFPage page, PageContentWriter writer) {
		throw new UnsupportedOperationException();
	}
}
