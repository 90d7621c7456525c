/*
 * Toolbar button with the typewriter icon; each click starts a new TypewriterDrawingTool, the free
 * text tool variant that applies no border or fill settings.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.TypewriterDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Typewriter.
 */
public class TypewriterToolButton extends ToolbarButton {

	public TypewriterToolButton(Context context) {
		super(context, R.drawable.typewriter);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new TypewriterDrawingTool(getContext()));
	}
}
