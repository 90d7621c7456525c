/*
 * Base of the tools that draw one new annotation on a page; each tool is itself a movable
 * component placed on the page view while it draws. The viewer calls start on the first touch,
 * which adds the tool to that page and has the subclass create the annotation. Later touches
 * arrive as they do at any component, and a subclass calls finishDrawing. That adds the annotation
 * to the page and removes the tool, then either starts a sticky replacement or clears the tool and
 * selects the result.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;
import com.solvalio.viewer.views.PDFPageView;

/**
 * A tool that draws a new annotation on a page. The viewer holds the active
 * tool; the first touch on a page starts it there, and the rest of the touches
 * reach it as they reach a component.
 */
public abstract class AnnotDrawingTool extends AnnotComponentMovable {

	/**
	 * Settings that subclasses copy into new annotations. The base setters ignore their arguments,
	 * so these fields keep their default values unless a subclass writes them.
	 */
	protected float initBorderWidth;
	protected int initBorderColor;
	protected boolean initHasBorderColor;
	protected int initFillColor;
	protected boolean initHasFillColor;
	protected int initAlpha;

	public AnnotDrawingTool(Context context) {
		super(context);
	}

	/**
	 * Starts the tool over again if its settings make it sticky.
	 * 
	 * @return true if a new tool was started
	 */
	protected abstract boolean checkSticky();

	/**
	 * Creates the annotation at the first touch.
	 * 
	 * @param location
	 *            the touch, in the pixels of the page's view
	 */
	protected abstract Annotation initAnnot(PointF location);

	/**
	 * @return an annotation showing the tool's current settings, null for
	 *         none
	 */
	public Annotation getPreviewAnnot() {
		return null;
	}

	/*
	 * The settings of the annotations to come: a tool without the setting
	 * ignores it.
	 */

	public void setInitAlpha(int alpha) {
	}

	public void setInitBorderColor(int color) {
	}

	public void setInitBorderWidth(float width) {
	}

	public void setInitFillColor(int color) {
	}

	public void setInitHasBorderColor(boolean hasBorder) {
	}

	public void setInitHasFillColor(boolean hasFill) {
	}

	public boolean supportsFillColor() {
		return false;
	}

	/**
	 * Puts the tool on the page touched first and creates its annotation at
	 * the touch.
	 */
	public void start(PDFPageView pageView, MotionEvent ev) {
		// The page view and the view parent are both set before initAnnot runs, so a subclass can
		// already use the page view while it builds the annotation.
		m_PageView = pageView;
		pageView.addView(this);
		// The annotation initAnnot returns must be a BaseAnnotation, or the cast throws.
		m_Annot = (BaseAnnotation) initAnnot(new PointF(ev.getX(), ev.getY()));
	}

	/**
	 * Adds the drawn annotation to the page and takes the tool off it. A
	 * sticky tool has started a new one; otherwise the tool is cleared and the
	 * new annotation selected.
	 */
	protected void finishDrawing() {
		// The annotation joins the page before the tool leaves it. getParent is non-null here only
		// because start added the tool.
		m_PageView.addAnnot(m_Annot);
		((ViewGroup) getParent()).removeView(this);
		// checkSticky runs after the tool is off its page, so a sticky replacement has no parent
		// and is placed by the next first touch.
		if (!checkSticky()) {
			// The tool is cleared before selecting; if it stayed active, the next press would go
			// to it instead of to the selection.
			getViewer().clearDrawingTool();
			getViewer().selectAnnotation(m_Annot, m_PageView.getPage().getPageIndex());
		}
	}

	/**
	 * A tap that is no double tap; nothing happens by default.
	 */
	public void singleTap(MotionEvent ev) {
	}

	/**
	 * A double tap; nothing happens by default.
	 */
	public void doubleTap(MotionEvent ev) {
	}
}
