package com.solvalio.android.pdf.render;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdfProcess.IPicture;

/**
 * The drawing commands of a page, recorded.
 */
public class RecordedPicture implements IPicture {

	public Canvas canvas;

	public RecordedPicture(int width, int height) {
		throw new UnsupportedOperationException();
	}

	public void setClip(int left, int top, int right, int bottom) {
		throw new UnsupportedOperationException();
	}

	public void concat(Matrix m) {
		throw new UnsupportedOperationException();
	}

	public void translate(float dx, float dy) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Ends the recording.
	 */
	public void finish() {
		throw new UnsupportedOperationException();
	}
}
