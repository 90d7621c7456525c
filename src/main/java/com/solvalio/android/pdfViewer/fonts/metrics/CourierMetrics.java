/*
 * Builds the Courier descriptor and owns the one width table that every Courier variant passes on.
 * The table is filled with 600 for every slot when the class loads.
 */
package com.solvalio.android.pdfViewer.fonts.metrics;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

import java.util.Arrays;

/**
 * Metrics of the standard font Courier.
 */
public class CourierMetrics {

	/**
	 * Every character of Courier is 600 wide.
	 */
	static final int[] WIDTHS = new int[StandardFontData.LATIN_WIDTHS];

	static {
		// Every slot gets 600, the extra characters after the WinAnsi codes included.
		// CourierBoldMetrics, CourierObliqueMetrics and CourierBoldObliqueMetrics pass this same
		// array.
		Arrays.fill(WIDTHS, 600);
	}

	public static FontDescriptor getMetrics() {
		return StandardFontData.latin(603, -182, 33, WIDTHS);
	}
}
