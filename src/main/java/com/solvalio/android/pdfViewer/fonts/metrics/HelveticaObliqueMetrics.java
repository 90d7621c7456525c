package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font Helvetica-Oblique.
 */
public class HelveticaObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return new FontDescriptor(729, -213, 96, HelveticaMetrics.WIDTHS);
	}
}
