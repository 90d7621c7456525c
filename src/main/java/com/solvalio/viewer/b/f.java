package com.solvalio.viewer.b;

import android.graphics.RectF;

import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.notes.viewer.NotesViewer;

/**
 * Conversions between page and screen coordinates.
 */
public class f {

	/**
	 * Converts a rectangle in page coordinates to the viewer's, with a
	 * margin, in place.
	 */
	public static void b(RectF rect, PDFPage page, NotesViewer viewer, int margin) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the scale of the viewer's pages at zoom 1
	 */
	public static float b(NotesViewer viewer) {
		throw new UnsupportedOperationException();
	}
}
