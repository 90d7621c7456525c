package com.solvalio.android.pdf.render;

import android.graphics.Picture;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

/**
 * Interprets content streams and draws them.
 */
public class ContentRenderer {

	/**
	 * Records the content, such as a Type3 glyph, as a picture.
	 */
	public static Picture renderPicture(PageResources resources, LayerContext lc, ContentStream content) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Draws the content.
	 */
	public void process(ContentStream content) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
