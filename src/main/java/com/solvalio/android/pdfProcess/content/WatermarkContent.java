package com.solvalio.android.pdfProcess.content;

/**
 * Content of the demo watermark forms.
 */
public class WatermarkContent {

	public static byte[] getGrayContent() {
		throw new UnsupportedOperationException();
	}

	public static byte[] getBlueContent() {
		throw new UnsupportedOperationException();
	}
}
