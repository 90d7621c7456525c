package com.solvalio.android.pdfViewer.fonts.encoding;

/**
 * The built-in encoding of the ZapfDingbats standard fonts.
 */
public class ZapfDingbatsEncoding extends FontEncoding {

	public static ZapfDingbatsEncoding getInstance() {
		throw new UnsupportedOperationException();
	}
}
