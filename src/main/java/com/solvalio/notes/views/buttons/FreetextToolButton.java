package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Freetext.
 */
public class FreetextToolButton extends ToolbarButton {

	public FreetextToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
