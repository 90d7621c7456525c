package com.solvalio.viewer.views.annotcomps;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.notes.viewer.NotesViewer;
import com.solvalio.viewer.views.PDFPageView;

/**
 * A view over an annotation of a page, which receives the touches on it.
 */
public abstract class AnnotComponent extends View {

	/**
	 * Margin around the annotation, in pixels
	 */
	protected int BUFFER;

	protected BaseAnnotation m_Annot;

	protected PDFPageView m_PageView;

	public AnnotComponent(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	public AnnotComponent(BaseAnnotation annot, PDFPageView pageView) {
		super(pageView.getContext());
		throw new UnsupportedOperationException();
	}

	public NotesViewer getViewer() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the component's bounds in its parent
	 */
	public Rect getBounds() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return where the component is placed on the screen
	 */
	public RectF getScreenLocation() {
		throw new UnsupportedOperationException();
	}

	public void pressed(MotionEvent ev) {
		throw new UnsupportedOperationException();
	}

	public void dragged(MotionEvent ev) {
		throw new UnsupportedOperationException();
	}

	public void released(MotionEvent ev) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the component from its page.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
