/*
 * Toolbar button with the ink icon; each click gives the viewer a newly made InkDrawingTool, so
 * every use starts from a fresh tool object.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.InkDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Ink.
 */
public class InkToolButton extends ToolbarButton {

	public InkToolButton(Context context) {
		super(context, R.drawable.ink);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new InkDrawingTool(getContext()));
	}
}
