package com.solvalio.android.pdfProcess.fonts.metrics;

import android.graphics.RectF;

/**
 * Metrics of the font of the demo watermark.
 */
public class WatermarkFont {

	/**
	 * @return the watermark font at the size
	 */
	public static WatermarkFont deriveFont(float size) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the bounds of the text drawn in this font
	 */
	public RectF getStringBounds(String text) {
		throw new UnsupportedOperationException();
	}
}
