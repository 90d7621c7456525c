package com.solvalio.android.pdf.annotations;

/**
 * The points of a polyline.
 */
public class Vertices {

	public void addVertex(float x, float y) {
		throw new UnsupportedOperationException();
	}
}
