package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

/**
 * Popup annotation: never flattened.
 */
public class PersistentAnnotation extends BaseAnnotation {
}
