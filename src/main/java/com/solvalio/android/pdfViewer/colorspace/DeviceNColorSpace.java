/*
 * Maps N colorant tints to ARGB by running them through a tint-transform function and converting
 * the function's output in a base colour space. The constructor records whether every colorant is
 * named None, and if so every conversion returns fully transparent. Integer samples are scaled
 * from 0..255 to 0..1 before the transform. A transform that throws gives opaque black, so one bad
 * function never stops a whole image from converting.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdfViewer.function.FunctionBase;

public class DeviceNColorSpace implements ColorSpace {

	private ColorSpace baseSpace;
	private FunctionBase tintTransform;
	private int numComponents;
	private boolean noneOnly;
	/**
	 * Reused by every toRgbPixel call to avoid allocating per pixel, so its contents only last
	 * until the next call.
	 */
	private float[] inputBuffer;
	
	private static final int transparent = Color.argb(0x0, 0, 0, 0);
	
	public DeviceNColorSpace(PdfArray colorantNames, ColorSpace baseSpace, FunctionBase tintTransform) throws PDFException {
		this.baseSpace = baseSpace;
		this.tintTransform = tintTransform;
		this.numComponents = colorantNames.size();
		this.inputBuffer = new float[colorantNames.size()];
		
		// Check if any color in DeviceN is not None
		noneOnly = true;
		for (int n = 0; n < colorantNames.size(); ++n) {
			// Each entry is cast to PdfName, so the array must hold only names; the first name
			// that is not None ends the scan.
			if (!PageRotation.isEqual(((PdfName) colorantNames.get(n)).getName(), "None")) {
				noneOnly = false;
				break;
			}
		}
	}
	
	
	@Override
	public int getNumComponents() {
		return numComponents;
	}


	@Override
	public int toRgb(float[] comps) {
		if (noneOnly) {
			return transparent;
		} 
		
		try {
			float[] altComps = tintTransform.evaluate(comps);
			return baseSpace.toRgb(altComps);
		} catch (PDFException e) {
			return Color.BLACK;
		}		
	}


	@Override
	public int toRgbPixel(int[] pixel) {
		for (int c = 0; c < pixel.length; ++c) {
			// Example: a sample of 255 becomes 1.0 and 51 becomes 0.2.
			inputBuffer[c] = pixel[c] / 255f;
		}
		
		return toRgb(inputBuffer);
	}


	@Override
	public void toRgbRange(int[] pixels, int offset, int count, int[] rgbs) {
		float[] comps = new float[numComponents];
		for (int p = 0; p < count; ++p) {
			for (int c = 0; c < numComponents; ++c) {
				comps[c] = pixels[offset + c] / 255f;
			}
			
			rgbs[p] = toRgb(comps);
			
			// Pixels are interleaved, so each one starts numComponents ints after the last; with
			// four components, pixel 2 starts at offset + 8.
			offset += numComponents;
		}
	}


	@Override
	public void toRgbPlanar(int[][] planes, int[] rgbs) {
		float[] comps = new float[numComponents];
		for (int p = 0, len = rgbs.length; p < len; ++p) {
			for (int c = 0; c < numComponents; ++c) {
				// Plane c holds component c for every pixel, so one pixel is gathered by reading
				// the same index p in each plane.
				comps[c] = planes[c][p] / 255f;
			}
							
			rgbs[p] = toRgb(comps);						
		}
	}

}
