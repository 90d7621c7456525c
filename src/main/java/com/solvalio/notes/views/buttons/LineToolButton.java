/*
 * Toolbar button with the line icon; each click gives a newly made LineDrawingTool to the viewer,
 * which ToolbarButton.getViewer finds through the view parents.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.LineDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Line.
 */
public class LineToolButton extends ToolbarButton {

	public LineToolButton(Context context) {
		super(context, R.drawable.line);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new LineDrawingTool(getContext()));
	}
}
