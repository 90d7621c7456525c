package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font TimesItalic.
 */
public class TimesItalicMetrics {

	public static FontDescriptor getMetrics() {
		throw new UnsupportedOperationException();
	}
}
