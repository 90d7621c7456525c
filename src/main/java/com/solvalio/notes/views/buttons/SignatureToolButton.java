/*
 * Toolbar button with the signature icon; each click starts a new SignatureDrawingTool, whose
 * finished rectangle becomes a new signature field rather than an annotation.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.notes.views.annotcomps.drawingtools.SignatureDrawingTool;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Signature.
 */
public class SignatureToolButton extends ToolbarButton {

	public SignatureToolButton(Context context) {
		super(context, R.drawable.signature);
	}

	@Override
	public void onClick(View v) {
		getViewer().startDrawingTool(new SignatureDrawingTool(getContext()));
	}
}
