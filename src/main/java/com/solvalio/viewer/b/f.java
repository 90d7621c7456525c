/*
 * Places annotation rectangles on screen. b(RectF, ...) maps a page rectangle into a page view's
 * pixels, as AnnotComponent.getScreenLocation uses it, and b(NotesViewer) gives the extra icon
 * scale.
 */
package com.solvalio.viewer.b;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.notes.viewer.NotesViewer;

/**
 * Conversions between page and screen coordinates.
 */
public class f {

	/**
	 * Converts a rectangle in page top-left coordinates to the pixels of the
	 * page's view, in place: the page is turned and cropped as paintPage draws
	 * it, scaled by the viewer, and the margin is added on every side.
	 */
	public static void b(RectF rect, PDFPage page, NotesViewer viewer, int margin) {
		Matrix m = PageRotation.forSize(page.getPageRotation(), page.getCropBox().width(), page.getCropBox().height()).matrix;
		// preTranslate shifts by the display offset before the rotation, and postScale zooms after
		// it. With an identity rotation, zero offsets, scale 2 and margin 10, the rectangle (0, 0,
		// 10, 10) becomes (-10, -10, 30, 30).
		m.preTranslate(-page.getDisplayX(), -page.getDisplayY());
		m.postScale(viewer.getCurrentScale(), viewer.getCurrentScale());
		m.mapRect(rect);
		rect.inset(-margin, -margin);
	}

	/**
	 * @return the factor by which a note's icon is drawn beyond the viewer's
	 *         scale: 1, as icons zoom with the page like every other
	 *         annotation's picture
	 */
	public static float b(NotesViewer viewer) {
		return 1;
	}
}
