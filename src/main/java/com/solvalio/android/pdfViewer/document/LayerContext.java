package com.solvalio.android.pdfViewer.document;

/**
 * Decides, from the document's layers, whether optional content is visible.
 */
public class LayerContext {

	public LayerContext(LayerManager manager) {
		throw new UnsupportedOperationException();
	}
}
