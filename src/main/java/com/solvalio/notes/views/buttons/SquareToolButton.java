package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Square.
 */
public class SquareToolButton extends ToolbarButton {

	public SquareToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
