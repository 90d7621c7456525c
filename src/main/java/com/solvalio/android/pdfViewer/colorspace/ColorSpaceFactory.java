package com.solvalio.android.pdfViewer.colorspace;

/**
 * Creates colour spaces.
 */
public class ColorSpaceFactory {

	/**
	 * @return the colour space of a new graphics state
	 */
	public static ColorSpace getDefault() {
		throw new UnsupportedOperationException();
	}
}
