package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Note.
 */
public class NoteToolButton extends ToolbarButton {

	public NoteToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
