package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Highlight.
 */
public class HighlightToolButton extends ToolbarButton {

	public HighlightToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
