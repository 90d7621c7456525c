package com.solvalio.android.pdfViewer.text;

/**
 * Character spacing, word spacing and horizontal scaling of text.
 */
public class TextSpacing {

	private final double charSpacing;
	private final double wordSpacing;
	private final double horizontalScale;

	public TextSpacing(double charSpacing, double wordSpacing, double horizontalScale) {
		this.charSpacing = charSpacing;
		this.wordSpacing = wordSpacing;
		this.horizontalScale = horizontalScale;
	}

	public double getCharSpacing() {
		return charSpacing;
	}

	public double getWordSpacing() {
		return wordSpacing;
	}

	public double getHorizontalScale() {
		return horizontalScale;
	}
}
