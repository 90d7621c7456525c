/*
 * Lets the user drag out a rectangle on a page and, on release, hands it to a subclass through
 * drawingFinished. The tool spans its whole page. start fixes the first corner at the press,
 * dragged moves the opposite corner and redraws the outline, and getSquare orders the two corners
 * into a rectangle. released converts view pixels to display units at scale 1.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvalio.viewer.util.RectUtil;
import com.solvalio.viewer.views.PDFPageView;

/**
 * A tool that selects an area of a page with a drawn square: the press sets
 * one corner, the finger the other, and the release hands the area on.
 */
public abstract class BlackSquareDrawingTool extends AnnotDrawingTool {

	public BlackSquareDrawingTool(Context context) {
		super(context);
	}

	/**
	 * Receives the selected area, in the page's display coordinates at scale 1
	 * (those selectText takes; convRect makes page coordinates of them).
	 */
	protected abstract void drawingFinished(RectF bounds);

	@Override
	public void start(PDFPageView pageView, MotionEvent ev) {
		super.start(pageView, ev);
		m_LastX = m_StartX = ev.getX();
		m_LastY = m_StartY = ev.getY();
	}

	/**
	 * @return the square between the press and the finger, in the pixels of
	 *         the page's view
	 */
	private RectF getSquare() {
		// min and max order the corners, so dragging up or left still gives a proper rectangle:
		// press (50, 80) and finger (10, 20) give (10, 20, 50, 80).
		return new RectF(Math.min(m_StartX, m_LastX), Math.min(m_StartY, m_LastY), Math.max(m_StartX, m_LastX),
				Math.max(m_StartY, m_LastY));
	}

	/**
	 * The tool covers its whole page.
	 */
	@Override
	public RectF getScreenLocation() {
		return new RectF(0, 0, m_PageView.getWidth(), m_PageView.getHeight());
	}

	@Override
	public void dragged(MotionEvent ev) {
		m_LastX = ev.getX();
		m_LastY = ev.getY();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// A new default Paint strokes a thin black outline.
		canvas.drawRect(getSquare(), paint);
	}

	@Override
	public void released(MotionEvent ev) {
		RectF bounds = getSquare();
		// Dividing by the viewer's scale turns view pixels into display units: at scale 2, (10,
		// 20, 50, 80) becomes (5, 10, 25, 40).
		RectUtil.scale(bounds, 1 / getViewer().getCurrentScale());
		drawingFinished(bounds);
	}
}
