/*
 * Builds the Helvetica-BoldOblique descriptor from fixed ascent, descent and flags, reusing the
 * width table held by HelveticaBoldMetrics.
 */
package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

/**
 * Metrics of the standard font Helvetica-BoldOblique.
 */
public class HelveticaBoldObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return StandardFontData.latin(729, -218, 96, HelveticaBoldMetrics.WIDTHS);
	}
}
