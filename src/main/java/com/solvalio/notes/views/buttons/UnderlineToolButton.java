package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Underline.
 */
public class UnderlineToolButton extends ToolbarButton {

	public UnderlineToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
