/*
 * Sends a content renderer's drawing into the recording canvas of a RecordedPicture rather than
 * onto a screen canvas.
 */
package com.solvalio.android.pdf.render;

import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

/**
 * Draws content into a recorded picture.
 */
public class PictureRenderer extends ContentRenderer {

	public PictureRenderer(PageResources resources, LayerContext lc, RecordedPicture picture) {
		// finish() sets the picture's canvas to null, so this must be built while the picture is
		// still recording.
		super(resources, lc, picture.canvas, null);
	}
}
