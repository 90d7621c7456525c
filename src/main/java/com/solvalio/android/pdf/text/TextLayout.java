package com.solvalio.android.pdf.text;

import java.util.Vector;

/**
 * The layout of a string drawn in a font: its text, width, the offsets of
 * its characters and its ascent and descent, in units of the font size.
 */
public class TextLayout {

	public TextLayout(String text, float width, Vector<Double> offsets, float ascent, float descent, float spaceWidth) {
		throw new UnsupportedOperationException();
	}

	public TextLayout(String text, float width, Vector<Double> offsets, float ascent, float descent, float spaceWidth,
			boolean vertical) {
		throw new UnsupportedOperationException();
	}
}
