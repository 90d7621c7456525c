package com.solvalio.android.pdf.annotations.b;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

/**
 * Line annotation.
 */
public class ib extends BaseAnnotation {

	public ib(String contents, float x1, float y1, float x2, float y2, String subject) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Moves the second end.
	 */
	public void e(float x, float y) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets whether the line endings are filled with the interior colour.
	 */
	public void e(boolean hasInteriorColor) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the ending at the first point.
	 */
	public void f(int ending) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the ending at the second point.
	 */
	public void g(int ending) {
		throw new UnsupportedOperationException();
	}

	public float getX1() {
		throw new UnsupportedOperationException();
	}

	public float getY1() {
		throw new UnsupportedOperationException();
	}

	public float getX2() {
		throw new UnsupportedOperationException();
	}

	public float getY2() {
		throw new UnsupportedOperationException();
	}

	public void setX2(float x) {
		throw new UnsupportedOperationException();
	}

	public void setY2(float y) {
		throw new UnsupportedOperationException();
	}

	public void setInternalColor(int color) {
		throw new UnsupportedOperationException();
	}
}
