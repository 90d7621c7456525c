/*
 * Draws a straight line annotation with a single drag. initAnnot creates the line with both
 * endpoints at the touch point, dragged passes each page-clamped touch point to it, and released
 * finishes at once, so each drag yields one line. A tap without movement becomes a default
 * diagonal in finishDrawing before the base finish runs. Style is copied from LineAnnotSettings at
 * construction, and the setters write back to those settings when save-as-default is on.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.b.ib;
import com.solvalio.notes.settings.LineAnnotSettings;

public class LineDrawingTool extends AnnotDrawingTool {

	public LineDrawingTool(Context context) {
		super(context);
		
		// Later changes made through the setters stay on this instance unless save-as-default is
		// on.
		initBorderWidth = LineAnnotSettings.BORDER_WIDTH;
		initBorderColor = LineAnnotSettings.BORDER_COLOR;
		initHasBorderColor = LineAnnotSettings.HAS_BORDER_COLOR;
		initFillColor = LineAnnotSettings.FILL_COLOR;
		initHasFillColor = LineAnnotSettings.HAS_FILL_COLOR;
		initAlpha = LineAnnotSettings.ALPHA;
	}
	
	@Override
	protected boolean checkSticky() {
		if (LineAnnotSettings.IS_TOOL_STICKY) {
			// A sticky setting starts a replacement line tool so that the next drag draws another
			// line; true is returned in that case.
			getViewer().startDrawingTool(new LineDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	public void dragged(MotionEvent ev) {
		// The touch is converted to page coordinates first, then clamped to the visible page area.
		PointF pt = convScreenToPdf(ev.getX(), ev.getY());
		float x = pt.x;
		float y = pt.y;
		
		// Crop the point to the visible part of the page
		x = constrainX(x);
		y = constrainY(y);

		((ib) m_Annot).e(x, y);
		
		postInvalidate();
		requestLayout();
	}

	@Override
	protected void finishDrawing() {
		float x1 = ((ib) m_Annot).getX1();
		float x2 = ((ib) m_Annot).getX2();
		float y1 = ((ib) m_Annot).getY1();
		float y2 = ((ib) m_Annot).getY2();

		// Exact equality means the end never moved; for example, start (100, 50) gets end (130,
		// 80), 30 units right and down.
		if (x1 == x2 && y1 == y2) {
			// They clicked instead of dragging. Create a default-sized line.
			((ib) m_Annot).setX2(x1 + 30);
			((ib) m_Annot).setY2(y1 + 30);
		} 
		// The end point is set before the base finish runs, so the base finish sees the adjusted
		// line.
		super.finishDrawing();
	}

	@Override
	public Annotation getPreviewAnnot() {
		// The preview is a line from (0, 0) to (200, 200) showing width, color and opacity only.
		ib ann = new ib("",0, 0, 200, 200, null); //$NON-NLS-1$
		ann.setBorderWidth(initBorderWidth);
		ann.setColor(initBorderColor);
		ann.setAlpha(initAlpha);

		return ann;
	}

	@Override
	protected Annotation initAnnot(PointF location) {
		//Take the point on the screen and convert to point on the PDF page
		PointF pt = convScreenToPdf(location);
		float x = pt.x;
		float y = pt.y;

		// Both endpoints start at the touch point, so a release without a drag reaches the tap
		// case in finishDrawing.
		m_Annot = new ib("", x, y, x, y, ""); //$NON-NLS-1$ //$NON-NLS-2$
		m_Annot.setBorderWidth(initBorderWidth); 
		m_Annot.setColor(initBorderColor);
		m_Annot.b(initHasBorderColor);
		((ib) m_Annot).setInternalColor(LineAnnotSettings.FILL_COLOR);
		((ib) m_Annot).e(LineAnnotSettings.HAS_FILL_COLOR);
		((ib) m_Annot).g(LineAnnotSettings.LINEENDING_END);
		((ib) m_Annot).f(LineAnnotSettings.LINEENDING_START);
		// The fill color, its flag and both line endings set above come straight from
		// LineAnnotSettings, not from this tool's fields.
		m_Annot.setAlpha(initAlpha);
		
		return m_Annot;
	}

	@Override
	public void released(MotionEvent ev) {
		// Finish the annotation when they finish dragging
		finishDrawing();
	}

	@Override
	public void setInitAlpha(int alpha) {
		initAlpha = alpha;
		// The instance value always changes; the shared setting is written only when
		// save-as-default is on.
		if (LineAnnotSettings.IS_SAVEAS_DEFAULT) {
			LineAnnotSettings.ALPHA = initAlpha;
		}
	}

	@Override
	public void setInitBorderColor(int color) {
		initBorderColor = color;
		if (LineAnnotSettings.IS_SAVEAS_DEFAULT) {
			LineAnnotSettings.BORDER_COLOR = initBorderColor;
		}
	}

	@Override
	public void setInitBorderWidth(float borderWidth) {
		initBorderWidth = borderWidth;
		if (LineAnnotSettings.IS_SAVEAS_DEFAULT) {
			LineAnnotSettings.BORDER_WIDTH = initBorderWidth;
		}
	}

	/**
	 * Lines take no fill here: both fill setters do nothing and supportsFillColor reports false.
	 */
	@Override
	public void setInitFillColor(int fillColor) {
	}

	@Override
	public void setInitHasBorderColor(boolean hasBorder) {
		initHasBorderColor = hasBorder;
		if (LineAnnotSettings.IS_SAVEAS_DEFAULT) {
			LineAnnotSettings.HAS_BORDER_COLOR = initHasBorderColor;
		}
	}

	@Override
	public void setInitHasFillColor(boolean hasFill) {
	}

	@Override
	public boolean supportsFillColor() {
		return false;
	}
}
