/*
 * Draws regions under a transform, either from a sorted TreeSet together with bounds or from a
 * Vector in its given order.
 */
package com.solvalio.android.pdfViewer.render;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.TreeSet;
import java.util.Vector;

/**
 * Draws regions with a given transform.
 */
public interface RegionRenderer {
	public void drawRegions(TreeSet regions, RectF rcBounds, Matrix at);
	public void drawRegions(Vector regions, Matrix at);
}
