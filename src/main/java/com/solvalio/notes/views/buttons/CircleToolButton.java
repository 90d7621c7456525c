/*
 * Toolbar button with the circle icon; each click starts a new CircleDrawingTool in the viewer
 * that holds the toolbar, so every use begins from a fresh tool object.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.CircleDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Circle.
 */
public class CircleToolButton extends ToolbarButton {

	public CircleToolButton(Context context) {
		super(context, R.drawable.circle);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new CircleDrawingTool(getContext()));
	}
}
