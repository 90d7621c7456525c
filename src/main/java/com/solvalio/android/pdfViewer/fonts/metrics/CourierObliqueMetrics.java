package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Courier-Oblique.
 */
public class CourierObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return new FontDescriptor(603, -182, 97, CourierMetrics.WIDTHS);
	}
}
