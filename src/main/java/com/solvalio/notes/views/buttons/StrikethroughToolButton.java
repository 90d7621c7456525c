package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Strikethrough.
 */
public class StrikethroughToolButton extends ToolbarButton {

	public StrikethroughToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
