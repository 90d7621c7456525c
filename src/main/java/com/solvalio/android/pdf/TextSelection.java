package com.solvalio.android.pdf;

import android.graphics.PointF;

import java.util.Vector;

/**
 * Text selected on a page.
 */
public interface TextSelection {

	/**
	 * @return the selected text
	 */
	String getText();

	/**
	 * @return the quadrilaterals that cover the selected text
	 */
	Vector<PointF[]> getQuadrilaterals();
}
