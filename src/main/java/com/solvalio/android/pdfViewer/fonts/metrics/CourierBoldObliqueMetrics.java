/*
 * Builds the Courier-BoldOblique descriptor with the same ascent, descent and shared widths as
 * Courier-Bold; only the flags value differs.
 */
package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

/**
 * Metrics of the standard font Courier-BoldOblique.
 */
public class CourierBoldObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return StandardFontData.latin(603, -196, 97, CourierMetrics.WIDTHS);
	}
}
