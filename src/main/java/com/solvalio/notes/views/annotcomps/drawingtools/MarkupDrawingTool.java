/*
 * Creates highlight, underline or strike-out markup over the text inside a rectangle. The
 * markupType string selects the settings class: "Underline" and "StrikeOut" map to their own
 * settings, and any other value maps to highlight. drawingFinished receives the rectangle, selects
 * the page text under it, converts each quadrilateral's points and builds one markup annotation
 * from them, then removes this view. The sticky check runs first, so a replacement tool starts
 * whether or not any text was found.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.solvalio.android.pdf.TextSelection;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.b.y;
import com.solvalio.notes.settings.HighlightAnnotSettings;
import com.solvalio.notes.settings.StrikethroughAnnotSettings;
import com.solvalio.notes.settings.UnderlineAnnotSettings;
import com.solvalio.notes.utils.AnnotationType;

import java.util.Vector;

public class MarkupDrawingTool extends BlackSquareDrawingTool {
	/**
	 * Compared exactly, case included, and passed unchanged to the annotation as its type.
	 */
	private String markupType;
	
	public MarkupDrawingTool(Context context, String markupType) {
		super(context);
		this.markupType = markupType;
		
		// "Underline" and "StrikeOut" pick their own colors and opacity; any other string takes
		// the highlight defaults.
		if (this.markupType.equals("Underline")) {
			initBorderColor = UnderlineAnnotSettings.COLOR;
			initAlpha = UnderlineAnnotSettings.ALPHA;
		} else if (this.markupType.equals("StrikeOut")) {
			initBorderColor = StrikethroughAnnotSettings.COLOR;
			initAlpha = StrikethroughAnnotSettings.ALPHA;
		} else {
			initBorderColor = HighlightAnnotSettings.COLOR;
			initAlpha = HighlightAnnotSettings.ALPHA;
		}
	}
			
	@Override
	protected boolean checkSticky() {
		boolean isToolSticky;
		// The same three-way mapping as the constructor, here choosing which sticky flag applies.
		if (markupType.equals("Underline")) {
			isToolSticky = UnderlineAnnotSettings.IS_TOOL_STICKY;
		} else if (markupType.equals("StrikeOut")) {
			isToolSticky = StrikethroughAnnotSettings.IS_TOOL_STICKY;
		} else {
			isToolSticky = HighlightAnnotSettings.IS_TOOL_STICKY;
		}
		if (isToolSticky) {
			getViewer().startDrawingTool(new MarkupDrawingTool(getContext(), markupType));
			return true;
		}
		return false;
	}

	@Override
	protected void drawingFinished(RectF bounds) {
		// A sticky tool starts its one replacement, with or without text under the rectangle.
		boolean sticky = checkSticky();
		// Select the text under the drawn rectangle
		TextSelection selection = m_PageView.getPage().selectText(bounds);
		// With a null or empty selection no annotation is made, but the view is still removed and
		// the tool is cleared when not sticky.
		if (selection != null && selection.getQuadrilaterals().size() > 0) {
			//Convert the screen coordinates to the PDF coordinates
			for (PointF[] points : selection.getQuadrilaterals()) {
				for (int j = 0; j < points.length; j++) {
					// Points are replaced inside the selection's own arrays, so the list handed to
					// the annotation below is already converted.
					points[j] = m_PageView.getPage().convPoint(points[j].x, points[j].y);
				}
			}

			y markupAnot = new y("", selection.getQuadrilaterals(), markupType, "");  //$NON-NLS-1$ //$NON-NLS-2$

			markupAnot.setColor(initBorderColor);
			markupAnot.setAlpha(initAlpha);
			// The width is fixed at 1 regardless of setInitBorderWidth, which ignores its
			// argument.
			markupAnot.setBorderWidth(1);

			m_PageView.addAnnot(markupAnot);

			if (!sticky) {
				// The new markup is selected only when not sticky, because a sticky replacement
				// tool is already active.
				getViewer().selectAnnotation(markupAnot, m_PageView.getPage().getPageIndex());
			}
		}

		((ViewGroup) getParent()).removeView(this);
		if (!sticky) {
			// Clearing is skipped when sticky so that the replacement tool started by checkSticky
			// stays in place.
			getViewer().clearDrawingTool();
		}
	}

	public AnnotationType getMarkupType() {
		// Maps the type string to the enum: "Underline" to UNDERLINE, "StrikeOut" to
		// STRIKETHROUGH, anything else to HIGHLIGHT.
		if (markupType.equals("Underline")) {
			return AnnotationType.UNDERLINE;
		} else if (markupType.equals("StrikeOut")) {
			return AnnotationType.STRIKETHROUGH;
		} else {
			return AnnotationType.HIGHLIGHT;
		}
	}
	
	@Override
	public Annotation getPreviewAnnot() {
		// The preview covers one 200 by 200 quadrilateral and uses the current color and opacity.
		Vector<PointF[]> quads = new Vector<PointF[]>();
		PointF[] quad = new PointF[4];
		quad[0] = new PointF(0, 0);
		quad[1] = new PointF(0, 200);
		quad[2] = new PointF(200, 200);
		quad[3] = new PointF(200, 0);
		quads.add(quad);
		
		y markupAnot = new y("", quads, markupType, "");  //$NON-NLS-1$ //$NON-NLS-2$

		markupAnot.setColor(initBorderColor);
		markupAnot.setAlpha(initAlpha);
		markupAnot.setBorderWidth(1);
		
		return markupAnot;
	}

	@Override
	protected Annotation initAnnot(PointF location) {
		// No annotation exists during the drag; the markup is built only in drawingFinished.
		return null;
	}

	@Override
	public void setInitAlpha(int alpha) {
		initAlpha = alpha;
		// Saved by type: any unrecognized type string writes to the highlight settings when
		// save-as-default is on.
		if (getMarkupType() == AnnotationType.STRIKETHROUGH) {
			if (StrikethroughAnnotSettings.IS_SAVEAS_DEFAULT) {
				StrikethroughAnnotSettings.ALPHA = initAlpha;
			}
		} else if (getMarkupType() == AnnotationType.UNDERLINE) {
			if (UnderlineAnnotSettings.IS_SAVEAS_DEFAULT) {
				UnderlineAnnotSettings.ALPHA = initAlpha;
			}			
		} else {
			if (HighlightAnnotSettings.IS_SAVEAS_DEFAULT) {
				HighlightAnnotSettings.ALPHA = initAlpha;
			}	
		}
	}
	
	@Override
	public void setInitBorderColor(int color) {
		initBorderColor = color;
		// Same routing as setInitAlpha, applied to the color.
		if (getMarkupType() == AnnotationType.STRIKETHROUGH) {
			if (StrikethroughAnnotSettings.IS_SAVEAS_DEFAULT) {
				StrikethroughAnnotSettings.COLOR = initBorderColor;
			}
		} else if (getMarkupType() == AnnotationType.UNDERLINE) {
			if (UnderlineAnnotSettings.IS_SAVEAS_DEFAULT) {
				UnderlineAnnotSettings.COLOR = initBorderColor;
			}			
		} else {
			if (HighlightAnnotSettings.IS_SAVEAS_DEFAULT) {
				HighlightAnnotSettings.COLOR = initBorderColor;
			}	
		}
	}

	/**
	 * Markup uses only color and opacity, so the width and fill setters do nothing.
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
