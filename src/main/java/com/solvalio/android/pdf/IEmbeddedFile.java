package com.solvalio.android.pdf;

/**
 * A file embedded in a document.
 */
public interface IEmbeddedFile {
}
