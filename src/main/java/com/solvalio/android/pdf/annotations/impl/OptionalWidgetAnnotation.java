package com.solvalio.android.pdf.annotations.impl;

/**
 * Widget that is flattened only when asked for.
 */
public class OptionalWidgetAnnotation extends WidgetAnnotation {
}
