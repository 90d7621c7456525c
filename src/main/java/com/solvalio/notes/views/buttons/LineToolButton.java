package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Line.
 */
public class LineToolButton extends ToolbarButton {

	public LineToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
