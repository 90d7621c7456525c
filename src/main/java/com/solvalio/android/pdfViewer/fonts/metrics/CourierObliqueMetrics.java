/*
 * Builds the Courier-Oblique descriptor from Courier's ascent, descent and widths, with the flags
 * value that Courier-BoldOblique also uses.
 */
package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

/**
 * Metrics of the standard font Courier-Oblique.
 */
public class CourierObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return StandardFontData.latin(603, -182, 97, CourierMetrics.WIDTHS);
	}
}
