/*
 * Holds one string's measured layout in font-size units, built by a font and read by
 * TextExtractor.showText, which scales it by the font size. All fields are set once and only read
 * afterwards. If offsets has one entry per character, it places them; otherwise the extractor
 * spreads the characters evenly over the width.
 */
package com.solvalio.android.pdf.text;

import java.util.Vector;

/**
 * The layout of a string drawn in a font: its text, width, the offsets of
 * its characters and its ascent and descent, in units of the font size.
 */
public class TextLayout {

	private final String text;
	private final float width;
	private final Vector<Double> offsets;
	private final float ascent;
	private final float descent;
	/**
	 * The width of a space in font sizes, from which TextChunk decides where gaps between runs
	 * become word spaces.
	 */
	private final float spaceWidth;
	private final boolean vertical;

	public TextLayout(String text, float width, Vector<Double> offsets, float ascent, float descent, float spaceWidth) {
		// Without the flag, the layout is horizontal.
		this(text, width, offsets, ascent, descent, spaceWidth, false);
	}

	/**
	 * @param offsets
	 *            the start of each glyph along the line of text
	 * @param vertical
	 *            whether the glyphs advance down, in vertical writing mode
	 */
	public TextLayout(String text, float width, Vector<Double> offsets, float ascent, float descent, float spaceWidth,
			boolean vertical) {
		this.text = text;
		this.width = width;
		this.offsets = offsets;
		this.ascent = ascent;
		this.descent = descent;
		this.spaceWidth = spaceWidth;
		this.vertical = vertical;
	}

	public String getText() {
		return text;
	}

	public float getWidth() {
		return width;
	}

	public Vector<Double> getOffsets() {
		return offsets;
	}

	public float getAscent() {
		return ascent;
	}

	public float getDescent() {
		return descent;
	}

	public float getSpaceWidth() {
		return spaceWidth;
	}

	public boolean isVertical() {
		return vertical;
	}
}
