/*
 * Adds nothing to WidgetAnnotation: it passes field, dictionary, flip offset and layer context
 * straight up, so only its type sets it apart from other widgets.
 */
package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.form.impl.FieldImpl;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfViewer.document.LayerContext;

/**
 * Widget that is flattened only when asked for: a push button's, which has
 * no value.
 */
public class OptionalWidgetAnnotation extends WidgetAnnotation {

	public OptionalWidgetAnnotation(FieldImpl field, PdfDictionary dict, float flipOffset, LayerContext lc) {
		super(field, dict, flipOffset, lc);
	}
}
