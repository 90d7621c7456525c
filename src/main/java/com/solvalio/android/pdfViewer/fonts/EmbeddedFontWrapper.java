/*
 * Draws a composite font from its embedded file by turning CIDs into private-use characters of the
 * file's shared glyph typeface.
 */
package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdfViewer.fonts.embedded.EmbeddedFontFile;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

/**
 * A CID font drawn with its embedded font file. Its CIDs are glyph indices,
 * through the CIDToGIDMap when there is one; glyph g is drawn as the
 * character {@link EmbeddedFontFile#GLYPH_BASE} + g of the file's glyph
 * typeface (glyphs past its range draw as glyph 0). The text comes from the
 * ToUnicode CMap.
 */
public class EmbeddedFontWrapper extends CompositeFont2 {

	private final EmbeddedFontFile file;

	public EmbeddedFontWrapper(EmbeddedFontFile file, float size, String name, FontDescriptor descriptor,
			FontEncoding encoding) {
		// The file caches its glyph typeface, so every size made by createFont shares one
		// Typeface.
		super(file.getGlyphTypeface(), size, name, encoding, descriptor);
		this.file = file;
	}

	/**
	 * @return the characters of the glyphs of the CIDs (the CIDToGIDMap
	 *         loaded as the char buffer)
	 */
	@Override
	public char[] mapChars(char[] cids) {
		char[] glyphs = new char[cids.length];
		for (int i = 0; i < cids.length; i++) {
			// Without a CIDToGIDMap the CID is the glyph index; a CID past the end of the map
			// gives glyph 0.
			int gid = charBuffer == null ? cids[i] : cids[i] < charBuffer.length() ? charBuffer.charAt(cids[i]) : 0;
			// Example: glyph 5 becomes U+E005, while glyph 7000 is not below GLYPH_CHARS (6400)
			// and becomes U+E000.
			glyphs[i] = (char) (EmbeddedFontFile.GLYPH_BASE + (gid < EmbeddedFontFile.GLYPH_CHARS ? gid : 0));
		}
		return glyphs;
	}

	@Override
	protected CompositeFont2 createFont(float size) {
		// The copy gets a null descriptor; file, name and encoding carry over.
		return new EmbeddedFontWrapper(file, size, getName(), null, getEncoding());
	}
}
