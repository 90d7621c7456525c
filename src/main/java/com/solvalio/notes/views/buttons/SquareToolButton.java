/*
 * Toolbar button with the square icon; each click starts a new SquareDrawingTool, which takes its
 * border, fill and alpha from SquareAnnotSettings.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.SquareDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Square.
 */
public class SquareToolButton extends ToolbarButton {

	public SquareToolButton(Context context) {
		super(context, R.drawable.square);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new SquareDrawingTool(getContext()));
	}
}
