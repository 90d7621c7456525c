package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdfProcess.PDFFont;

/**
 * PDF names of fonts.
 */
public class FontNames {

	/**
	 * @return the BaseFont name of the font, null if it has none
	 */
	public static String getBaseFontName(PDFFont font) {
		throw new UnsupportedOperationException();
	}
}
