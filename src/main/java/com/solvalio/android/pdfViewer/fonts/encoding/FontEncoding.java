/*
 * Converts the one-byte codes of simple fonts to characters and back, with a table of 256
 * characters or, for the identity encoding, none at all. getEncoding hands out shared instances;
 * setMapping applies Differences with their glyph names, and clone gives an independent copy to
 * apply them to. mapChars turns codes into characters for drawing, and encode searches the table
 * in reverse.
 */
package com.solvalio.android.pdfViewer.fonts.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Maps the codes of a simple font to glyph names and characters.
 */
public class FontEncoding implements Cloneable {

	/**
	 * The codes of CID fonts, which pass through unchanged.
	 */
	private static final FontEncoding IDENTITY = new FontEncoding("identity");

	/**
	 * The encoding of symbolic TrueType fonts such as Wingdings: code c is
	 * the character U+F000 + c of their (3,0) cmap.
	 */
	private static final FontEncoding WINDOWS_SYMBOL = new FontEncoding("WindowsSymbol", 0xF000, 0, "");

	private String name;

	/**
	 * The character of each code, null when the codes pass through.
	 */
	private char[] chars;

	/**
	 * The glyph names that Differences gave, null until one is given.
	 */
	private String[] glyphNames;

	/**
	 * An encoding whose codes from first on map to the characters of the
	 * table (a NUL leaves a code unmapped); unmapped codes map to offset plus
	 * the code.
	 */
	protected FontEncoding(String name, int offset, int first, String table) {
		// Example: WindowsSymbol uses offset 0xF000 and an empty table, so code 0x41 becomes
		// U+F041; otherwise the i-th character of the table lands on code first + i.
		this.name = name;
		chars = new char[256];
		for (int i = 0; i < 256; i++)
			chars[i] = (char) (offset + i);
		for (int i = 0; i < table.length(); i++)
			if (table.charAt(i) != 0)
				chars[first + i] = table.charAt(i);
	}

	/**
	 * An encoding whose codes pass through.
	 */
	private FontEncoding(String name) {
		this.name = name;
	}

	/**
	 * @return the encoding of the name, such as WinAnsiEncoding, null if it
	 *         is unknown
	 */
	public static FontEncoding getEncoding(String name) {
		// The returned objects are shared, so Differences applied through setMapping without
		// cloning first reach every font that asks for the same name.
		if ("StandardEncoding".equals(name))
			return LatinEncoding.getInstance();
		if ("WinAnsiEncoding".equals(name))
			return LatinEncoding.WIN_ANSI;
		if ("MacRomanEncoding".equals(name))
			return LatinEncoding.MAC_ROMAN;
		if ("Symbol".equals(name))
			return SymbolEncoding.getInstance();
		if ("ZapfDingbats".equals(name))
			return ZapfDingbatsEncoding.getInstance();
		if ("identity".equals(name))
			return IDENTITY;
		if ("WindowsSymbol".equals(name) || "Wingdings".equals(name))
			return WINDOWS_SYMBOL;
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Maps the code to the glyph.
	 */
	public void setMapping(int code, char glyph, String glyphName) {
		// Only encodings built with a table have chars; the glyph name array is created on the
		// first call.
		chars[code] = glyph;
		if (glyphNames == null)
			glyphNames = new String[256];
		glyphNames[code] = glyphName;
	}

	/**
	 * @return the glyph name that Differences gave the code, null if none
	 */
	public String getGlyphName(int code) {
		return glyphNames == null ? null : glyphNames[code];
	}

	/**
	 * Passing codes are written as two bytes each (big-endian); other
	 * encodings write one byte per character, '?' for a character they lack.
	 * 
	 * @param vertical
	 *            unused: the codes are the same in both writing modes
	 * @return the codes of the text
	 */
	public byte[] encode(String text, boolean vertical) {
		// Example: for identity, the text A becomes the bytes 0x00 0x41.
		if (chars == null)
			return text.getBytes(StandardCharsets.UTF_16BE);
		byte[] codes = new byte[text.length()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = '?';
			// The search runs from code 0, so when two codes map to the same character the lower
			// code is written.
			for (int code = 0; code < 256; code++) {
				if (chars[code] == text.charAt(i)) {
					codes[i] = (byte) code;
					break;
				}
			}
		}
		return codes;
	}

	/**
	 * Codes above 255 pass through.
	 * 
	 * @return the characters of the codes
	 */
	public char[] mapChars(char[] codes) {
		// The identity encoding returns the same array, not a copy.
		if (chars == null)
			return codes;
		char[] mapped = new char[codes.length];
		for (int i = 0; i < codes.length; i++)
			mapped[i] = codes[i] < 256 ? chars[codes[i]] : codes[i];
		return mapped;
	}

	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the arrays are cloned to keep setMapping on
			// the copy from reaching the original.
			FontEncoding copy = (FontEncoding) super.clone();
			if (chars != null)
				copy.chars = chars.clone();
			if (glyphNames != null)
				copy.glyphNames = glyphNames.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
