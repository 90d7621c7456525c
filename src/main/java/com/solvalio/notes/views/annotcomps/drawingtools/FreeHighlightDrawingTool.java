/*
 * Draws freehand highlights as ink strokes, taking width, colour and opacity from the free
 * highlight settings, and starts a new tool of its kind when those settings make it sticky.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;

import com.solvalio.notes.settings.FreeHighlightAnnotSettings;

/**
 * Highlights by hand: ink strokes in the free highlight settings.
 */
public class FreeHighlightDrawingTool extends InkDrawingTool {

	public FreeHighlightDrawingTool(Context context) {
		super(context);
	}

	@Override
	protected boolean checkSticky() {
		if (FreeHighlightAnnotSettings.IS_TOOL_STICKY) {
			getViewer().startDrawingTool(new FreeHighlightDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	protected void initProps() {
		// Only the border and alpha settings are copied; initFillColor and initHasFillColor are
		// not set here.
		initBorderWidth = FreeHighlightAnnotSettings.BORDER_WIDTH;
		initBorderColor = FreeHighlightAnnotSettings.BORDER_COLOR;
		initHasBorderColor = FreeHighlightAnnotSettings.HAS_BORDER_COLOR;
		initAlpha = FreeHighlightAnnotSettings.ALPHA;
	}
}
