/*
 * Packs 0..255 RGB samples straight into opaque ARGB ints with bit shifts, and scales 0..1 float
 * components by 255; a single shared instance serves every caller.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

public class DeviceRgbColorSpace implements ColorSpace {
	
	private static final DeviceRgbColorSpace instance = new DeviceRgbColorSpace();

	private DeviceRgbColorSpace() {}

	public static DeviceRgbColorSpace getInstance() {
		return instance;
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	@Override
	public int toRgb(float[] comps)  {		
		// Components are truncated, not rounded: 0.999 gives 254.
		return Color.argb(0xff, (int) (comps[0]*255), (int) (comps[1]*255), (int) (comps[2]*255));
	}


	@Override
	public int toRgbPixel(int[] pixel) {
		// Samples must lie in 0..255, or their high bits spill into the neighbouring channel; for
		// example, (255, 128, 0) packs to 0xFFFF8000.
		return (0xff000000 | pixel[0] << 16) | (pixel[1] << 8) | pixel[2];		
	}


	@Override
	public void toRgbRange(int[] pixels, int offset, int count, int[] rgbs) {
		// p advances inside the body while co steps three ints per pixel through the interleaved
		// run.
		for (int p = 0, co = offset; p < count; co+=3) {
			rgbs[p++] = 0xff000000 | (pixels[co] << 16) | (pixels[co + 1] << 8) | pixels[co + 2];
		}
	}


	@Override
	public void toRgbPlanar(int[][] planes, int[] rgbs) {
		for (int p = 0, len = rgbs.length; p < len; ++p) {
			rgbs[p] = 0xff000000 | (planes[0][p] << 16) | (planes[1][p] << 8) | planes[2][p];
		}
	}

}
