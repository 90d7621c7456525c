package com.solvalio.android.pdfViewer.fonts.encoding;

/**
 * The built-in encoding of the Symbol standard fonts.
 */
public class SymbolEncoding extends FontEncoding {

	public static SymbolEncoding getInstance() {
		throw new UnsupportedOperationException();
	}
}
