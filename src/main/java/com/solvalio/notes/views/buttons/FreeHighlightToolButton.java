package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: FreeHighlight.
 */
public class FreeHighlightToolButton extends ToolbarButton {

	public FreeHighlightToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
