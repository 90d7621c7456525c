package com.solvalio.android.pdf;

/**
 * An optional content group of a document.
 */
public interface Layer {
}
