/*
 * Lets the user drag an annotation around its page. On press, the touch point is converted to page
 * coordinates and stored as both the start and last position. Each drag converts the new point and
 * takes its difference from the last one. That delta is clamped so the annotation rectangle stays
 * inside the page rectangle, and the rectangle is shifted by it. The selection overlay is drawn
 * over the annotation picture, darker while pressed. Building the component from an annotation
 * hides the page's own drawing of that annotation.
 */
package com.solvalio.notes.views.annotcomps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.viewer.util.RectUtil;
import com.solvalio.viewer.views.PDFPageView;

public class AnnotComponentMovable extends AnnotComponentHideable {

	protected float m_StartX = 0;
	protected float m_StartY = 0;
	protected float m_LastX = 0;
	protected float m_LastY = 0;
	protected int cornerColor = Color.argb(155, 160, 160, 160);
	protected int sideColor = Color.argb(155, 220, 220, 220);
	protected int selectedColor = Color.argb(155, 0, 0, 0);
	protected boolean m_Pressed = false;
	/**
	 * Page bounds in page units, built on first use and then reused, so later changes to the
	 * page's display position or crop box are not seen.
	 */
	private RectF cachedPageRect = null;

	public AnnotComponentMovable(Context context) {
		super(context);
	}

	public AnnotComponentMovable(Annotation annot, View pageView) {
		super((BaseAnnotation) annot, (PDFPageView) pageView);
		// Hides the page's drawing of the annotation at once, so only this component's copy is
		// visible while it exists.
		hideAnnot();
		BUFFER = 2;
	}

	/**
	 * Only the left edge is guarded. For example, with page left 0, rect left 5 and dx -8, the
	 * method returns -5 and the edge stops at 0. Rightward moves pass unchanged.
	 */
	protected float constrainDeltaXLeft(float dx) {

		RectF pageRect = getPageRect();
		RectF rect = new RectF(m_Annot.getRectangle());
		if (rect.left + dx < pageRect.left) {
			return pageRect.left - rect.left;
		}

		return dx;
	}

	/**
	 * For a whole-rectangle move both edges are checked, right first. For example, with page
	 * 0..100, rect 90..98 and dx 5, the method returns 2.
	 */
	protected float constrainDeltaXMiddle(float dx) {

		RectF pageRect = getPageRect();
		RectF rect = new RectF(m_Annot.getRectangle());
		if (rect.right + dx > pageRect.right) {
			return pageRect.right - rect.right;
		} else if (rect.left + dx < pageRect.left) {
			return pageRect.left - rect.left;
		} else {
			return dx;
		}

	}

	protected float constrainDeltaXRight(float dx) {

		RectF pageRect = getPageRect();
		RectF rect = new RectF(m_Annot.getRectangle());
		if (rect.right + dx > pageRect.right) {
			return pageRect.right - rect.right;
		}

		return dx;
	}

	protected float constrainDeltaYBottom(float dy) {

		RectF pageRect = getPageRect();
		RectF rect = new RectF(m_Annot.getRectangle());
		if (rect.bottom + dy > pageRect.bottom) {
			return pageRect.bottom - rect.bottom;
		}

		return dy;
	}

	/**
	 * Vertical twin of constrainDeltaXMiddle, checking the top edge first. Top is compared against
	 * the page's lower y bound.
	 */
	protected float constrainDeltaYMiddle(float dy) {

		RectF pageRect = getPageRect();
		RectF rect = new RectF(m_Annot.getRectangle());
		if (rect.top + dy < pageRect.top) {
			return pageRect.top - rect.top;
		} else if (rect.bottom + dy > pageRect.bottom) {
			return pageRect.bottom - rect.bottom;
		} else {
			return dy;
		}
	}

	protected float constrainDeltaYTop(float dy) {

		RectF pageRect = getPageRect();
		RectF rect = new RectF(m_Annot.getRectangle());
		if (rect.top + dy < pageRect.top) {
			return pageRect.top - rect.top;
		}

		return dy;
	}

	/**
	 * Each edge is clamped on its own, in place. A rectangle lying wholly outside the page can end
	 * with left > right or top > bottom.
	 */
	protected void constrainRect(RectF rect) {
		float left = rect.left;
		float top = rect.top;
		float right = rect.right;
		float bottom = rect.bottom;

		RectF pageRect = getPageRect();
		if (left < pageRect.left) {
			left = pageRect.left;
		}
		if (top < pageRect.top) {
			top = pageRect.top;
		}
		if (right > pageRect.right) {
			right = pageRect.right;
		}
		if (bottom > pageRect.bottom) {
			bottom = pageRect.bottom;
		}

		rect.set(left, top, right, bottom);
	}

	protected float constrainX(float x) {
		RectF pageRect = getPageRect();
		if (x > pageRect.right) {
			x = pageRect.right;
		} else if (x < pageRect.left) {
			x = pageRect.left;
		}

		return x;
	}

	protected float constrainY(float y) {
		RectF pageRect = getPageRect();
		if (y > pageRect.bottom) {
			y = pageRect.bottom;
		} else if (y < pageRect.top) {
			y = pageRect.top;
		}

		return y;
	}

	/**
	 * The zoom is divided out first, then the page maps the point. For example, at scale 2 a touch
	 * at (100, 40) becomes (50, 20) before convPoint.
	 */
	protected PointF convScreenToPdf(float x, float y) {
		float scale = 1 / getViewer().getCurrentScale();
		return m_PageView.getPage().convPoint(x * scale, y * scale);
	}

	protected PointF convScreenToPdf(PointF screenPoint) {
		return convScreenToPdf(screenPoint.x, screenPoint.y);
	}

	/**
	 * Uses the same unscale-then-map order as the point overloads, applied to a rectangle.
	 */
	protected RectF convScreenToPdf(RectF r) {
		float scale = 1 / getViewer().getCurrentScale();
		RectUtil.scale(r, scale);
		return m_PageView.getPage().convRect(r);
	}

	/**
	 * The rectangle moves by a delta in page units. Layout and a repaint are then requested so the
	 * view reflects the new rectangle.
	 */
	protected synchronized void delta(float dx, float dy) {

		RectF rect = new RectF(m_Annot.getRectangle());
		rect.set(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy);
		m_Annot.setRectangle(rect);

		requestLayout();
		postInvalidate();
	}

	@Override
	public synchronized void dragged(MotionEvent motionEvent) {

		// The delta is taken from the last drag point, not the press point. m_LastX and m_LastY
		// advance to the unclamped point, so movement lost at a page edge is not made up later.
		PointF pdfPoint = convScreenToPdf(motionEvent.getX(), motionEvent.getY());
		float dx = pdfPoint.x - m_LastX;
		float dy = pdfPoint.y - m_LastY;

		dx = constrainDeltaXMiddle(dx);
		dy = constrainDeltaYMiddle(dy);

		m_LastX = pdfPoint.x;
		m_LastY = pdfPoint.y;

		delta(dx, dy);
	}

	protected void drawSelection(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(m_Pressed ? selectedColor : cornerColor);
		canvas.drawRect(getBounds(), paint);
	}

	protected RectF getPageRect() {
		if (cachedPageRect == null) {
			// The right edge comes from the crop box's right, while the bottom is displayY plus
			// the crop box height.
			cachedPageRect = new RectF(m_PageView.getPage().getDisplayX(), m_PageView.getPage().getDisplayY(),
					m_PageView.getPage().getCropBox().right,
					m_PageView.getPage().getDisplayY() + m_PageView.getPage().getCropBox().height());
		}
		return cachedPageRect;
	}

	public boolean getPressed() {
		return m_Pressed;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Saving and restoring around the picture keeps its translate, scale and rotation from
		// affecting the selection overlay drawn next.
		int state = canvas.save();
		super.onDraw(canvas);
		canvas.restoreToCount(state);

		drawSelection(canvas);
	}

	@Override
	public synchronized void pressed(MotionEvent motionEvent) {
		super.pressed(motionEvent);

		PointF pdfPoint = convScreenToPdf(motionEvent.getX(), motionEvent.getY());
		// Start and last points are reset to the press point, so the first drag delta is measured
		// from here.
		m_LastX = m_StartX = pdfPoint.x;
		m_LastY = m_StartY = pdfPoint.y;

		m_Pressed = true;
		postInvalidate();
	}

	@Override
	public synchronized void released(MotionEvent motionEvent) {
		super.released(motionEvent);

		m_Pressed = false;
		postInvalidate();
	}

	/**
	 * Rotates a vector about the origin by the page rotation. At 90 degrees, (10, 0) becomes (0,
	 * 10), and results can be negative, so callers take abs for sizes.
	 */
	protected Point rotateToPdf(int x, int y) {

		Matrix matrix = new Matrix();
		matrix.setRotate(m_PageView.getPage().getPageRotation());
		float[] fpt = new float[] { x, y };
		matrix.mapPoints(fpt);

		return new Point(Math.round(fpt[0]), Math.round(fpt[1]));
	}

	/**
	 * Same rotation as the int overload, without rounding.
	 */
	protected PointF rotateToPdf(float x, float y) {

		Matrix matrix = new Matrix();
		matrix.setRotate(m_PageView.getPage().getPageRotation());
		float[] fpt = new float[] { x, y };
		matrix.mapPoints(fpt);

		return new PointF(fpt[0], fpt[1]);
	}
}
