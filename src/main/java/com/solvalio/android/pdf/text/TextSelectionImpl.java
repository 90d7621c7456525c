/*
 * Joins selected positions into one selection: getText puts each position's text on its own line,
 * and getQuadrilaterals gathers all of their quadrilaterals in the same order.
 */
package com.solvalio.android.pdf.text;

import android.graphics.PointF;

import com.solvalio.android.pdf.TextPosition;
import com.solvalio.android.pdf.TextSelection;

import java.util.Vector;

/**
 * The text positions selected on a page.
 */
public class TextSelectionImpl implements TextSelection {

	/**
	 * The vector given is kept rather than copied, so later changes to it show in both results.
	 */
	private final Vector<TextPosition> positions;

	public TextSelectionImpl(Vector<TextPosition> positions) {
		this.positions = positions;
	}

	/**
	 * @return the texts of the positions, one line each
	 */
	@Override
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (TextPosition p : positions) {
			// The newline goes only between texts, so the result has no trailing newline.
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(p.getText());
		}
		return sb.toString();
	}

	@Override
	public Vector<PointF[]> getQuadrilaterals() {
		Vector<PointF[]> quads = new Vector<PointF[]>();
		for (TextPosition p : positions)
			quads.addAll(p.getQuadrilaterals());
		return quads;
	}
}
