package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Typewriter.
 */
public class TypewriterToolButton extends ToolbarButton {

	public TypewriterToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
