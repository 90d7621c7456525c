package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Widget that is flattened only when asked for.
 */
public class OptionalWidgetAnnotation extends WidgetAnnotation {

	public OptionalWidgetAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}
}
