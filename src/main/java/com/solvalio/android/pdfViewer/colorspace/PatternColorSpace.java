/*
 * A colour of this space names a pattern. Only an uncoloured pattern's components carry a colour,
 * and they are converted through the base space. Without a base the space has zero components.
 * Image pixel conversions give black or leave the output untouched.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

/**
 * The Pattern colour space. A colour of it names a pattern; the components
 * of an uncoloured pattern are in the base space.
 */
public class PatternColorSpace implements ColorSpace {

	private final ColorSpace base;

	public PatternColorSpace(ColorSpace base) {
		this.base = base;
	}

	@Override
	public int getNumComponents() {
		return base == null ? 0 : base.getNumComponents();
	}

	@Override
	public int toRgb(float[] comps) {
		// With no base, or with fewer components than the base needs, the result is black.
		return base == null || comps.length < base.getNumComponents() ? Color.BLACK : base.toRgb(comps);
	}

	@Override
	public int toRgbPixel(int[] pixel) {
		return Color.BLACK;
	}

	/**
	 * The range and planar conversions write nothing, so rgbs keeps whatever it held.
	 */
	@Override
	public void toRgbRange(int[] pixels, int offset, int count, int[] rgbs) {
	}

	@Override
	public void toRgbPlanar(int[][] planes, int[] rgbs) {
	}
}
