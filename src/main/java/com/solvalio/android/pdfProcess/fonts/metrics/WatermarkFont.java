package com.solvalio.android.pdfProcess.fonts.metrics;

import android.graphics.RectF;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaMetrics;

/**
 * Metrics of the font of the demo watermark, Helvetica.
 */
public class WatermarkFont {

	private static final FontDescriptor HELVETICA = HelveticaMetrics.getMetrics();

	/**
	 * The advance widths of Helvetica, in thousandths, of the codes 32 to 255
	 * of WinAnsiEncoding (which are those of Latin-1 from 160 on).
	 */
	private static final float[] WIDTHS = HELVETICA.getWidths(FontEncoding.forName("WinAnsiEncoding"));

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
	 * of the text (characters U+0020 to U+007E and U+00A0 to U+00FF), and
	 * from the ascent above the baseline (a negative y) to the descent below
	 * it.
	 * 
	 * @return the bounds of the text drawn in this font
	 */
	public RectF getStringBounds(String text) {
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += WIDTHS[text.charAt(i) - 0x20];
		return new RectF(0, -HELVETICA.getAscent() * size / 1000, width * size / 1000,
				-HELVETICA.getDescent() * size / 1000);
	}
}
