/*
 * A single static switch; the private flag is assigned only where it is declared, so
 * isUseSubstituteFont returns true.
 */
package com.solvalio.android.pdf.errors;

/**
 * How errors in documents are handled.
 */
public class PDFErrorHandling {

	private static boolean useSubstituteFont = true;

	/**
	 * @return true if a font that cannot be loaded is replaced by a standard
	 *         font, false if it is an error
	 */
	public static boolean isUseSubstituteFont() {
		return useSubstituteFont;
	}
}
