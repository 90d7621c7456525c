package com.solvalio.android.pdfViewer.fonts.encoding;

/**
 * Glyph names and their Unicode values.
 */
public class GlyphNameList {

	/**
	 * @return the Unicode value of the glyph name, null if it is unknown
	 */
	public static Integer getGlyphCode(String glyphName) {
		throw new UnsupportedOperationException();
	}
}
