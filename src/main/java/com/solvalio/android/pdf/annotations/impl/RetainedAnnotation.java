package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

/**
 * Link annotation: kept as it is when annotations are flattened.
 */
public class RetainedAnnotation extends BaseAnnotation {
}
