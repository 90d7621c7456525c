/*
 * Extends the movable annotation with eight resize handles. On press, selectHandle converts the
 * touch into page units relative to the annotation. It picks a corner, side or MIDDLE zone using
 * handle sizes derived from the view bounds. On each drag, the delta is clamped against the page
 * edge the chosen handle moves. delta then adds it to the matching edges, or to a whole-rectangle
 * offset, and applyResize writes the new rectangle at once while enforcing a minimum size.
 * drawSelection shades every zone and darkens the active one, and release resets the handle to
 * NONE.
 */
package com.solvalio.notes.views.annotcomps;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.annotations.Annotation;

public class ShapeComponent extends AnnotComponentMovable {

	/**
	 * NONE lies outside the unit directions, so no drawn zone matches it and delta leaves the
	 * rectangle unchanged for it. The others are unit direction vectors, which lets drawSelection
	 * rotate them with the page.
	 */
	protected final static Point NONE = new Point(3, 3);
	protected final static Point N = new Point(0, -1);
	protected final static Point NE = new Point(1, -1);
	protected final static Point E = new Point(1, 0);
	protected final static Point SE = new Point(1, 1);
	protected final static Point S = new Point(0, 1);
	protected final static Point SW = new Point(-1, 1);
	protected final static Point W = new Point(-1, 0);
	protected final static Point NW = new Point(-1, -1);
	protected final static Point MIDDLE = new Point(0, 0);

	/**
	 * Pending move and per-edge resize amounts in page units. applyResize consumes and zeroes them
	 * on every delta call, so nothing carries over between calls.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private float leftDelta = 0;
	private float topDelta = 0;
	private float rightDelta = 0;
	private float bottomDelta = 0;
	private Point handle = NONE;

	public ShapeComponent(Annotation annot, View pageView) {
		super(annot, pageView);
	}

	private void selectHandle(float x, float y) {
		PointF pdfPoint = convScreenToPdf(x, y);
		// Convert to annotation relative coords
		float xc = pdfPoint.x - m_Annot.getRectangle().left;
		float yc = pdfPoint.y - m_Annot.getRectangle().top;

		// Handle and view sizes are in view pixels. Rotating them into page orientation and
		// dividing by the zoom gives page-unit sizes comparable to xc and yc, and abs removes the
		// sign a rotation can add.
		PointF handlePt = rotateToPdf(getHandleWidth(), getHandleHeight());
		float handleWidth = Math.abs(handlePt.x) / getViewer().getCurrentScale();
		float handleHeight = Math.abs(handlePt.y) / getViewer().getCurrentScale();
		handlePt = rotateToPdf((float) getBounds().width(), (float) getBounds().height());
		float width = Math.abs(handlePt.x) / getViewer().getCurrentScale();
		float height = Math.abs(handlePt.y) / getViewer().getCurrentScale();

		// Far left
		if (xc > 0 && xc < handleWidth) {
			// Far top
			if (yc > 0 && yc < handleHeight) {
				handle = NW;
			}
			// Far bottom
			else if (yc > height - handleHeight && yc < height) {
				// For example, with 120x80 bounds at scale 1 and no rotation, handles are 30x20,
				// so a touch at xc 10, yc 70 lands here.
				handle = SW;
			}
			// Between, left
			else if (yc > handleHeight && yc < height - handleHeight) {
				handle = W;
			}
			// Nowhere
			else {
				// Every test is strict, so a point exactly on a zone boundary or outside the
				// rectangle vertically also falls to MIDDLE.
				handle = MIDDLE;
			}
		}

		else if (xc > width - handleWidth && xc < width) {
			// Far top
			if (yc > 0 && yc < handleHeight) {
				handle = NE;
			}
			// Far bottom
			else if (yc > height - handleHeight && yc < height) {
				handle = SE;
			}
			// Between, right
			else if (yc > handleHeight && yc < height - handleHeight) {
				handle = E;
			}
			// Nowhere
			else {
				handle = MIDDLE;
			}
		}

		else if (xc > handleWidth && xc < width - handleWidth) {
			// Far top
			if (yc > 0 && yc < handleHeight) {
				handle = N;
			}
			// Far bottom
			else if (yc > height - handleHeight && yc < height) {
				handle = S;
			}
			// Nowhere
			else {
				handle = MIDDLE;
			}
		} else
			handle = MIDDLE;
		// Repaints so the newly chosen handle is highlighted.
		postInvalidate();
	}

	private void accumulateResize(float left, float top, float right, float bottom) {
		leftDelta += left;
		topDelta += top;
		rightDelta += right;
		bottomDelta += bottom;
	}

	private float getHandleWidth() {
		// A quarter of the view width below 200 pixels, otherwise a fixed 50. width() is an int,
		// so the division truncates; for example, 150 gives 37.
		return getBounds().width() < 200 ? getBounds().width() / 4 : 50;
	}

	private void applyResize() {
		// offsetX and offsetY shift both opposite edges alike for a move, while each edge delta
		// shifts one edge only.
		RectF rect = new RectF(m_Annot.getRectangle());

		// Calculate new coords for rect
		float l = rect.left + offsetX + leftDelta;
		float t = rect.top + offsetY + topDelta;
		float r = rect.right + offsetX + rightDelta;
		float b = rect.bottom + offsetY + bottomDelta;

		// If changing left, check for left constraint
		// If changing right, check for right constraint
		if (leftDelta != 0) {
			// Keeps the size at least 10 page units by holding the moving edge 10 from the
			// opposite one. For example, l 95 and r 100 give l 90. Only one edge per axis is
			// guarded, with left and top taking priority.
			l = Math.min(l, r - 10);
		} else if (rightDelta != 0) {
			r = Math.max(l + 10, r);
		}

		if (topDelta != 0) {
			t = Math.min(t, b - 10);
		} else if (bottomDelta != 0) {
			b = Math.max(t + 10, b);
		}

		rect.set(l, t, r, b);
		m_Annot.setRectangle(rect);
		// Zeroing here makes each delta apply once; otherwise the next call would add earlier
		// amounts again.
		offsetX = offsetY = leftDelta = topDelta = rightDelta = bottomDelta = 0;
	}

	private float getHandleHeight() {
		return getBounds().height() < 200 ? getBounds().height() / 4 : 50;
	}

	@Override
	public void delta(float dx, float dy) {

		// Each handle routes dx and dy to the edges it controls. For example, NE adds dy to the
		// top and dx to the right.
		if (handle == MIDDLE) {
			offsetX += dx;
			offsetY += dy;
		} else if (handle == NW) {
			accumulateResize(dx, dy, 0, 0);
		} else if (handle == SW) {
			accumulateResize(dx, 0, 0, dy);
		} else if (handle == NE) {
			accumulateResize(0, dy, dx, 0);
		} else if (handle == SE) {
			accumulateResize(0, 0, dx, dy);
		} else if (handle == N) {
			accumulateResize(0, dy, 0, 0);
		} else if (handle == W) {
			accumulateResize(dx, 0, 0, 0);
		} else if (handle == S) {
			accumulateResize(0, 0, 0, dy);
		} else if (handle == E) {
			accumulateResize(0, 0, dx, 0);
		}

		applyResize();
		requestLayout();

		postInvalidate();

	}

	@Override
	public void dragged(MotionEvent motionEvent) {

		PointF pdfPoint = convScreenToPdf(motionEvent.getX(), motionEvent.getY());
		float dx = pdfPoint.x - m_LastX;
		float dy = pdfPoint.y - m_LastY;

		// The last point advances to the raw touch before clamping.
		m_LastX = pdfPoint.x;
		m_LastY = pdfPoint.y;

		// Constraint
		if (handle == NE || handle == E || handle == SE) {
			// Right-side handles clamp x against the page right and MIDDLE against both sides.
			// Every other handle, including N and S, which do not change x, clamps against the
			// page left.
			dx = constrainDeltaXRight(dx);
		} else if (handle == MIDDLE) {
			dx = constrainDeltaXMiddle(dx);
		} else {
			dx = constrainDeltaXLeft(dx);
		}

		if (handle == N || handle == NE || handle == NW) {
			// Likewise for y: top handles clamp against the page top, MIDDLE against both, and the
			// rest, including W and E, against the page bottom.
			dy = constrainDeltaYTop(dy);
		} else if (handle == MIDDLE) {
			dy = constrainDeltaYMiddle(dy);
		} else {
			dy = constrainDeltaYBottom(dy);
		}

		delta(dx, dy);
	}

	@Override
	protected void drawSelection(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Handle sizes
		float width = getHandleWidth();
		float height = getHandleHeight();

		paint.setColor(cornerColor);
		Rect bounds = getBounds();
		// Map the selected handle direction into the rotated page
		Point cur = new Point(handle.x, handle.y);
		int rotation = m_PageView.getPage().getPageRotation();
		// Skipped for MIDDLE and unrotated pages. Otherwise the direction is rotated; for example,
		// N (0,-1) at 90 degrees becomes (1,0), so the E zone is lit.
		if (!cur.equals(MIDDLE) && rotation % 360 != 0) {
			Matrix matrix = new Matrix();

			matrix.setRotate(rotation);
			float[] fpt = new float[] { cur.x, cur.y };
			matrix.mapPoints(fpt);

			cur.set(Math.round(fpt[0]), Math.round(fpt[1]));
		}

		// Corner upper left
		if (cur.equals(NW)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(0, 0, width, height), paint);
			paint.setColor(cornerColor);
		} else {
			canvas.drawRect(new RectF(0, 0, width, height), paint);
		}

		// Corner left lower
		if (cur.equals(SW)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(0, bounds.height() - height, width, bounds.height()), paint);
			paint.setColor(cornerColor);
		} else {
			canvas.drawRect(new RectF(0, bounds.height() - height, width, bounds.height()), paint);
		}

		// Corner right upper
		if (cur.equals(NE)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(bounds.width() - width, 0, bounds.width(), height), paint);
			paint.setColor(cornerColor);
		} else {
			canvas.drawRect(new RectF(bounds.width() - width, 0, bounds.width(), height), paint);
		}

		// Corner right lower
		if (cur.equals(SE)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(bounds.width() - width, bounds.height() - height, bounds.width(), bounds.height()),
					paint);
			paint.setColor(cornerColor);
		} else {
			canvas.drawRect(new RectF(bounds.width() - width, bounds.height() - height, bounds.width(), bounds.height()),
					paint);
		}

		// Side zones use the lighter side colour, after the corners used cornerColor.
		paint.setColor(sideColor);
		// Top center
		if (cur.equals(N)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(width, 0, bounds.width() - width, height), paint);
			paint.setColor(sideColor);
		} else {
			canvas.drawRect(new RectF(width, 0, bounds.width() - width, height), paint);
		}

		// Center left
		if (cur.equals(W)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(0, height, width, bounds.height() - height), paint);
			paint.setColor(sideColor);
		} else {
			canvas.drawRect(new RectF(0, height, width, bounds.height() - height), paint);
		}

		// Center bottom
		if (cur.equals(S)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(width, bounds.height() - height, bounds.width() - width, bounds.height()), paint);
			paint.setColor(sideColor);
		} else {
			canvas.drawRect(new RectF(width, bounds.height() - height, bounds.width() - width, bounds.height()), paint);
		}

		// Center right
		if (cur.equals(E)) {
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(bounds.width() - width, height, bounds.width(), bounds.height() - height), paint);
			paint.setColor(sideColor);
		} else {
			canvas.drawRect(new RectF(bounds.width() - width, height, bounds.width(), bounds.height() - height), paint);
		}

		// Center
		if (cur.equals(MIDDLE)) {
			// The centre is filled only while MIDDLE is active; otherwise it is left clear so the
			// picture shows through.
			paint.setColor(selectedColor);
			canvas.drawRect(new RectF(width, height, bounds.width() - width, bounds.height() - height), paint);
		}
	}

	@Override
	public void pressed(MotionEvent motionEvent) {
		super.pressed(motionEvent);

		// The base press records the start and last points first, then the handle is chosen from
		// the same view coordinates.
		selectHandle(motionEvent.getX(), motionEvent.getY());
	}

	@Override
	public void released(MotionEvent motionEvent) {
		super.released(motionEvent);

		// With NONE, no zone matches, so drawSelection highlights nothing.
		handle = NONE;
		postInvalidate();
	}
}
