/*
 * Toolbar button with the note icon; each click gives the viewer a newly made NoteDrawingTool, so
 * every use starts from a fresh tool object.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.NoteDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Note.
 */
public class NoteToolButton extends ToolbarButton {

	public NoteToolButton(Context context) {
		super(context, R.drawable.note);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new NoteDrawingTool(getContext()));
	}
}
