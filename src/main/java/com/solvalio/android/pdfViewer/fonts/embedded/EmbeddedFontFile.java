package com.solvalio.android.pdfViewer.fonts.embedded;

import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The data of an embedded font file.
 */
public class EmbeddedFontFile {

	public EmbeddedFontFile(ByteBuffer data) throws FontException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the encoding built into the font, null if it has none
	 */
	public FontEncoding getBuiltInEncoding() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the glyph index of the glyph name, -1 if the font has no such
	 *         glyph
	 */
	public int getGlyphIndex(String glyphName) throws IOException {
		throw new UnsupportedOperationException();
	}
}
