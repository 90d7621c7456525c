package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

/**
 * Widget annotation of a form field.
 */
public class WidgetAnnotation extends BaseAnnotation {

	public void setFlipOffset(float flipOffset) {
		throw new UnsupportedOperationException();
	}
}
