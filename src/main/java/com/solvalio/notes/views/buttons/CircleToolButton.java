package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Circle.
 */
public class CircleToolButton extends ToolbarButton {

	public CircleToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
