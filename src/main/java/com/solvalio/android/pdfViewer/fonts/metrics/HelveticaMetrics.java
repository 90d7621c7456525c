package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Helvetica.
 */
public class HelveticaMetrics {

	public static FontDescriptor getMetrics() {
		throw new UnsupportedOperationException();
	}
}
