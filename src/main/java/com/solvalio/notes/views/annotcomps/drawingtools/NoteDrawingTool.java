/*
 * Places a note annotation as an icon that moves rather than a box that stretches. initAnnot puts
 * its top-left corner at the clamped touch point, and dragged moves it with the finger while
 * keeping it inside the page's crop box. finishDrawing adds the note to the page view, detaches
 * this tool view, selects the note and opens its properties dialog. Because it overrides
 * ShapeDrawingTool's dragged and finishDrawing, no minimum-size step runs, while released still
 * finishes on lift. Color and opacity come from NoteAnnotSettings, and the width and fill setters
 * do nothing.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.b.m;
import com.solvalio.notes.settings.NoteAnnotSettings;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;
import com.solvalio.viewer.b.f;

public class NoteDrawingTool extends ShapeDrawingTool {

	public NoteDrawingTool(Context context) {
		super(context);

		initBorderColor = NoteAnnotSettings.COLOR;
		initAlpha = NoteAnnotSettings.ALPHA;
	}

	@Override
	protected boolean checkSticky() {
		if (NoteAnnotSettings.IS_TOOL_STICKY) {
			getViewer().startDrawingTool(new NoteDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	public void dragged(MotionEvent ev) {
		//Place the note's top left corner at the touch point
		PointF pt = convScreenToPdf(ev.getX(), ev.getY());
		float x = pt.x;
		float y = pt.y;

		// The rectangle is anchored at the touch point and sized by the two values the annotation
		// returns.
		RectF clippedRect = new RectF(x, y, x + ((m) m_Annot).ac(), y + ((m) m_Annot).cc());

		//Get the crop box for the page
		RectF cropBox = getPageRect();

		//Crop the icon to the visible region
		if (clippedRect.left < cropBox.left) {
			// The rectangle is shifted back inside by its overshoot, one side per axis; with crop
			// right 600, a rectangle spanning 590..610 moves by -10 to 580..600.
			clippedRect.offset(cropBox.left - clippedRect.left, 0);
		} else if (clippedRect.right > cropBox.right) {
			clippedRect.offset(cropBox.right - clippedRect.right, 0);
		}

		if (clippedRect.top < cropBox.top) {
			clippedRect.offset(0, cropBox.top - clippedRect.top);
		} else if (clippedRect.bottom > cropBox.bottom) {
			clippedRect.offset(0, cropBox.bottom - clippedRect.bottom);
		}
		
		((m) m_Annot).c(clippedRect.left, clippedRect.top);
		// Only the top-left corner is passed to the annotation, after clipping.
		requestLayout();
		postInvalidate();
	}

	@Override
	protected void finishDrawing() {
		// The sticky check runs first, starting a replacement tool before this view is removed;
		// otherwise the viewer's tool is cleared.
		if (!checkSticky()) {
			getViewer().clearDrawingTool();
		}
		
		m_PageView.addAnnot(m_Annot);
		
		// The null check lets the finish proceed when the view is already detached.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		
		((m) m_Annot).d(true);
		
		//Select the annot and display the properties dialog
		AnnotComponentMovable annotComp = (AnnotComponentMovable) getViewer().selectAnnotation(m_Annot, m_PageView.getPage().getPageIndex());
		// The selected component is cast to AnnotComponentMovable so its properties dialog can
		// open right after placement.
		getViewer().initAnnotPropsDialog(annotComp, true).show();
	}

	@Override
	public Annotation getPreviewAnnot() {
		// The preview note uses the current color and opacity.
		m ann = new m(0.0f);
		ann.setColor(initBorderColor);
		ann.setAlpha(initAlpha);
		ann.b(0.0f, 0.0f, 20.0f, 20.0f);
		return ann;
	}

	@Override
	public RectF getScreenLocation() {
		// Returns an empty rectangle until the annotation, page view and page all exist.
		if (m_Annot == null || m_PageView == null || m_PageView.getPage() == null) {
			return new RectF();
		}
		// A copy is used so the conversion below leaves the annotation's own rectangle unchanged.
		RectF location = new RectF(m_Annot.getRectangle());
		f.b(location, m_PageView.getPage(), getViewer(), BUFFER);
		// Only a horizontal shift by the page view's left edge is added.
		location.offset(m_PageView.getLeft(), 0);

		return location;
	}

	@Override
	protected Annotation initAnnot(PointF location) {
		initAnnotProps();
		
		float x = location.x;
		float y = location.y;
		// Negative screen coordinates are clamped to 0, so (-3, 40) becomes (0, 40).
		x = Math.max(0.0f, x);
		y = Math.max(0.0f, y);
		RectF clippedRect = new RectF(x, y, x, y);
		clippedRect = convScreenToPdf(clippedRect);
		
		((m) m_Annot).c(clippedRect.left, clippedRect.top);

		// The start point is kept in screen coordinates, unlike the annotation position.
		m_StartX = x;
		m_StartY = y;		

		return m_Annot;
	}

	@Override
	protected void initAnnotProps() {
		m_Annot = new m(0.0f);
		m_Annot.setColor(initBorderColor);
		m_Annot.setAlpha(initAlpha);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the annotation has a picture; the canvas is then offset by BUFFER
		// and scaled by the current zoom times the f.b factor.
		if (m_Annot.getDrawingPicture() != null) {
			canvas.translate(BUFFER, BUFFER);
			canvas.scale(getViewer().getCurrentScale() * f.b(getViewer()),
					getViewer().getCurrentScale() * f.b(getViewer()));
			canvas.drawPicture(m_Annot.getDrawingPicture());
		}
	}

	@Override
	public void setInitAlpha(int alpha) {
		initAlpha = alpha;
		// The instance value always changes; NoteAnnotSettings is written only when
		// save-as-default is on.
		if (NoteAnnotSettings.IS_SAVEAS_DEFAULT) {
			NoteAnnotSettings.ALPHA = initAlpha;
		}
	}

	@Override
	public void setInitBorderColor(int color) {
		initBorderColor = color;
		if (NoteAnnotSettings.IS_SAVEAS_DEFAULT) {
			NoteAnnotSettings.COLOR = initBorderColor;
		}
	}

	/**
	 * Notes take only color and opacity here, so these setters do nothing.
	 */
	@Override
	public void setInitBorderWidth(float borderWidth) {
	}

	@Override
	public void setInitFillColor(int fillColor) {
	}

	@Override
	public void setInitHasBorderColor(boolean hasBorder) {
	}

	@Override
	public void setInitHasFillColor(boolean hasFill) {
	}

	@Override
	public boolean supportsFillColor() {
		return false;
	}
	
}
