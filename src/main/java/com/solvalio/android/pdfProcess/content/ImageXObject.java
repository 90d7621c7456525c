package com.solvalio.android.pdfProcess.content;

import android.graphics.Bitmap;

import com.solvalio.android.pdfProcess.internal.ImageDictionary;

import java.io.IOException;

/**
 * An image XObject made from a bitmap.
 */
public class ImageXObject extends ImageDictionary {

	public ImageXObject(Bitmap bitmap, int xDpi, int yDpi, int compression, int quality) throws IOException {
		throw new UnsupportedOperationException();
	}
}
