package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdfViewer.fonts.embedded.EmbeddedFontFile;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

/**
 * A CID font drawn with its embedded font file.
 */
public class EmbeddedFontWrapper extends CompositeFont2 {

	public EmbeddedFontWrapper(EmbeddedFontFile file, float size, String name, FontDescriptor descriptor,
			FontEncoding encoding) {
		super(null, size, name, encoding, descriptor);
		throw new UnsupportedOperationException();
	}
}
