/*
 * Immutable record of one piece of text found on a page: the page index, the text itself and the
 * quadrilaterals covering it.
 */
package com.solvalio.android.pdf;

import android.graphics.PointF;

import java.util.Vector;

/**
 * A piece of text found on a page: its text and the quadrilaterals that
 * cover it, four corners each in page coordinates.
 */
public class TextPosition {

	private final int pageIndex;
	private final String text;
	/**
	 * Stored as the constructor receives it, without a copy, so later changes to the caller's
	 * vector show through getQuadrilaterals.
	 */
	private final Vector<PointF[]> quadrilaterals;

	public TextPosition(int pageIndex, String text, Vector<PointF[]> quadrilaterals) {
		this.pageIndex = pageIndex;
		this.text = text;
		this.quadrilaterals = quadrilaterals;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public String getText() {
		return text;
	}

	public Vector<PointF[]> getQuadrilaterals() {
		return quadrilaterals;
	}
}
