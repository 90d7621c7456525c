/*
 * Renders one page as a cached bitmap sized by the viewer's scale and lays its annotation
 * components over it. Every touch is intercepted here. A press asks the viewer which component, if
 * any, takes the touch, and later moves and the release go to that component. Every event also
 * feeds a gesture detector that reports single and double taps to the viewer.
 */
package com.solvalio.viewer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.util.Log;
import com.solvalio.notes.viewer.NotesViewer;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;

/**
 * Shows a page rendered by the toolkit, with the components of its
 * annotations, and passes the touches on it to the viewer and to the
 * component they act on.
 */
public class PDFPageView extends ViewGroup {

	private final NotesViewer m_Viewer;

	private final PDFPage m_Page;

	/**
	 * The page with its annotations, as last drawn; null when it is to be
	 * drawn again.
	 */
	private Bitmap m_Bitmap;

	/**
	 * The component the current touch acts on, null for none.
	 */
	private AnnotComponent m_Touched;

	private final GestureDetector m_Gestures;

	public PDFPageView(NotesViewer viewer, PDFPage page) {
		super(viewer.getContext());
		m_Viewer = viewer;
		m_Page = page;
		// A ViewGroup skips onDraw unless this flag is cleared, and onDraw is where the page
		// bitmap is painted.
		setWillNotDraw(false);
		m_Gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent ev) {
				// onSingleTapConfirmed fires only once a second tap has been ruled out, so a
				// double tap is reported once with true and not also as a single tap.
				m_Viewer.tapped(ev, false);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent ev) {
				m_Viewer.tapped(ev, true);
				return true;
			}
		});
	}

	public NotesViewer getViewer() {
		return m_Viewer;
	}

	public PDFPage getPage() {
		return m_Page;
	}

	/**
	 * Adds the annotation to the page and shows it.
	 */
	public void addAnnot(Annotation annot) {
		try {
			m_Page.addAnnotation(annot);
		} catch (PDFException e) {
			// A failed add is only logged, and the view is still redrawn.
			Log.error(e);
		}
		invalidate();
	}

	/**
	 * The page is drawn again: a change of the page or of one of its
	 * annotations invalidates this view, while a component invalidates only
	 * itself.
	 */
	@Override
	public void invalidate() {
		m_Bitmap = null;
		super.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float scale = m_Viewer.getCurrentScale();
		// Measure specs are ignored: the size is the page's display size times the scale, rounded
		// up, so a width of 100.3 at scale 2 gives 201 pixels.
		setMeasuredDimension((int) Math.ceil(m_Page.getDisplayWidth() * scale), (int) Math.ceil(m_Page.getDisplayHeight() * scale));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be an AnnotComponent; its screen location already includes the
			// margin, and rounding puts it on whole pixels.
			RectF location = ((AnnotComponent) getChildAt(i)).getScreenLocation();
			getChildAt(i).layout(Math.round(location.left), Math.round(location.top), Math.round(location.right),
					Math.round(location.bottom));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (m_Bitmap == null)
				m_Bitmap = m_Page.getBitmap(getWidth(), getHeight(), true);
			canvas.drawBitmap(m_Bitmap, 0, 0, null);
		} catch (PDFException e) {
			Log.error(e);
		}
	}

	/**
	 * Every touch on the page comes here, those on its components too.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// On the press the viewer decides which component, if any, receives the rest of this
			// touch.
			m_Touched = m_Viewer.pressed(this, ev);
			// a drag that a tool or an annotation takes is not the scrolling parent's
			if (m_Touched != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		} else if (m_Touched != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			m_Touched.dragged(ev);
		} else if (m_Touched != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			m_Touched.released(ev);
			// Clearing it means the moves of a later touch that no component takes are ignored.
			m_Touched = null;
		}
		// The detector sees every event, including those a component handled, and returning true
		// keeps the whole touch stream coming here.
		m_Gestures.onTouchEvent(ev);
		return true;
	}
}
