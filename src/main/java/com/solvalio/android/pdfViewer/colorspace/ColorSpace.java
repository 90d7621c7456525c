/*
 * Contract for turning colour data into packed ARGB ints, from one float component set, one
 * integer sample, an interleaved run of samples or separate per-component planes.
 */
package com.solvalio.android.pdfViewer.colorspace;

public interface ColorSpace {
	
	/**
	 * Stored so that indices 0, 3 and 6 are red's weights for x, y and z, and LabColorSpace reads
	 * it that way, so each printed line here is one column.
	 */
	final static	float[] xyzToRgbMatrix =  {  3.2410f, -0.9692f,  0.0556f,
												-1.5374f,  1.8760f, -0.2040f,
												-0.4986f,  0.0416f,  1.0570f };
	
	int getNumComponents();
	int toRgb(float[] comps);
	int toRgbPixel(int []pixel);
	void toRgbRange(int[] pixels, int offset, int count, int[] rgbs);
	void toRgbPlanar(int[][] planes, int[] rgbs);

}
