/*
 * Toolbar button with the highlight icon; it starts a MarkupDrawingTool with the Highlight
 * subtype, the same tool that the underline and strike-through buttons start with Underline and
 * StrikeOut.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.MarkupDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Highlight.
 */
public class HighlightToolButton extends ToolbarButton {

	public HighlightToolButton(Context context) {
		super(context, R.drawable.highlight);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new MarkupDrawingTool(getContext(), "Highlight")); //$NON-NLS-1$
	}
}
