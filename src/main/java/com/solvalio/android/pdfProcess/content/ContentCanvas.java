package com.solvalio.android.pdfProcess.content;

import android.graphics.RectF;

import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * Writes content for a page or a form of a document.
 */
public class ContentCanvas {

	public ContentCanvas(PDFDocument doc, PDFPage page, RectF bounds) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return a form XObject with the canvas's bounds
	 */
	public FormXObject createForm() {
		throw new UnsupportedOperationException();
	}
}
