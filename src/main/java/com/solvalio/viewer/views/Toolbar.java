/*
 * A horizontal row of zoom buttons, built by running the overridable initViews and then addViews.
 * A subclass can add buttons by overriding both, and addViews relies on the buttons that initViews
 * created.
 */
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

	/**
	 * Creates the buttons, then adds them.
	 */
	public Toolbar(Context context) {
		super(context);
		// These run from the constructor, before a subclass's own field initializers, so overrides
		// must not depend on those fields.
		initViews(context);
		addViews();
	}

	/**
	 * Creates the buttons.
	 */
	protected void initViews(Context context) {
		ibZoomIn = new ImageButton(context);
		ibZoomIn.setImageResource(android.R.drawable.btn_plus);
		ibZoomOut = new ImageButton(context);
		ibZoomOut.setImageResource(android.R.drawable.btn_minus);
	}

	/**
	 * Adds the buttons to the toolbar.
	 */
	protected void addViews() {
		addView(ibZoomIn);
		addView(ibZoomOut);
	}

	public ImageButton getIbZoomIn() {
		return ibZoomIn;
	}

	public ImageButton getIbZoomOut() {
		return ibZoomOut;
	}
}
