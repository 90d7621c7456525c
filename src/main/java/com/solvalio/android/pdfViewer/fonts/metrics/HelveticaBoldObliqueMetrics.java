package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Helvetica-BoldOblique.
 */
public class HelveticaBoldObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return new FontDescriptor(729, -218, 96, HelveticaBoldMetrics.WIDTHS);
	}
}
