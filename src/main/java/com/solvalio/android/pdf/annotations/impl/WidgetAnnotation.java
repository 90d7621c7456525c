package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Widget annotation of a form field.
 */
public class WidgetAnnotation extends BaseAnnotation {

	public WidgetAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	public void setFlipOffset(float flipOffset) {
		throw new UnsupportedOperationException();
	}
}
