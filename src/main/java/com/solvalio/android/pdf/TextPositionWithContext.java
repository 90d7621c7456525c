/*
 * Adds to TextPosition the text before and after the found text. Both strings are stored as given
 * and are only read back.
 */
package com.solvalio.android.pdf;

import android.graphics.PointF;

import java.util.Vector;

/**
 * Text found on a page, with the text that comes before and after it.
 */
public class TextPositionWithContext extends TextPosition {

	private final String before;
	private final String after;

	/**
	 * Passes the page, text and quadrilaterals up to TextPosition.
	 */
	public TextPositionWithContext(int pageIndex, String text, Vector<PointF[]> quadrilaterals, String before, String after) {
		super(pageIndex, text, quadrilaterals);
		this.before = before;
		this.after = after;
	}

	public String getTextBefore() {
		return before;
	}

	public String getTextAfter() {
		return after;
	}
}
