package com.solvalio.android.pdfViewer.fonts.standard;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;

/**
 * Descriptor of the default standard font.
 */
public class StandardFontData {

	public static FontDescriptor getDefault() {
		throw new UnsupportedOperationException();
	}

	public static FontDescriptor getDefaultDescriptor() {
		throw new UnsupportedOperationException();
	}
}
