/*
 * Builds the Courier-Bold descriptor from fixed ascent, descent and flags, reusing Courier's width
 * table, whose every slot is 600.
 */
package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

/**
 * Metrics of the standard font Courier-Bold.
 */
public class CourierBoldMetrics {

	public static FontDescriptor getMetrics() {
		return StandardFontData.latin(603, -196, 33, CourierMetrics.WIDTHS);
	}
}
