/*
 * Toolbar button with the underline icon; it starts a MarkupDrawingTool with the Underline
 * subtype, one of the three subtype names the markup test round-trips.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.MarkupDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Underline.
 */
public class UnderlineToolButton extends ToolbarButton {

	public UnderlineToolButton(Context context) {
		super(context, R.drawable.underline);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new MarkupDrawingTool(getContext(), "Underline")); //$NON-NLS-1$
	}
}
