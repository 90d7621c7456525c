/*
 * Toolbar button with the free text icon; each click starts a new FreeTextDrawingTool, whose box
 * is drawn first and then edited in the properties dialog.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.FreeTextDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Free text.
 */
public class FreetextToolButton extends ToolbarButton {

	public FreetextToolButton(Context context) {
		super(context, R.drawable.free_text);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new FreeTextDrawingTool(getContext()));
	}
}
