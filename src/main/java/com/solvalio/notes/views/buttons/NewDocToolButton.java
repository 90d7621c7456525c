/*
 * Toolbar button with the new document icon; a click only calls newDocument on the viewer found
 * above the button and starts no drawing tool.
 */
package com.solvalio.notes.views.buttons;

import android.content.Context;
import android.view.View;

import com.solvalio.notes.R;
import com.solvalio.viewer.views.buttons.ToolbarButton;

/**
 * Toolbar button: New document.
 */
public class NewDocToolButton extends ToolbarButton {

	public NewDocToolButton(Context context) {
		super(context, R.drawable.new_doc);
	}

	@Override
	public void onClick(View v) {
		getViewer().newDocument();
	}
}
