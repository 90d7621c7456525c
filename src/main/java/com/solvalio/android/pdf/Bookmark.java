package com.solvalio.android.pdf;

/**
 * A bookmark of the document outline.
 */
public interface Bookmark {
}
