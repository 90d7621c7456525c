/*
 * Builds a free text annotation from the static FreeTextAnnotSettings values when drawing begins.
 * Once the box is finished, it selects the annotation on its page and opens the properties dialog
 * for the component that selection returns. When the settings mark the tool as sticky, checkSticky
 * starts a fresh instance of the same tool so that further boxes can be drawn.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.b.FreeTextAnnotation;
import com.solvalio.notes.settings.FreeTextAnnotSettings;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;

/**
 * Draws the box of a free text annotation in the free text settings, then
 * opens its properties, where its text is typed.
 */
public class FreeTextDrawingTool extends ShapeDrawingTool {

	public FreeTextDrawingTool(Context context) {
		super(context);
	}

	@Override
	protected boolean checkSticky() {
		if (FreeTextAnnotSettings.IS_TOOL_STICKY) {
			getViewer().startDrawingTool(new FreeTextDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	protected void initAnnotProps() {
		// Empty text and false give an ordinary free text, while TypewriterDrawingTool passes true
		// instead.
		FreeTextAnnotation annot = new FreeTextAnnotation("", false); //$NON-NLS-1$
		annot.setBorderWidth(FreeTextAnnotSettings.BORDER_WIDTH);
		annot.setColor(FreeTextAnnotSettings.BORDER_COLOR);
		annot.setInternalColor(FreeTextAnnotSettings.FILL_COLOR);
		annot.setHasInternalColor(FreeTextAnnotSettings.HAS_FILL_COLOR);
		annot.setAlpha(FreeTextAnnotSettings.ALPHA);
		annot.setFontSize(FreeTextAnnotSettings.FONT_SIZE);
		annot.setTextColor(FreeTextAnnotSettings.TEXT_COLOR);
		m_Annot = annot;
	}

	@Override
	protected void finishDrawing() {
		super.finishDrawing();
		getViewer().initAnnotPropsDialog(
				(AnnotComponentMovable) getViewer().selectAnnotation(m_Annot, m_PageView.getPage().getPageIndex()), true).show();
	}
}
