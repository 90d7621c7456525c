/*
 * Turns a drawn rectangle into a new signature field on the page rather than into an annotation.
 * initAnnot makes nothing, and drawingFinished removes the tool, picks a free field name, adds the
 * field and selects its first widget.
 */
package com.solvalio.notes.views.annotcomps.drawingtools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.form.AcroForm;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.util.Log;

/**
 * Places an empty signature field, named Signature1, Signature2..., where the
 * square is drawn, and selects its widget.
 */
public class SignatureDrawingTool extends BlackSquareDrawingTool {

	public SignatureDrawingTool(Context context) {
		super(context);
	}

	/**
	 * The tool has no settings and is never sticky.
	 */
	@Override
	protected boolean checkSticky() {
		return false;
	}

	@Override
	protected Annotation initAnnot(PointF location) {
		return null;
	}

	@Override
	protected void drawingFinished(RectF bounds) {
		((ViewGroup) getParent()).removeView(this);
		getViewer().clearDrawingTool();
		PDFPage page = m_PageView.getPage();
		AcroForm form = page.getDocument().getAcroForm();
		// Counting starts at 1, so with Signature1 and Signature2 present the field becomes
		// Signature3, and a document without an AcroForm always gets Signature1.
		int n = 1;
		while (form != null && form.getField("Signature" + n) != null) //$NON-NLS-1$
			n++;
		try {
			SignatureField field = page.addSignatureField("Signature" + n, page.convRect(bounds)); //$NON-NLS-1$
			m_PageView.invalidate();
			getViewer().selectAnnotation((Annotation) field.getWidgets().get(0), page.getPageIndex());
		} catch (PDFException e) {
			Log.error(e);
		}
	}
}
