package com.solvalio.android.pdfProcess;

/**
 * A font to write text with.
 */
public class PDFFont {

	public String getFontName() {
		throw new UnsupportedOperationException();
	}
}
