package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Courier-BoldOblique.
 */
public class CourierBoldObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return new FontDescriptor(603, -196, 97, CourierMetrics.WIDTHS);
	}
}
