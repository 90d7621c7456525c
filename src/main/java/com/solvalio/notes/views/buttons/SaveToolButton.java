/*
 * Toolbar button with the save icon; a click calls save on the viewer found above the button in
 * the view hierarchy.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: Save.
 */
public class SaveToolButton extends ToolbarButton {

	public SaveToolButton(Context context) {
		super(context, R.drawable.save);
	}

	@Override
	public void onClick(View v) {
		getViewer().save();
	}
}
