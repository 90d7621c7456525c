package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.Annotation;

/**
 * Base for box-shaped tools: the press sets one corner, dragging spans a rectangle to the finger,
 * and release finishes.
 */
public abstract class ShapeDrawingTool extends AnnotDrawingTool {

	public ShapeDrawingTool(Context context) {
		super(context);
	}

	@Override
	public void dragged(MotionEvent ev) {
		// Build the screen rectangle between the start point and the current touch point
		float left = Math.min(m_StartX, ev.getX());
		float top = Math.min(m_StartY, ev.getY());
		float right = left + Math.abs(ev.getX() - m_StartX);
		float bottom = top + Math.abs(ev.getY() - m_StartY);
		
		RectF bounds = new RectF(left, top, right, bottom);
		bounds = convScreenToPdf(bounds);

		//Constrain the bounds rectangle to the drawable region
		constrainRect(bounds);
		m_Annot.setRectangle(bounds);

		requestLayout();
		postInvalidate();
	}
	
	/**
	 * Gives a rectangle with neither width nor height a default size.
	 */
	protected void ensureMinimum() {
		RectF r = m_Annot.getRectangle();
		float left = r.left;
		float top = r.top;
		float right = r.right;
		float bottom = r.bottom;
		
		// Only a zero-by-zero rectangle from a plain tap is enlarged. A rectangle with just one
		// zero side keeps its size.
		if (left == right && top == bottom) {
			m_Annot.setRectangle(new RectF(left, top, left + 30, top + 30));
		}
	}

	@Override
	protected Annotation initAnnot(PointF location) {
		initAnnotProps();

		float x = location.x;
		float y = location.y;
		
		// Negative screen coordinates are raised to 0 before conversion, and the clamped point
		// becomes the drag start.
		x = Math.max(0.0f, x);
		y = Math.max(0.0f, y);
		RectF bounds = new RectF(x, y, x, y);
		bounds = convScreenToPdf(bounds);
		
		m_Annot.setRectangle(bounds);

		m_StartX = x;
		m_StartY = y;

		return m_Annot;
	}

	protected abstract void initAnnotProps();

	/**
	 * A tap without a drag leaves a box of the default size.
	 */
	@Override
	protected void finishDrawing() {
		ensureMinimum();
		super.finishDrawing();
	}

	@Override
	public void released(MotionEvent ev) {
		// Finish the annotation when they finish dragging
		finishDrawing();
	}
}
