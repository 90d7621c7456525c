package com.solvalio.viewer.views;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The viewer's toolbar, with its zoom buttons.
 */
public class Toolbar extends LinearLayout {

	protected ImageButton ibZoomIn;

	protected ImageButton ibZoomOut;

	public Toolbar(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	/**
	 * Creates the buttons.
	 */
	protected void initViews(Context context) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds the buttons to the toolbar.
	 */
	protected void addViews() {
		throw new UnsupportedOperationException();
	}

	public ImageButton getIbZoomIn() {
		return ibZoomIn;
	}

	public ImageButton getIbZoomOut() {
		return ibZoomOut;
	}
}
