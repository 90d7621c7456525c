package com.solvalio.notes.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;
import com.solvalio.notes.views.annotcomps.drawingtools.AnnotDrawingTool;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;

/**
 * Shows the pages of a document with the annotation toolbar, and runs the
 * drawing tools.
 */
public class NotesViewer extends FrameLayout {

	public NotesViewer(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	public Activity getActivity() {
		throw new UnsupportedOperationException();
	}

	public float getCurrentScale() {
		throw new UnsupportedOperationException();
	}

	public void startDrawingTool(AnnotDrawingTool tool) {
		throw new UnsupportedOperationException();
	}

	public void clearDrawingTool() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Selects the annotation on the page.
	 * 
	 * @return the component that shows the selection
	 */
	public AnnotComponent selectAnnotation(Annotation annot, int pageIndex) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the dialog of the annotation's properties
	 */
	public Dialog initAnnotPropsDialog(AnnotComponentMovable component, boolean isNew) {
		throw new UnsupportedOperationException();
	}
}
