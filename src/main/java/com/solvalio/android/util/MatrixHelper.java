/*
 * Turns a PDF transform into the nine row-major values of Android's Matrix. Since x' = a·x + c·y +
 * e, the first row is a c e and the second is b d f.
 */
package com.solvalio.android.util;

/**
 * Converts PDF transforms to Android matrix values.
 */
public class MatrixHelper {

	/**
	 * @return the values for Matrix.setValues of the PDF transform [a b c d e f]
	 */
	public static float[] affineValues(float a, float b, float c, float d, float e, float f) {
		return new float[] { a, c, e, b, d, f, 0, 0, 1 };
	}
}
