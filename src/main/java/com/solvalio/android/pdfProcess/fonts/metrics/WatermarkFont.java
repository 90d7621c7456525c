package com.solvalio.android.pdfProcess.fonts.metrics;

import android.graphics.RectF;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaMetrics;

/**
 * Metrics of the font of the demo watermark, Helvetica.
 */
public class WatermarkFont {

	private static final FontDescriptor HELVETICA = HelveticaMetrics.getMetrics();

	private final float size;

	private WatermarkFont(float size) {
		this.size = size;
	}

	/**
	 * @return the watermark font at the size
	 */
	public static WatermarkFont deriveFont(float size) {
		return new WatermarkFont(size);
	}

	/**
	 * The bounds run from the origin of the baseline along the advance widths
	 * of the text (characters from U+0020 to U+00FF), and from the ascent
	 * above the baseline (a negative y) to the descent below it.
	 * 
	 * @return the bounds of the text drawn in this font
	 */
	public RectF getStringBounds(String text) {
		float[] widths = HELVETICA.getWidths();
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += widths[text.charAt(i) - 0x20];
		return new RectF(0, -HELVETICA.getAscent() * size / 1000, width * size / 1000,
				-HELVETICA.getDescent() * size / 1000);
	}
}
