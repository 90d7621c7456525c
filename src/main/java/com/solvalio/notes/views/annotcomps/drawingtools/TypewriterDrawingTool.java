/*
 * Reuses the free text tool's drawing and dialog steps but builds the annotation with the
 * typewriter flag. Only the alpha, font size and text colour of TypewriterAnnotSettings are
 * applied.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.b.FreeTextAnnotation;
import com.solvalio.notes.settings.TypewriterAnnotSettings;

/**
 * Draws a typewriter annotation, a free text without box, in the typewriter
 * settings.
 */
public class TypewriterDrawingTool extends FreeTextDrawingTool {

	public TypewriterDrawingTool(Context context) {
		super(context);
	}

	@Override
	protected boolean checkSticky() {
		if (TypewriterAnnotSettings.IS_TOOL_STICKY) {
			getViewer().startDrawingTool(new TypewriterDrawingTool(getContext()));
			return true;
		}
		return false;
	}

	@Override
	protected void initAnnotProps() {
		// Unlike a free text box, this one starts with the configured contents and sets no border
		// or fill.
		FreeTextAnnotation annot = new FreeTextAnnotation(TypewriterAnnotSettings.CONTENTS, true);
		annot.setAlpha(TypewriterAnnotSettings.ALPHA);
		annot.setFontSize(TypewriterAnnotSettings.FONT_SIZE);
		annot.setTextColor(TypewriterAnnotSettings.TEXT_COLOR);
		m_Annot = annot;
	}
}
