package com.solvalio.android.pdfViewer.fonts.encoding;

/**
 * The built-in encoding of the Latin standard fonts.
 */
public class LatinEncoding extends FontEncoding {

	public static LatinEncoding getInstance() {
		throw new UnsupportedOperationException();
	}
}
