package com.solvalio.android.pdfProcess;

import android.graphics.Canvas;
import android.graphics.Picture;

/**
 * The drawing commands of a page, recorded as Android graphics.
 */
public interface IPicture {

	/**
	 * @return the recording, as large as the page's display size in points
	 */
	Picture getPicture();

	/**
	 * Draws the page into the canvas, the page's top left corner at the
	 * origin, one point a unit.
	 */
	void draw(Canvas canvas);
}
