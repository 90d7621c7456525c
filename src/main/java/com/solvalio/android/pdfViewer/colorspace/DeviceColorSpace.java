/*
 * Converts gray and CMYK components to opaque ARGB through one shared rgb routine. The same
 * routine serves float components, single pixels, interleaved runs and planar buffers. Only the
 * two shared instances exist.
 */
package com.solvalio.android.pdfViewer.colorspace;

/**
 * The DeviceGray (one component) and DeviceCMYK (four components) colour
 * spaces.
 */
public class DeviceColorSpace implements ColorSpace {

	public static final DeviceColorSpace GRAY = new DeviceColorSpace(1);

	public static final DeviceColorSpace CMYK = new DeviceColorSpace(4);

	private final int n;

	private DeviceColorSpace(int n) {
		this.n = n;
	}

	@Override
	public int getNumComponents() {
		return n;
	}

	/**
	 * @return the colour of components 0..255
	 */
	private int rgb(int c, int m, int y, int k) {
		if (n == 1)
			return 0xff000000 | c << 16 | c << 8 | c;
		// Each channel is (255 - ink) * (255 - k) / 255. For example, c=0, m=255, y=255, k=0 gives
		// 0xffff0000, which is red.
		return 0xff000000 | (255 - c) * (255 - k) / 255 << 16 | (255 - m) * (255 - k) / 255 << 8 | (255 - y) * (255 - k) / 255;
	}

	private static int clamp(float v) {
		// Scales a 0..1 component to 0..255, rounds it and clamps it; for example, 0.5 gives 128
		// and 1.2 gives 255.
		return Math.max(0, Math.min(255, Math.round(v * 255)));
	}

	@Override
	public int toRgb(float[] comps) {
		if (n == 1)
			return rgb(clamp(comps[0]), 0, 0, 0);
		return rgb(clamp(comps[0]), clamp(comps[1]), clamp(comps[2]), clamp(comps[3]));
	}

	@Override
	public int toRgbPixel(int[] pixel) {
		// Integer pixel values are taken as already 0..255 and are not clamped.
		return n == 1 ? rgb(pixel[0], 0, 0, 0) : rgb(pixel[0], pixel[1], pixel[2], pixel[3]);
	}

	@Override
	public void toRgbRange(int[] pixels, int offset, int count, int[] rgbs) {
		// The offset advances by the component count, because pixels are interleaved.
		for (int p = 0; p < count; p++, offset += n)
			rgbs[p] = n == 1 ? rgb(pixels[offset], 0, 0, 0) : rgb(pixels[offset], pixels[offset + 1], pixels[offset + 2], pixels[offset + 3]);
	}

	@Override
	public void toRgbPlanar(int[][] planes, int[] rgbs) {
		for (int p = 0; p < rgbs.length; p++)
			rgbs[p] = n == 1 ? rgb(planes[0][p], 0, 0, 0) : rgb(planes[0][p], planes[1][p], planes[2][p], planes[3][p]);
	}
}
