/*
 * Pairs a simple font with its embedded font file: the constructor asks the file for a typeface
 * rebuilt for the encoding, hands it to the paint-based superclass, and keeps the file for
 * getFontFile.
 */
package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdfViewer.fonts.embedded.EmbeddedFontFile;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

/**
 * A simple font drawn with its embedded font file, through a typeface that
 * maps the characters of the font's encoding to the glyphs of its codes.
 */
public class EmbeddedFont extends AndroidPaintFont {

	private final EmbeddedFontFile file;

	public EmbeddedFont(EmbeddedFontFile file, float size, String name, FontEncoding encoding, FontDescriptor descriptor) {
		// createTypeface returns null when the rebuilt font cannot be written or loaded, so the
		// superclass may receive a null typeface.
		super(file.createTypeface(encoding), size, name, encoding, descriptor);
		this.file = file;
	}

	public EmbeddedFontFile getFontFile() {
		return file;
	}
}
