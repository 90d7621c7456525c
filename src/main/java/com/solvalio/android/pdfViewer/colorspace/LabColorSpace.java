/*
 * Converts CIE L*a*b* values to sRGB. Components are clamped to L 0..100 and the configured a and
 * b ranges, turned into XYZ through the inverse Lab function scaled by a fixed reference white,
 * multiplied by the shared XYZ-to-RGB matrix, clipped to 0..1 and gamma encoded. Only the
 * constructor arguments that are non-null replace the default ranges and white point. Integer
 * sample paths first stretch 0..255 onto those ranges.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

public class LabColorSpace implements ColorSpace {
	
	private float[] aRange = {-100, 100};
	private float[] bRange = {-100, 100};
	private float[] whitePoint = {0, 0, 0};
	private float[] referenceWhite = {0.9505f, 1, 1.0890f};
	
	private final static float labThreshold = 6 / 29f;
	private final static float labOffset = 4 / 29f;
	/**
	 * 108/841 is 3 × (6/29)², the slope of the linear segment that inverseLabF uses below the
	 * threshold.
	 */
	private final static float labSlope = (108 / 841f);
	
	public LabColorSpace(float[] overallWhitePoint, float[] wp, float[] aRng, float[] bRng) {
		if (wp != null) {
			whitePoint[0] = wp[0];
			whitePoint[1] = wp[1];
			whitePoint[2] = wp[2];
		}
		
		if (aRng != null) {
			aRange[0] = aRng[0];
			aRange[1] = aRng[1];
		}
		
		if (bRng != null) {
			bRange[0] = bRng[0];
			bRange[1] = bRng[1];
		}
	}
	

	private float inverseLabF(float comp) {
		// At or above 6/29 the component is cubed, and below it a linear piece is used; for
		// example, 0.1 gives (0.1 − 0.1379) × 0.1284 ≈ −0.0049.
		if (comp >= labThreshold) {
			return (float) Math.pow(comp, 3);
		} else {
			return (comp - labOffset) * labSlope;
		}
	}


	private float[] xyzToSrgb(float x, float y, float z) {
		
		float rLinear = xyzToRgbMatrix[0] * x + xyzToRgbMatrix[3] * y + xyzToRgbMatrix[6] * z;
        float gLinear = xyzToRgbMatrix[1] * x + xyzToRgbMatrix[4] * y + xyzToRgbMatrix[7] * z;
        float bLinear = xyzToRgbMatrix[2] * x + xyzToRgbMatrix[5] * y + xyzToRgbMatrix[8] * z;
        
        // Clipping before gamma encoding keeps the argument of pow at zero or above, and keeps
        // each channel within 0..1 before scaling to 255.
        rLinear = Math.max(0f, Math.min(1f, rLinear));
        gLinear = Math.max(0f, Math.min(1f, gLinear));
        bLinear = Math.max(0f, Math.min(1f, bLinear));
        
		// Linear RGB to sRGB gamma encoding
		rLinear = (float) ((rLinear <= 0.0031308) ? rLinear * 12.92 : (1.0 + 0.055) * Math.pow(rLinear, (1.0 / 2.4)) - 0.055);
		gLinear = (float) ((gLinear <= 0.0031308) ? gLinear * 12.92 : (1.0 + 0.055) * Math.pow(gLinear, (1.0 / 2.4)) - 0.055);
		bLinear = (float) ((bLinear <= 0.0031308) ? bLinear * 12.92 : (1.0 + 0.055) * Math.pow(bLinear, (1.0 / 2.4)) - 0.055);
		return new float[] { rLinear, gLinear, bLinear };
	}
	
	@Override
	public int getNumComponents() {
		return 3;
	}
	
	

	@Override
	public int toRgb(float[] comps) {

        // Example: L = 100, a = 0, b = 0 gives tL = 1, so x, y and z equal the reference white
        // (0.9505, 1, 1.089); red works out to about 1.0002 and clips to 1, giving near white.
        float L = Math.min(Math.max(0, comps[0]), 100);
        float a = Math.min(Math.max(aRange[0], comps[1]), aRange[1]);
        float b = Math.min(Math.max(bRange[0], comps[2]), bRange[1]);

        // CIELAB to CIEXYZ conversion
        float tL = (L + 16) / 116;
        float x = referenceWhite[0] * inverseLabF(tL + a / 500);
        float y = referenceWhite[1] * inverseLabF(tL);
        float z = referenceWhite[2] * inverseLabF(tL - b / 200);
        
        float[] rgb = xyzToSrgb(x, y, z);
        
        // Channels are truncated when cast, so only a channel of exactly 1.0 reaches 255.
        return Color.argb(0xff, (int) (rgb[0] * 255f), (int)(rgb[1] * 255f), (int)(rgb[2] * 255f));
	}
	

	@Override
	public int toRgbPixel(int[] pixel) {
		// The integer values are taken as L, a and b as they are, with none of the 0..255 scaling
		// that toRgbRange and toRgbPlanar apply.
		return toRgb(new float[] {pixel[0], pixel[1], pixel[2]} );
	}


	@Override
	public void toRgbRange(int[] pixels, int offset, int count, int[] rgbs) {
		float[] comps = new float[3];
		for (int p = 0; p < count; ++p) {
			// Samples 0..255 span L 0..100 and the a and b ranges.
			comps[0] = pixels[offset + 3 * p] * 100 / 255f;
			// Example: with the default a range of −100..100, a sample of 128 gives −100 + 128 ×
			// 200 / 255 ≈ 0.39.
			comps[1] = aRange[0] + pixels[offset + 3 * p + 1] * (aRange[1] - aRange[0]) / 255f;
			comps[2] = bRange[0] + pixels[offset + 3 * p + 2] * (bRange[1] - bRange[0]) / 255f;
			rgbs[p] = toRgb(comps);
		}
	}

	@Override
	public void toRgbPlanar(int[][] planes, int[] rgbs) {
		float[] comps = new float[3];
		for (int p = 0, len = rgbs.length; p < len; ++p) {
			// Same mapping as toRgbRange, except the three components come from separate planes at
			// index p.
			comps[0] = planes[0][p] * 100 / 255f;
			comps[1] = aRange[0] + planes[1][p] * (aRange[1] - aRange[0]) / 255f;
			comps[2] = bRange[0] + planes[2][p] * (bRange[1] - bRange[0]) / 255f;
			rgbs[p] = toRgb(comps);
		}
	}
}
