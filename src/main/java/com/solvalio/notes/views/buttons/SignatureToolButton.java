package com.solvalio.notes.views.buttons;

import android.content.Context;

import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Signature.
 */
public class SignatureToolButton extends ToolbarButton {

	public SignatureToolButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
