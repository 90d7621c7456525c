/*
 * Turns an Android Bitmap into a PDF image stream. The pixels are read once as ARGB ints. The
 * colour data is either the bitmap's own JPEG encoding or raw 8-bit RGB triples. When the bitmap
 * has alpha, the alpha becomes a separate DeviceGray image set as SMask.
 */
package com.solvalio.android.pdfProcess.content;

import android.graphics.Bitmap;

import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.internal.ImageDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An image XObject made from a bitmap: its RGB samples, compressed with JPEG
 * or else with Flate, and the alpha as a soft mask when the bitmap has alpha.
 */
public class ImageXObject extends ImageDictionary {

	/**
	 * @param xDpi
	 *            not used: the image is as many units wide and high as the
	 *            bitmap has pixels, the drawing scales it
	 * @param compression
	 *            PDFPage.COMPRESSION_JPEG for JPEG; any other value gives
	 *            Flate
	 * @param quality
	 *            the JPEG quality, 0 to 100
	 */
	public ImageXObject(Bitmap bitmap, int xDpi, int yDpi, int compression, int quality) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// The pixels come as packed ARGB ints; the array is needed for the alpha mask even on the
		// JPEG path.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		describe(this, w, h, "DeviceRGB");
		if (compression == PDFPage.COMPRESSION_JPEG) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The JPEG data is encoded from the Bitmap itself, not from the pixel array, and JPEG
			// holds no alpha.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
				throw new IOException("JPEG compression failed");
			put("Filter", new PdfName("DCTDecode"));
			setRawData(out.toByteArray());
		} else {
			byte[] rgb = new byte[pixels.length * 3];
			for (int i = 0; i < pixels.length; i++) {
				// For the pixel 0x80FF8000 the bytes are FF, 80 and 00; the cast keeps only the
				// low 8 bits, so no mask is needed.
				rgb[i * 3] = (byte) (pixels[i] >> 16);
				rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
				rgb[i * 3 + 2] = (byte) pixels[i];
			}
			setData(rgb);
		}
		if (bitmap.hasAlpha()) {
			byte[] alpha = new byte[pixels.length];
			for (int i = 0; i < pixels.length; i++)
				alpha[i] = (byte) (pixels[i] >>> 24);
			ImageDictionary mask = new ImageDictionary();
			describe(mask, w, h, "DeviceGray");
			mask.setData(alpha);
			setEntry("SMask", mask);
		}
	}

	/**
	 * Sets the keys shared by the colour image and its mask, both at 8 bits per component.
	 */
	private static void describe(ImageDictionary image, int w, int h, String colorSpace) {
		image.put("Type", new PdfName("XObject"));
		image.put("Subtype", new PdfName("Image"));
		image.put("Width", new PdfNumber(w));
		image.put("Height", new PdfNumber(h));
		image.put("ColorSpace", new PdfName(colorSpace));
		image.put("BitsPerComponent", new PdfNumber(8));
	}
}
