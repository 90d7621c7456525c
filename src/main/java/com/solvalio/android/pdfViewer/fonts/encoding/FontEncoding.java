package com.solvalio.android.pdfViewer.fonts.encoding;

/**
 * Maps the codes of a simple font to glyph names and characters.
 */
public class FontEncoding implements Cloneable {

	/**
	 * @return the encoding of the name, such as WinAnsiEncoding
	 */
	public static FontEncoding forName(String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the encoding of the name
	 */
	public static FontEncoding getEncoding(String name) {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Maps the code to the glyph.
	 */
	public void setMapping(int code, char glyph, String glyphName) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the codes of the text
	 */
	public byte[] encode(String text, boolean vertical) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the characters of the codes
	 */
	public char[] mapChars(char[] codes) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object clone() {
		throw new UnsupportedOperationException();
	}
}
