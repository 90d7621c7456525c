/*
 * Reads the given streams one after another, resolving and decoding each only when it is reached,
 * and emits a line break after each one, an empty or unreadable stream included.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the decoded data of several streams, such as the content streams of
 * a page, as one stream; a line break separates them.
 */
public class ContentStreamSource extends InputStream {

	private final Vector streams;
	private int next = 0;
	private byte[] current;
	private int pos;

	/**
	 * @param streams
	 *            the streams, or references to them
	 */
	public ContentStreamSource(Vector streams) {
		this.streams = streams;
	}

	@Override
	public int read() throws IOException {
		while (current == null || pos >= current.length) {
			// At a stream's end pos equals its length, so one line break is returned and pos moves
			// past the length, which sends the next pass on to the next stream. Streams holding ab
			// and c read as a, b, line break, c, line break, then -1.
			if (current != null && pos == current.length) {
				pos++;
				return '\n';
			}
			if (next >= streams.size())
				return -1;
			try {
				PdfObject o = (PdfObject) streams.get(next++);
				if (o instanceof PdfObjectRef)
					o = ((PdfObjectRef) o).resolve();
				// Anything that is not a stream, or fails to decode, counts as empty but still
				// yields its line break.
				current = o instanceof PdfStream ? ((PdfStream) o).getDecodedData() : new byte[0];
			} catch (PDFException e) {
				current = new byte[0];
			}
			pos = 0;
		}
		return current[pos++] & 0xff;
	}
}
