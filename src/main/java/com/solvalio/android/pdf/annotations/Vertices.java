/*
 * Appends points to one polyline array of an ink annotation. Each point is converted from page
 * top-left coordinates to PDF user space using the owning annotation's flip offset.
 */
package com.solvalio.android.pdf.annotations;

import com.solvalio.android.pdf.annotations.impl.AnnotationBase;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfReal;

/**
 * The points of a polyline of an ink annotation: its array in /InkList.
 */
public class Vertices {

	private final PdfArray points;
	private final AnnotationBase owner;

	public Vertices(PdfArray points, AnnotationBase owner) {
		this.points = points;
		this.owner = owner;
	}

	/**
	 * Adds a point given in page top-left coordinates.
	 */
	public void addVertex(float x, float y) {
		points.add(new PdfReal(x));
		// y is flipped: with a flip offset of 800, a point at y 100 is stored as 700.
		points.add(new PdfReal(owner.getFlipOffset() - y));
	}
}
