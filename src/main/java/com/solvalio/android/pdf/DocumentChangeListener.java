/*
 * Callback that is handed a DocumentEvent for each change made to a document.
 */
package com.solvalio.android.pdf;

/**
 * Receives the changes made to a document.
 */
public interface DocumentChangeListener {

	void documentChanged(DocumentEvent e);
}
