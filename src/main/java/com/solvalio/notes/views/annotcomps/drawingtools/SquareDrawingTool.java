/*
 * Starts each square as a ShapeAnnotation of subtype Square. It copies border width and colour,
 * fill, transparency and the related flags from SquareAnnotSettings, and checkSticky restarts a
 * new square tool when the settings ask for it.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.b.ShapeAnnotation;
import com.solvalio.notes.settings.SquareAnnotSettings;

/**
 * Draws a square annotation in the square settings.
 */
public class SquareDrawingTool extends ShapeDrawingTool {

	public SquareDrawingTool(Context context) {
		super(context);
	}

	@Override
	protected boolean checkSticky() {
		// Returns true only after a fresh square tool has been started.
		if (SquareAnnotSettings.IS_TOOL_STICKY) {
			getViewer().startDrawingTool(new SquareDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	protected void initAnnotProps() {
		m_Annot = new ShapeAnnotation("Square"); //$NON-NLS-1$
		m_Annot.setBorderWidth(SquareAnnotSettings.BORDER_WIDTH);
		m_Annot.setColor(SquareAnnotSettings.BORDER_COLOR);
		m_Annot.b(SquareAnnotSettings.HAS_BORDER_COLOR);
		m_Annot.setInternalColor(SquareAnnotSettings.FILL_COLOR);
		m_Annot.setHasInternalColor(SquareAnnotSettings.HAS_FILL_COLOR);
		m_Annot.setAlpha(SquareAnnotSettings.ALPHA);
	}
}
