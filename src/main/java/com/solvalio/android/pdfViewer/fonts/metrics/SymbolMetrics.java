package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Symbol.
 */
public class SymbolMetrics {

	public static FontDescriptor getMetrics() {
		throw new UnsupportedOperationException();
	}
}
