package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.form.impl.FieldImpl;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Widget annotation of a form field.
 */
public class WidgetAnnotation extends BaseAnnotation {

	protected final FieldImpl field;

	public WidgetAnnotation(FieldImpl field, PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
		this.field = field;
	}

	/**
	 * Sets the flip offset of the page the widget was read from; its
	 * rectangle stays as it is in the dictionary.
	 */
	public void setFlipOffset(float flipOffset) {
		this.flipOffset = flipOffset;
	}
}
