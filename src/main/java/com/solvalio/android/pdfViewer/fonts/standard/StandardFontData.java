package com.solvalio.android.pdfViewer.fonts.standard;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaMetrics;

/**
 * Descriptor of the default standard font, Helvetica.
 */
public class StandardFontData {

	public static FontDescriptor getDefault() {
		return HelveticaMetrics.getMetrics();
	}

	public static FontDescriptor getDefaultDescriptor() {
		return getDefault();
	}
}
