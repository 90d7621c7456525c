/*
 * Turns an image stream into an ARGB Bitmap and draws it into the unit square of the current
 * space. decode sends DCT and JPX data to BitmapFactory and raw samples to samples, and returns
 * null for CCITT, JBIG2 or zero size. It then calls itself on an SMask or a stencil Mask stream
 * and multiplies that level into each pixel's alpha. samples unpacks the bits of each row, maps
 * each component through a Decode lookup table, and converts to RGB through the colour space,
 * applying the stencil fill or colour-key transparency.
 */
package com.solvalio.android.pdf.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaceFactory;
import com.solvalio.android.pdfViewer.colorspace.IndexedColorSpace;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.util.MatrixHelper;

/**
 * Decodes image XObjects and inline images to bitmaps and draws them: samples
 * of 1 to 16 bits in any colour space, with their Decode array, JPEG data
 * through BitmapFactory, stencil masks in the fill colour, soft masks, and
 * stencil or colour key masks.
 */
class Images {

	/**
	 * Draws the image into the unit square of the canvas's current space.
	 */
	static void draw(Canvas canvas, PdfStream image, PageResources res, GraphicsState gs) throws PDFException {
		Bitmap bitmap = decode(image, res, gs.getFillPaint().getColor());
		if (bitmap == null)
			return;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		canvas.save();
		Matrix m = new Matrix();
		// Bitmap pixels map onto the unit square with y flipped: pixel (0,0) lands at (0,1) and
		// pixel (w,h) at (1,0).
		m.setValues(MatrixHelper.affineValues(1f / w, 0, 0, -1f / h, 0, 1));
		canvas.concat(m);
		// smoothed when made smaller or asked for
		float[] v = { 1, 0 };
		// v is the device length of one pixel's width; a length below 1 means the image is shrunk,
		// so it gets filtered.
		canvas.getMatrix().mapVectors(v);
		PdfObject interpolate = image.get("Interpolate");
		Paint paint = new Paint();
		paint.setFilterBitmap(Math.hypot(v[0], v[1]) < 1 || interpolate != null && interpolate.isKeyword("true"));
		// A stencil's pixels already carry the fill paint's colour, alpha included, so fillAlpha
		// is not applied a second time.
		if (!isMask(image))
			paint.setAlpha(gs.fillAlpha);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.restore();
	}

	static boolean isMask(PdfStream image) throws PDFException {
		PdfObject mask = image.get("ImageMask");
		return mask != null && mask.isKeyword("true");
	}

	/**
	 * @param fill
	 *            the colour of a stencil mask's painted samples
	 * @return the image, null for data that cannot be decoded
	 */
	static Bitmap decode(PdfStream image, PageResources res, int fill) throws PDFException {
		int w = PdfNumbers.getInt(image.get("Width"), 0);
		int h = PdfNumbers.getInt(image.get("Height"), 0);
		byte[] data = image.getDecodedData();
		PdfObject filter = image.get("Filter");
		// The last filter of a chain decides how the data is read.
		String last = filter instanceof PdfArray ? ((PdfArray) filter).get(((PdfArray) filter).size() - 1).toString()
				: filter == null ? "" : filter.toString();
		int[] argb;
		PdfObject maskEntry = image.get("Mask");
		PdfObject softMask = image.get("SMask");
		if (last.equals("DCTDecode") || last.equals("DCT") || last.equals("JPXDecode")) {
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Without masks the decoded bitmap is returned as it is; otherwise its pixels are
			// pulled out so the mask's alpha can be multiplied in.
			if (b == null || maskEntry == null && softMask == null)
				return b;
			w = b.getWidth();
			h = b.getHeight();
			argb = new int[w * h];
			b.getPixels(argb, 0, w, 0, 0, w, h);
		} else if (last.equals("CCITTFaxDecode") || last.equals("CCF") || last.equals("JBIG2Decode") || w <= 0 || h <= 0)
			return null;
		else
			argb = samples(image, res, data, w, h, fill, maskEntry instanceof PdfArray ? (PdfArray) maskEntry : null);

		// An SMask takes precedence over a Mask; a stencil Mask stream is decoded with opaque
		// black, so painted samples have alpha 255 and the others 0.
		Bitmap alpha = softMask instanceof PdfStream ? decode((PdfStream) softMask, res, 0)
				: maskEntry instanceof PdfStream ? decode((PdfStream) maskEntry, res, 0xff000000) : null;
		if (alpha != null) {
			int[] a = new int[w * h];
			// The mask is scaled to the image size, so a mask of a different resolution still
			// lines up.
			Bitmap.createScaledBitmap(alpha, w, h, true).getPixels(a, 0, w, 0, 0, w, h);
			for (int i = 0; i < a.length; i++) {
				// a soft mask's gray level, or the opacity of a stencil mask
				int level = softMask instanceof PdfStream ? a[i] & 0xff : a[i] >>> 24;
				// Example: a pixel alpha of 255 with level 128 gives 255 * 128 / 255 = 128.
				argb[i] = argb[i] & 0xffffff | (argb[i] >>> 24) * level / 255 << 24;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Reads the samples of an image whose data has no image filter.
	 */
	private static int[] samples(PdfStream image, PageResources res, byte[] data, int w, int h, int fill, PdfArray colorKey)
			throws PDFException {
		boolean mask = isMask(image);
		ColorSpace cs = mask ? null : ColorSpaceFactory.getColorSpace(image.get("ColorSpace"), res);
		int n = mask ? 1 : cs.getNumComponents();
		int bpc = mask ? 1 : PdfNumbers.getInt(image.get("BitsPerComponent"), 8);
		int max = (1 << bpc) - 1;
		PdfArray decode = (PdfArray) image.get("Decode");
		// each sample's component value: 0..255, or an index
		int[][] lut = new int[n][max + 1];
		// Without Decode, 8-bit v 255 gives 1, then 255, and 4-bit v 5 gives 5 / 15 * 255 = 85.
		// Indexed spaces default to the range 0 to max without the 255 scaling, so their values
		// stay indexes.
		for (int c = 0; c < n; c++) {
			float d0 = decode == null ? 0 : PageRotation.toFloat(decode.get(2 * c));
			float d1 = decode == null ? cs instanceof IndexedColorSpace ? max : 1 : PageRotation.toFloat(decode.get(2 * c + 1));
			for (int v = 0; v <= max; v++) {
				float d = d0 + v * (d1 - d0) / max;
				lut[c][v] = Math.max(0, Math.min(255, Math.round(cs instanceof IndexedColorSpace ? d : d * 255)));
			}
		}
		int[] table = null;
		// For one-component images all 256 levels are converted once, so each pixel becomes a
		// table lookup.
		if (n == 1 && !mask) {
			table = new int[256];
			int[] values = new int[256];
			for (int i = 0; i < 256; i++)
				values[i] = i;
			cs.toRgbRange(values, 0, 256, table);
		}
		// Each row starts on a byte boundary: the stride is the row's bit count rounded up to
		// whole bytes.
		int stride = (w * n * bpc + 7) / 8;
		int[] argb = new int[w * h];
		int[] comps = new int[w * n];
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			int keyed = 0;
			for (int i = 0; i < w * n; i++) {
				// bit is the sample's first bit. Under 8 bits, the sample is shifted out of its
				// byte: bpc 1 at bit 3 gives byt >> 4 & 1. At 8 and 16 bits whole bytes are read,
				// high byte first, and bytes past the data read as 0.
				int bit = y * stride * 8 + i * bpc;
				int v = 0;
				for (int b = 0; b < bpc; b += 8) {
					int at = bit / 8 + b / 8;
					int byt = at < data.length ? data[at] & 0xff : 0;
					v = bpc < 8 ? byt >> (8 - bpc - bit % 8) & max : v << 8 | byt;
				}
				// keyed counts the components that fall in their Mask range; a pixel is keyed out
				// only when all n match, and the count resets at each pixel's last component.
				if (colorKey != null && v >= PageRotation.toInt(colorKey.get(2 * (i % n))) && v <= PageRotation.toInt(colorKey.get(2 * (i % n) + 1)))
					keyed++;
				comps[i] = lut[i % n][v];
				if (colorKey != null && i % n == n - 1) {
					row[i / n] = keyed == n ? 0 : 1;
					keyed = 0;
				}
			}
			// A stencil sample whose value is 0 after Decode paints the fill colour and the others
			// stay transparent, so Decode [1 0] inverts which samples paint.
			if (mask)
				for (int x = 0; x < w; x++)
					argb[y * w + x] = comps[x] == 0 ? fill : 0;
			else {
				if (table != null)
					for (int x = 0; x < w; x++)
						argb[y * w + x] = table[comps[x]] | 0xff000000;
				else {
					int[] rgb = new int[w];
					cs.toRgbRange(comps, 0, w, rgb);
					for (int x = 0; x < w; x++)
						argb[y * w + x] = rgb[x] | 0xff000000;
				}
				if (colorKey != null)
					for (int x = 0; x < w; x++)
						if (row[x] == 0)
							argb[y * w + x] = 0;
			}
		}
		return argb;
	}
}
