package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.pdf.annotations.impl.WidgetAnnotation;
import com.solvalio.android.pdf.form.FormField;

import java.util.Vector;

/**
 * A form field.
 */
public class FieldImpl implements FormField {

	/**
	 * @return the widget of the field, or of one of its kids, with the given
	 *         object reference; null if there is none
	 */
	public static WidgetAnnotation findWidget(FieldImpl field, int objectNumber, int generationNumber) {
		throw new UnsupportedOperationException();
	}

	public Vector getWidgets() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEmpty() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRequired() {
		throw new UnsupportedOperationException();
	}
}
