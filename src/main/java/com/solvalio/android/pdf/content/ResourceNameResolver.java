/*
 * A plain holder: the constructor stores the given Matrix and PointF as they are, in public fields
 * that callers may read or replace.
 */
package com.solvalio.android.pdf.content;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Result of the rotation factories of {@link com.solvalio.android.pdf.util.PageRotation}:
 * the transform and the size of the rotated area. A component of the size
 * is negative where the rotation turns that side backwards.
 */
public class ResourceNameResolver {

	public Matrix matrix;

	public PointF size;

	public ResourceNameResolver(Matrix matrix, PointF size) {
		this.matrix = matrix;
		this.size = size;
	}
}
