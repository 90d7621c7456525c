/*
 * Builds the Helvetica-Oblique descriptor with its own descent and flags, reusing the width table
 * held by HelveticaMetrics.
 */
package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

/**
 * Metrics of the standard font Helvetica-Oblique.
 */
public class HelveticaObliqueMetrics {

	public static FontDescriptor getMetrics() {
		return StandardFontData.latin(729, -213, 96, HelveticaMetrics.WIDTHS);
	}
}
