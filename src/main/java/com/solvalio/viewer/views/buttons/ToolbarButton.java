package com.solvalio.viewer.views.buttons;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A button of a toolbar.
 */
public class ToolbarButton extends ImageButton {

	public ToolbarButton(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}
}
