/*
 * Renders content straight onto the given canvas without passing a transform, so the canvas's own
 * current matrix places user space.
 */
package com.solvalio.android.pdf.render;

import android.graphics.Canvas;

import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

/**
 * Draws content to a canvas, in the canvas's current space.
 */
public class CanvasRenderer extends ContentRenderer {

	public CanvasRenderer(PageResources resources, LayerContext lc, Canvas canvas) {
		super(resources, lc, canvas, null);
	}
}
