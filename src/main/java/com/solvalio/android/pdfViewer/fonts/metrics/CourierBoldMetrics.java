package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Courier-Bold.
 */
public class CourierBoldMetrics {

	public static FontDescriptor getMetrics() {
		return new FontDescriptor(603, -196, 33, CourierMetrics.WIDTHS);
	}
}
