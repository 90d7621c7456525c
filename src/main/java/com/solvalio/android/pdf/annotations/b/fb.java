package com.solvalio.android.pdf.annotations.b;

import android.graphics.PointF;

import com.solvalio.android.pdf.annotations.Vertices;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

import java.util.Vector;

/**
 * Ink annotation: polylines drawn freehand.
 */
public class fb extends BaseAnnotation {

	public fb(float flipOffset) {
		throw new UnsupportedOperationException();
	}

	public fb(String contents, Vector<Vector<PointF>> paths) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Starts a new polyline.
	 */
	public Vertices addPolyline() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the rectangle to hold all points and the border.
	 */
	public void revalidateRectangle() {
		throw new UnsupportedOperationException();
	}
}
