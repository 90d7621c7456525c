package com.solvalio.android.pdf.text;

import android.graphics.Matrix;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

import java.util.Vector;

/**
 * Reads the text of page content into chunks, and gives the text and words
 * of chunks.
 */
public class TextExtractor {

	/**
	 * An extractor of the text of chunks already read.
	 */
	public TextExtractor(Vector chunks) {
		throw new UnsupportedOperationException();
	}

	/**
	 * An extractor that reads content drawn with the given resources and
	 * transform.
	 */
	public TextExtractor(PageResources resources, LayerContext lc, Matrix transform) {
		throw new UnsupportedOperationException();
	}

	public void process(ContentStream content) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public Vector getTextChunks() {
		throw new UnsupportedOperationException();
	}

	public String getText() {
		throw new UnsupportedOperationException();
	}

	public Vector getWords() {
		throw new UnsupportedOperationException();
	}
}
