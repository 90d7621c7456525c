/*
 * Draws circle annotations. The shape drawing is inherited; this class fills a new Circle
 * annotation from the circle settings and decides whether the tool is sticky.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.b.ShapeAnnotation;
import com.solvalio.notes.settings.CircleAnnotSettings;

/**
 * Draws a circle annotation in the circle settings.
 */
public class CircleDrawingTool extends ShapeDrawingTool {

	public CircleDrawingTool(Context context) {
		super(context);
	}

	@Override
	protected boolean checkSticky() {
		if (CircleAnnotSettings.IS_TOOL_STICKY) {
			// Sticky mode starts a new tool of the same kind instead of reusing this one, which is
			// already off its page.
			getViewer().startDrawingTool(new CircleDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	protected void initAnnotProps() {
		// The subtype name "Circle" also makes the viewer select the result with a resizable
		// ShapeComponent.
		m_Annot = new ShapeAnnotation("Circle"); //$NON-NLS-1$
		m_Annot.setBorderWidth(CircleAnnotSettings.BORDER_WIDTH);
		m_Annot.setColor(CircleAnnotSettings.BORDER_COLOR);
		m_Annot.b(CircleAnnotSettings.HAS_BORDER_COLOR);
		m_Annot.setInternalColor(CircleAnnotSettings.FILL_COLOR);
		m_Annot.setHasInternalColor(CircleAnnotSettings.HAS_FILL_COLOR);
		m_Annot.setAlpha(CircleAnnotSettings.ALPHA);
	}
}
