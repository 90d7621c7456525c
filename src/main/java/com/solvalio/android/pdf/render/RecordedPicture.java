/*
 * Records drawing into an Android Picture. The constructor opens a recording canvas, and setClip,
 * concat and translate shape that canvas before content is drawn on it. finish closes the
 * recording, after which the picture can be fetched or replayed onto any target canvas.
 */
package com.solvalio.android.pdf.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;

import com.solvalio.android.pdfProcess.IPicture;

/**
 * The drawing commands of a page, recorded.
 */
public class RecordedPicture implements IPicture {

	/**
	 * The canvas that records, until {@link #finish()}.
	 */
	public Canvas canvas;

	private final Picture picture = new Picture();

	public RecordedPicture(int width, int height) {
		// Recording starts at once, so everything drawn on canvas from here until finish() ends up
		// in the picture.
		canvas = picture.beginRecording(width, height);
	}

	public void setClip(int left, int top, int right, int bottom) {
		canvas.clipRect(left, top, right, bottom);
	}

	public void concat(Matrix m) {
		canvas.concat(m);
	}

	public void translate(float dx, float dy) {
		canvas.translate(dx, dy);
	}

	/**
	 * Ends the recording.
	 */
	public void finish() {
		// Once endRecording has run, the canvas may no longer be drawn on, so it is dropped;
		// setClip, concat and translate then fail with NullPointerException.
		picture.endRecording();
		canvas = null;
	}

	@Override
	public Picture getPicture() {
		return picture;
	}

	@Override
	public void draw(Canvas target) {
		picture.draw(target);
	}
}
