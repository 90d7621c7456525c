package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Metrics of the standard font ZapfDingbats.
 */
public class ZapfDingbatsMetrics {

	/**
	 * The advance width of U+0020, its one character below U+0100.
	 */
	static final int[] WIDTHS = { 278 };

	public static FontDescriptor getMetrics() {
		return new FontDescriptor(819, -144, 4, WIDTHS);
	}
}
