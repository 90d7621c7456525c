/*
 * Gives random access to PDF content by position. read clamps a request to the end of the content
 * and loops until its array is filled. getInputStream wraps read in a stream that fetches blocks
 * of 4096 bytes as it is consumed.
 */
package com.solvalio.android.pdf.store;

import com.solvalio.android.pdf.source.PDFContent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of PDF content at any position, as arrays or as streams.
 */
public class RandomAccessFactory {

	private final PDFContent content;

	public RandomAccessFactory(PDFContent content) {
		this.content = content;
	}

	public long length() throws IOException {
		return content.length();
	}

	/**
	 * @return the bytes from the position on, fewer at the end of the content
	 */
	public byte[] read(long pos, int len) throws IOException {
		// Clamps the length to what remains: length 100, pos 90 and len 20 give 10, and a pos past
		// the end gives an empty array.
		len = (int) Math.max(0, Math.min(len, content.length() - pos));
		byte[] b = new byte[len];
		int n = 0;
		while (n < len) {
			// A read may return fewer bytes than asked, so the loop continues from where it
			// stopped; a zero or negative result ends it early, leaving the rest of the array
			// zero.
			int r = content.read(pos + n, b, n, len - n);
			if (r <= 0)
				break;
			n += r;
		}
		return b;
	}

	/**
	 * @return a stream reading the content from the position to its end
	 */
	public InputStream getInputStream(final long start) {
		return new InputStream() {
			private long pos = start;
			private byte[] buf = new byte[0];
			private int index;

			@Override
			public int read() throws IOException {
				// An empty block marks the end, and since pos no longer moves, every later call
				// also returns -1.
				if (index >= buf.length) {
					buf = RandomAccessFactory.this.read(pos, 4096);
					pos += buf.length;
					index = 0;
					if (buf.length == 0)
						return -1;
				}
				return buf[index++] & 0xff;
			}
		};
	}
}
