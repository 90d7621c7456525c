package com.solvalio.android.pdfProcess;

/**
 * A path to draw on a PDF canvas.
 */
public class PDFPath {

	public PDFPath(float lineWidth) {
		throw new UnsupportedOperationException();
	}

	public void moveTo(float x, float y) {
		throw new UnsupportedOperationException();
	}

	public void lineTo(float x, float y) {
		throw new UnsupportedOperationException();
	}
}
