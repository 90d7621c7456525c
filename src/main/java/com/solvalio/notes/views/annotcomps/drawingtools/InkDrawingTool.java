/*
 * Collects freehand strokes into one ink annotation, with one polyline per touch-down, and
 * finishes it after a second without touches. pressed cancels any pending finish and opens a new
 * polyline, dragged appends page-clamped points to it, and released schedules the finish on a
 * fresh Timer. The timer fires on its own thread, so the finish is posted to the activity's UI
 * thread. The inkTimer field is shared between that thread and the touch handlers, and the timer
 * methods synchronize on the tool. stopTool runs a still-pending finish at once.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.Vertices;
import com.solvalio.android.pdf.annotations.b.fb;
import com.solvalio.notes.settings.InkAnnotSettings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class InkDrawingTool extends AnnotDrawingTool {
	/**
	 * Polyline that receives the current stroke's points; each press replaces it, so earlier
	 * strokes stay in the annotation but are no longer extended.
	 */
	private Vertices vertices;
	/**
	 * Pending finish timer; null when none is scheduled or once its task has run.
	 */
	private Timer inkTimer;

	public InkDrawingTool(Context context) {
		super(context);
		initProps();
	}

	private synchronized void cancelTimer() {
		// Stops a pending finish so that a stroke started within the second joins the same
		// annotation.
		if (inkTimer != null) {
			inkTimer.cancel();
			inkTimer.purge();
		}
	}

	private synchronized void restartTimer() {
		if (inkTimer != null) {
			inkTimer.cancel();
		}
		// A new Timer is built each time because a cancelled java.util.Timer accepts no further
		// tasks.
		final Timer timer = new Timer("inkTimer");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				//If no activity on the screen for 1 seconds, finish drawing
				finishOnUiThread();
				// This runs on the timer thread. Clearing the field tells stopTool that no finish
				// is pending any more; a timer that a later release scheduled stays.
				synchronized (InkDrawingTool.this) {
					if (inkTimer == timer)
						inkTimer = null;
				}
			}
		};
		inkTimer = timer;
		// Delay of 1000 ms: a release at time t followed by a press at t+0.6s cancels this finish,
		// and the next release schedules a new one from that moment.
		inkTimer.schedule(task, 1000);
	}

	private synchronized void finishOnUiThread() {
		// Android views may only be changed on the UI thread, so finishing is posted there rather
		// than run on the timer thread.
		getViewer().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips finishing once the tool view has been detached from its parent.
				if (InkDrawingTool.this.getParent() != null) {
					finishDrawing();
				}
			}
		});
	}
	
	@Override
	protected boolean checkSticky() {
		// When the sticky setting is on, a fresh ink tool is started in the viewer and true is
		// returned.
		if (InkAnnotSettings.IS_TOOL_STICKY) {
			getViewer().startDrawingTool(new InkDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	public void doubleTap(MotionEvent ev) {
		// Do nothing
	}

	@Override
	public void dragged(MotionEvent ev) {
		PointF pt = convScreenToPdf(ev.getX(), ev.getY());
		float x = pt.x;
		float y = pt.y;

		// Draw whatever part is within the visible page area.
		x = constrainX(x);
		y = constrainY(y);

		// dragged only appends to the polyline that pressed or initAnnot set, after clamping the
		// point to the page.
		vertices.addVertex(x, y);
		((fb) m_Annot).revalidateRectangle();
		
		requestLayout();
		postInvalidate();
	}

	@Override
	public Annotation getPreviewAnnot() {
		// Fixed four-point sample stroke, styled with this tool's current width, color and
		// opacity.
		Vector<PointF> path1 = new Vector<PointF>();
		path1.add(new PointF(0, 40));
		path1.add(new PointF(30, 70));
		path1.add(new PointF(100, 200));
		path1.add(new PointF(80, 120));

		Vector<Vector<PointF>> paths = new Vector<Vector<PointF>>();
		paths.add(path1);

		fb ann = new fb("", paths); //$NON-NLS-1$
		ann.setBorderWidth(initBorderWidth);
		ann.setColor(initBorderColor);
		ann.setAlpha(initAlpha);
		
		return ann;
	}

	@Override
	protected Annotation initAnnot(PointF location) {
		// Creates the annotation that later presses keep adding polylines to, with the first
		// polyline starting at the initial touch.
		m_Annot = new fb(0.0f);
		m_Annot.setBorderWidth(initBorderWidth);
		m_Annot.setColor(initBorderColor);
		m_Annot.b(initHasBorderColor);
		m_Annot.setAlpha(initAlpha);
		
		//Take the point on the screen and convert to point on the PDF page
		float x = location.x;
		float y = location.y;
		// Negative screen coordinates are clamped to 0 before conversion, so (-4, 12) becomes (0,
		// 12).
		x = Math.max(0.0f, x);
		y = Math.max(0.0f, y);
		
		PointF pt = convScreenToPdf(x, y);
		x = pt.x;
		y = pt.y;
		
		vertices = ((fb) m_Annot).addPolyline();
		vertices.addVertex(x, y);
		((fb) m_Annot).revalidateRectangle();
		return m_Annot;
	}
	
	protected void initProps() {
		// Starting style is copied from the static ink settings.
		initBorderWidth = InkAnnotSettings.BORDER_WIDTH;
		initBorderColor = InkAnnotSettings.BORDER_COLOR;
		initHasBorderColor = InkAnnotSettings.HAS_BORDER_COLOR;
		initAlpha = InkAnnotSettings.ALPHA;
	}
	
	@Override
	public void pressed(MotionEvent ev) {
		//Cancel any timer to allow for the full stroke to complete
		cancelTimer();
		
		// Each press opens a new polyline in the same annotation, so strokes drawn less than a
		// second apart end up in one annotation.
		PointF pt = convScreenToPdf(ev.getX(), ev.getY());
		float x = pt.x;
		float y = pt.y;

		vertices = ((fb) m_Annot).addPolyline();
		vertices.addVertex(x, y);
		((fb) m_Annot).revalidateRectangle();
		
		requestLayout();
		postInvalidate();
	}

	/**
	 * Each release reschedules the finish and replaces any earlier timer.
	 */
	@Override
	public void released(MotionEvent ev) {
		// Start the timer
		restartTimer();
	}

	@Override
	public void setInitAlpha(int alpha) {
		initAlpha = alpha; 
		// The instance value always changes; the shared setting is written only when
		// save-as-default is on, so later tools start with it.
		if (InkAnnotSettings.IS_SAVEAS_DEFAULT) {
			InkAnnotSettings.ALPHA = initAlpha;
		}
	}

	@Override
	public void setInitBorderColor(int color) {
		initBorderColor = color;
		if (InkAnnotSettings.IS_SAVEAS_DEFAULT) {
			InkAnnotSettings.BORDER_COLOR = initBorderColor;
		}
	}

	@Override
	public void setInitBorderWidth(float borderWidth) {
		initBorderWidth = borderWidth;
		if (InkAnnotSettings.IS_SAVEAS_DEFAULT) {
			InkAnnotSettings.BORDER_WIDTH = initBorderWidth;
		}	
	}

	/**
	 * Ink has no fill: the fill setters do nothing and supportsFillColor reports false.
	 */
	@Override
	public void setInitFillColor(int fillColor) {
	}

	@Override
	public void setInitHasBorderColor(boolean hasBorder) {
		initHasBorderColor = hasBorder;
		if (InkAnnotSettings.IS_SAVEAS_DEFAULT) {
			InkAnnotSettings.HAS_BORDER_COLOR = initHasBorderColor;
		}
	}

	@Override
	public void setInitHasFillColor(boolean hasFill) {
	}

	@Override
	public void singleTap(MotionEvent ev) {
		// Do nothing
	}

	public void stopTool() {
		// When a finish is still pending, it is cancelled and run now instead of after the delay;
		// with no timer nothing happens.
		if (inkTimer != null) {
			inkTimer.cancel();

			inkTimer = null;

			finishOnUiThread();
		}
	}

	@Override
	public boolean supportsFillColor() {
		return false;
	}
}
