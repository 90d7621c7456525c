package com.solvalio.android.pdf.annotations.b;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

/**
 * Note (text) annotation, shown as an icon of fixed size.
 */
public class m extends BaseAnnotation {

	public m(float flipOffset) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the width of the icon
	 */
	public float ac() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the height of the icon
	 */
	public float cc() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the rectangle from its corners.
	 */
	public void b(float left, float top, float right, float bottom) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Moves the icon's top left corner to the point.
	 */
	public void c(float x, float y) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets whether the note's popup is open.
	 */
	public void d(boolean open) {
		throw new UnsupportedOperationException();
	}
}
