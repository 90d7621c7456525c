package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font CourierBold.
 */
public class CourierBoldMetrics {

	public static FontDescriptor getMetrics() {
		throw new UnsupportedOperationException();
	}
}
