/*
 * Toolbar button with the free highlight icon; each click hands the viewer a newly made
 * FreeHighlightDrawingTool, so every use begins from a fresh tool object.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.FreeHighlightDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Free highlight.
 */
public class FreeHighlightToolButton extends ToolbarButton {

	public FreeHighlightToolButton(Context context) {
		super(context, R.drawable.free_highlight);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new FreeHighlightDrawingTool(getContext()));
	}
}
