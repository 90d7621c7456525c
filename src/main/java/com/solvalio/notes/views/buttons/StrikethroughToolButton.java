/*
 * Toolbar button with the strike-through icon; it starts a MarkupDrawingTool with the subtype name
 * StrikeOut, spelled as the PDF subtype that the annotation test also round-trips.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.MarkupDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Strike-through.
 */
public class StrikethroughToolButton extends ToolbarButton {

	public StrikethroughToolButton(Context context) {
		super(context, R.drawable.strikethrough);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new MarkupDrawingTool(getContext(), "StrikeOut")); //$NON-NLS-1$
	}
}
