/*
 * Builds the whole palette at construction by converting each table entry through the base space
 * once. Every conversion afterwards is a clamped array lookup.
 */
package com.solvalio.android.pdfViewer.colorspace;

/**
 * The Indexed colour space: a component is an index into a table of colours
 * of the base space.
 */
public class IndexedColorSpace implements ColorSpace {

	private final int[] palette;

	/**
	 * @param lookup
	 *            the table, the base space's components of each colour as
	 *            bytes 0..255
	 */
	public IndexedColorSpace(ColorSpace base, int hival, byte[] lookup) {
		int n = base.getNumComponents();
		palette = new int[hival + 1];
		float[] comps = new float[n];
		for (int i = 0; i <= hival; i++) {
			for (int c = 0; c < n; c++)
				comps[c] = i * n + c < lookup.length ? (lookup[i * n + c] & 0xff) / 255f : 0;
			palette[i] = base.toRgb(comps);
		}
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	private int color(int index) {
		// An out-of-range index is clamped to 0 or hival rather than throwing.
		return palette[Math.max(0, Math.min(palette.length - 1, index))];
	}

	@Override
	public int toRgb(float[] comps) {
		// The float component is the index itself, not a 0..1 value; 2.6 selects entry 3.
		return color(Math.round(comps[0]));
	}

	@Override
	public int toRgbPixel(int[] pixel) {
		return color(pixel[0]);
	}

	@Override
	public void toRgbRange(int[] pixels, int offset, int count, int[] rgbs) {
		for (int p = 0; p < count; p++)
			rgbs[p] = color(pixels[offset + p]);
	}

	@Override
	public void toRgbPlanar(int[][] planes, int[] rgbs) {
		for (int p = 0; p < rgbs.length; p++)
			rgbs[p] = color(planes[0][p]);
	}
}
