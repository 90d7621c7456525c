/*
 * Checked exception that EmbeddedFontFile throws for data it cannot read as a font.
 */
package com.solvalio.android.pdfViewer.fonts.embedded;

/**
 * Thrown when a font cannot be loaded.
 */
public class FontException extends Exception {

	public FontException(String message) {
		super(message);
	}
}
