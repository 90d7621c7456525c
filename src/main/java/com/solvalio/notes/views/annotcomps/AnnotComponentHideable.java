/*
 * Base class for annotation components that draw the annotation's recorded picture themselves.
 * hideAnnot marks the annotation invisible and repaints the page. onDraw paints the picture at the
 * current zoom. remove makes the annotation visible again and repaints the page before detaching.
 */
package com.solvalio.notes.views.annotcomps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.viewer.views.PDFPageView;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;

public abstract class AnnotComponentHideable extends AnnotComponent {

	public AnnotComponentHideable(Context context) {
		super(context);
	}

	public AnnotComponentHideable(BaseAnnotation annotation, PDFPageView pageView) {
		super(annotation, pageView);
	}

	protected void drawAnnotPicture(Canvas canvas) {
		if (m_Annot.getDrawingPicture() != null) {
			float scale = getViewer().getCurrentScale();
			// Translating before scaling keeps BUFFER in view pixels. The rotation matrix that
			// follows is sized from the annotation rectangle and applies in page units.
			canvas.translate(BUFFER, BUFFER);
			canvas.scale(scale, scale);
			Matrix matrix = PageRotation.create(m_PageView.getPage().getPageRotation(), m_Annot.getRectangle().width(),
					m_Annot.getRectangle().height()).matrix;
			canvas.concat(matrix);
			canvas.drawPicture(m_Annot.getDrawingPicture());
		}
	}

	protected void hideAnnot() {
		m_Annot.setInvisible(true);
		m_PageView.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAnnotPicture(canvas);
	}

	@Override
	public void remove() {
		// Visibility is restored before detaching, so the page shows the annotation again once
		// this component is gone.
		m_Annot.setInvisible(false);
		m_PageView.postInvalidate();
		super.remove();
	}

}
