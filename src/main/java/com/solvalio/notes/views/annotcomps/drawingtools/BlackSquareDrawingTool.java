package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.RectF;

/**
 * A tool that selects an area of a page with a drawn square.
 */
public abstract class BlackSquareDrawingTool extends AnnotDrawingTool {

	public BlackSquareDrawingTool(Context context) {
		super(context);
	}

	/**
	 * Receives the selected area, in page coordinates.
	 */
	protected abstract void drawingFinished(RectF bounds);
}
