package com.solvalio.android.pdf.text;

import android.graphics.RectF;

import com.solvalio.android.pdf.TextPosition;
import com.solvalio.android.pdf.TextPositionWithContext;

import java.util.Vector;

/**
 * A run of text on a page with the positions of its characters.
 */
public class TextChunk {

	/**
	 * Joins the chunks of a page into lines of text, in reading order.
	 */
	public static Vector<TextChunk> combine(Vector chunks, boolean keepOrder) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the occurrences of the lower case string in this chunk
	 */
	public Vector<TextPosition> findOccurrences(String str, int pageIndex) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the occurrences of the lower case string, with the text around
	 *         them
	 */
	public Vector<TextPositionWithContext> findOccurrencesWithContext(String str, int pageIndex) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the part of this chunk inside the rectangle, null if none is
	 */
	public TextPosition select(RectF rect) {
		throw new UnsupportedOperationException();
	}
}
