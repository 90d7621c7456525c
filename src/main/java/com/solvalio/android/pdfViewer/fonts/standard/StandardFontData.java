/*
 * Builds the descriptors of the Latin standard fonts, all on WinAnsiEncoding plus a fixed string
 * of 13 extra characters, and names Helvetica as the default font. A width array has one slot for
 * each code from 32 to 255, then one for each extra character in string order, so LATIN_WIDTHS is
 * 224 + 13 = 237.
 */
package com.solvalio.android.pdfViewer.fonts.standard;

import com.solvalio.android.pdfViewer.fonts.FontDescriptor;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaMetrics;

/**
 * Data of the standard fonts: the descriptor of the default one, Helvetica,
 * and the characters of the Latin ones.
 */
public class StandardFontData {

	/**
	 * The characters of the Latin standard fonts that WinAnsiEncoding lacks:
	 * fi, fl, dotlessi, Lslash, lslash, fraction, breve, dotaccent, ring,
	 * hungarumlaut, ogonek, caron and minus.
	 */
	private static final String LATIN_OTHERS = "\uFB01\uFB02\u0131\u0141\u0142\u2044\u02D8\u02D9\u02DA\u02DD\u02DB\u02C7\u2212";

	/**
	 * The number of widths of a Latin standard font.
	 */
	public static final int LATIN_WIDTHS = 0x100 - 0x20 + LATIN_OTHERS.length();

	/**
	 * @param widths
	 *            the advance widths of the codes 32 to 255 of
	 *            WinAnsiEncoding (0 for those it lacks), then of the
	 *            characters it lacks
	 * @return the descriptor of a Latin standard font
	 */
	public static FontDescriptor latin(int ascent, int descent, int flags, int[] widths) {
		// Every Latin font gets the same encoding and the same extra-character string; the callers
		// differ only in metrics and widths.
		return new FontDescriptor(ascent, descent, flags, FontEncoding.getEncoding("WinAnsiEncoding"), LATIN_OTHERS, widths);
	}

	public static FontDescriptor getDefault() {
		// The default is whatever HelveticaMetrics builds, so a change to Helvetica's metrics also
		// changes the fallback.
		return HelveticaMetrics.getMetrics();
	}
}
