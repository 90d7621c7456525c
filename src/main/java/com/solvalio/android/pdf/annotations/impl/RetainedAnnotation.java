/*
 * A BaseAnnotation with no added behaviour; create makes one for each Link dictionary, whose
 * destination stays in that dictionary.
 */
package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Link annotation: kept as it is when annotations are flattened.
 */
public class RetainedAnnotation extends BaseAnnotation {

	public RetainedAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}
}
