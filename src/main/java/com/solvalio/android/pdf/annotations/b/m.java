/*
 * Note annotation drawn as a fixed 20 by 20 icon. c moves the icon by building a rectangle and
 * passing it through b to setRectangle. d writes /Open as a bare true or false keyword.
 * buildAppearance draws a filled, outlined sheet with three ruled lines.
 */
package com.solvalio.android.pdf.annotations.b;

import android.graphics.Color;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.parser.ObjectParser;

/**
 * Note (text) annotation, shown as an icon of fixed size in its colour.
 */
public class m extends BaseAnnotation {

	/**
	 * Width and height of the icon
	 */
	private static final float ICON_SIZE = 20;

	public m(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * A new note at the top left of a page of the flip offset.
	 */
	public m(float flipOffset) {
		super("Text");
		this.flipOffset = flipOffset;
		dict.put("Name", new PdfName("Note"));
		// Places the icon at the top left, giving it the rectangle 0, 0, 20, 20.
		c(0, 0);
	}

	/**
	 * @return the width of the icon
	 */
	public float ac() {
		return ICON_SIZE;
	}

	/**
	 * @return the height of the icon
	 */
	public float cc() {
		return ICON_SIZE;
	}

	/**
	 * Sets the rectangle from its corners.
	 */
	public void b(float left, float top, float right, float bottom) {
		setRectangle(new RectF(left, top, right, bottom));
	}

	/**
	 * Moves the icon's top left corner to the point.
	 */
	public void c(float x, float y) {
		// Keeps the size fixed: moving to (50, 30) gives the rectangle 50, 30, 70, 50.
		b(x, y, x + ac(), y + cc());
	}

	/**
	 * Sets whether the note's popup is open.
	 */
	public void d(boolean open) {
		// Uses a keyword rather than a string, so the value is written as a bare true or false.
		dict.put("Open", new ObjectParser.Keyword(String.valueOf(open)));
	}

	/**
	 * Draws a sheet in the colour (white without one) with a border and three
	 * lines of text.
	 */
	@Override
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		RectF r = getPdfRect();
		float w = r.width(), h = r.height();
		// The fill is the annotation's colour, or white without one; 0 G makes the stroke black.
		color(content, hasBorderColor() ? getColor() : Color.WHITE, false);
		content.append("0 G 1 w\n");
		// Inset by half the 1 wide stroke, so the stroke stays inside the icon.
		op(content, "re", 0.5f, 0.5f, w - 1, h - 1);
		content.append("B\n");
		for (int i = 1; i <= 3; i++) {
			// Lines sit at a quarter, a half and three quarters of the height, and run from 20% to
			// 80% of the width.
			op(content, "m", w * 0.2f, h * i / 4);
			op(content, "l", w * 0.8f, h * i / 4);
		}
		content.append("S\n");
		return true;
	}
}
