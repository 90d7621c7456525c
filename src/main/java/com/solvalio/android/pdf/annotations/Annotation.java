package com.solvalio.android.pdf.annotations;

/**
 * An annotation of a page.
 */
public interface Annotation {
}
