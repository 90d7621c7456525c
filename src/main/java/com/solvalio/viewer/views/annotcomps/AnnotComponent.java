/*
 * Pairs one annotation with the page view it sits on and gives PDFPageView what it needs:
 * getScreenLocation for layout, and the dragged and released calls for a touch routed to it. The
 * position comes from the annotation's rectangle, so changing that rectangle and laying out the
 * page again moves the component.
 */
package com.solvalio.viewer.views.annotcomps;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.notes.viewer.NotesViewer;
import com.solvalio.viewer.b.f;
import com.solvalio.viewer.views.PDFPageView;

/**
 * A view over an annotation of a page, which receives the touches on it. The
 * page's view places it and passes it the touches in its own pixels.
 */
public abstract class AnnotComponent extends View {

	/**
	 * Margin around the annotation, in pixels
	 */
	protected int BUFFER = 10;

	protected BaseAnnotation m_Annot;

	protected PDFPageView m_PageView;

	/**
	 * A component whose annotation and page are set later, as a drawing
	 * tool's are.
	 */
	public AnnotComponent(Context context) {
		super(context);
	}

	public AnnotComponent(BaseAnnotation annot, PDFPageView pageView) {
		super(pageView.getContext());
		m_Annot = annot;
		m_PageView = pageView;
	}

	public BaseAnnotation getAnnot() {
		return m_Annot;
	}

	public NotesViewer getViewer() {
		return m_PageView.getViewer();
	}

	/**
	 * @return the component's own bounds, (0, 0, width, height)
	 */
	public Rect getBounds() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * @return where the component is placed in its page's view: the
	 *         annotation's rectangle with the margin
	 */
	public RectF getScreenLocation() {
		// The rectangle is copied so that placing the component leaves the annotation unchanged.
		// With the default margin of 10, the component is 20 pixels wider and taller than the
		// scaled rectangle.
		RectF location = new RectF(m_Annot.getRectangle());
		f.b(location, m_PageView.getPage(), getViewer(), BUFFER);
		return location;
	}

	/**
	 * A touch begins on the component; nothing happens by default.
	 */
	public void pressed(MotionEvent ev) {
	}

	/**
	 * The page view calls this for each move of a touch that this component took.
	 */
	public abstract void dragged(MotionEvent ev);

	/**
	 * The touch ends; nothing happens by default.
	 */
	public void released(MotionEvent ev) {
	}

	/**
	 * Removes the component from its page.
	 */
	public void remove() {
		((ViewGroup) getParent()).removeView(this);
	}
}
