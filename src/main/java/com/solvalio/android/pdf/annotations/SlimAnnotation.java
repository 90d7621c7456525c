package com.solvalio.android.pdf.annotations;

import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

/**
 * Light representation of an editable annotation: its dictionary, rectangle
 * and drawing.
 */
public class SlimAnnotation {

	public SlimAnnotation(PdfDictionary dict, LayerContext lc, float flipOffset, PageResources resources, int pageIndex)
			throws PDFException {
		throw new UnsupportedOperationException();
	}

	public SlimAnnotation(PdfDictionary dict, RectF rect, Picture picture, int pageIndex) {
		throw new UnsupportedOperationException();
	}
}
