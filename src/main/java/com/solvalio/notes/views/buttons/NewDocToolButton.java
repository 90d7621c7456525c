package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: NewDoc.
 */
public class NewDocToolButton extends ToolbarButton {

	public NewDocToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
