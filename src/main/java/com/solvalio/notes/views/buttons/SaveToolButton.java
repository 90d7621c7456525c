package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Save.
 */
public class SaveToolButton extends ToolbarButton {

	public SaveToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
