package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Ink.
 */
public class InkToolButton extends ToolbarButton {

	public InkToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
