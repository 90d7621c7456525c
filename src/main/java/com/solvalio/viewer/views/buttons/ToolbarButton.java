/*
 * An image button that is its own click listener and reaches the viewer by walking up its view
 * parents.
 */
package com.solvalio.viewer.views.buttons;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import com.solvalio.notes.viewer.NotesViewer;

/**
 * A button of a toolbar, showing its icon; a click runs {@link #onClick}.
 */
public abstract class ToolbarButton extends ImageButton implements View.OnClickListener {

	public ToolbarButton(Context context, int icon) {
		super(context);
		setImageResource(icon);
		setOnClickListener(this);
	}

	/**
	 * @return the viewer that holds the toolbar of this button
	 */
	protected NotesViewer getViewer() {
		ViewParent parent = getParent();
		// getViewer must only be called while the button sits under a NotesViewer, and the first
		// one found above it is returned.
		while (!(parent instanceof NotesViewer))
			parent = parent.getParent();
		return (NotesViewer) parent;
	}
}
