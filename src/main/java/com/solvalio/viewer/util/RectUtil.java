/*
 * Scaling (1, 2, 3, 4) by 2 gives (2, 4, 6, 8), written into the same RectF.
 */
package com.solvalio.viewer.util;

import android.graphics.RectF;

/**
 * Rectangle helpers of the viewer.
 */
public class RectUtil {

	/**
	 * Scales all four coordinates of the rectangle in place.
	 */
	public static void scale(RectF r, float scale) {
		r.set(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale);
	}
}
