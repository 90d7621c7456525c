/*
 * Measures text for the watermark with the built-in Helvetica metrics in WinAnsiEncoding. The
 * width table and metrics are loaded once and shared, and each instance holds only a size.
 */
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

	private static final FontEncoding WIN_ANSI = FontEncoding.getEncoding("WinAnsiEncoding");

	/**
	 * The advance widths of Helvetica, in thousandths, of the codes 32 to 255
	 * of WinAnsiEncoding.
	 */
	private static final float[] WIDTHS = HELVETICA.getWidths(WIN_ANSI);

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
	 * of the text in WinAnsiEncoding (a character it lacks is measured as
	 * '?', a control as nothing), and from the ascent above the baseline (a
	 * negative y) to the descent below it.
	 * 
	 * @return the bounds of the text drawn in this font
	 */
	public RectF getStringBounds(String text) {
		float width = 0;
		for (byte code : WIN_ANSI.encode(text, false))
			if ((code & 0xFF) >= 0x20)
				width += WIDTHS[(code & 0xFF) - 0x20];
		// The ascent and descent are in thousandths, like the widths, and are scaled by size /
		// 1000 in the same way.
		return new RectF(0, -HELVETICA.getAscent() * size / 1000, width * size / 1000,
				-HELVETICA.getDescent() * size / 1000);
	}
}
