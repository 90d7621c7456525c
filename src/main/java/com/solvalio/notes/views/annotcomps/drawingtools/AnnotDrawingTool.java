package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;

/**
 * A tool that draws a new annotation on a page.
 */
public abstract class AnnotDrawingTool extends AnnotComponentMovable {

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
	 * @return an annotation showing the tool's current settings
	 */
	public abstract Annotation getPreviewAnnot();

	/**
	 * Creates the annotation at the first touch.
	 */
	protected abstract Annotation initAnnot(PointF location);

	public abstract void setInitAlpha(int alpha);

	public abstract void setInitBorderColor(int color);

	public abstract void setInitBorderWidth(float width);

	public abstract void setInitFillColor(int color);

	public abstract void setInitHasBorderColor(boolean hasBorder);

	public abstract void setInitHasFillColor(boolean hasFill);

	public abstract boolean supportsFillColor();

	/**
	 * Adds the drawn annotation to the page.
	 */
	protected void finishDrawing() {
		throw new UnsupportedOperationException();
	}

	public void singleTap(MotionEvent ev) {
		throw new UnsupportedOperationException();
	}

	public void doubleTap(MotionEvent ev) {
		throw new UnsupportedOperationException();
	}
}
