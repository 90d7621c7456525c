package com.solvalio.android.pdf.annotations.base;

import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.impl.AnnotationBase;

/**
 * An annotation whose properties can be edited.
 */
public class BaseAnnotation extends AnnotationBase {

	public void setBorderWidth(float width) {
		throw new UnsupportedOperationException();
	}

	public void setColor(int color) {
		throw new UnsupportedOperationException();
	}

	public void setAlpha(int alpha) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets whether the border is drawn in the annotation's colour.
	 */
	public void b(boolean hasBorderColor) {
		throw new UnsupportedOperationException();
	}

	public void setRectangle(RectF rect) {
		throw new UnsupportedOperationException();
	}

	public void setInvisible(boolean invisible) {
		throw new UnsupportedOperationException();
	}
}
