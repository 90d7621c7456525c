/*
 * A BaseAnnotation with no added state or behaviour; create makes one for each Popup dictionary,
 * and StateAnnotation builds on it.
 */
package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Popup annotation, and the base of replies: never flattened.
 */
public class PersistentAnnotation extends BaseAnnotation {

	public PersistentAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}
}
