package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdfViewer.fonts.embedded.EmbeddedFontFile;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

/**
 * A simple font drawn with its embedded font file.
 */
public class EmbeddedFont extends AndroidPaintFont {

	public EmbeddedFont(EmbeddedFontFile file, float size, String name, FontEncoding encoding, FontDescriptor descriptor) {
		super(null, size, name, encoding, descriptor);
		throw new UnsupportedOperationException();
	}

	public EmbeddedFontFile getFontFile() {
		throw new UnsupportedOperationException();
	}
}
