/*
 * Keeps the whole file in one byte array. Reads index it directly, append builds a larger array
 * through StreamUtils.concat, and setBytes overwrites bytes in place.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.source.PDFContent;
import com.solvalio.android.pdf.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PDF content held in memory.
 */
public class ByteArrayPDFContent implements PDFContent {

	private byte[] data;

	public ByteArrayPDFContent(byte[] data) {
		this.data = data;
	}

	@Override
	public long length() {
		return data.length;
	}

	@Override
	public int read(long pos) {
		// Bytes are masked to 0-255, so -1 can only mean a position past the end.
		return pos < data.length ? data[(int) pos] & 0xff : -1;
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) {
		if (pos >= data.length)
			return -1;
		// A read near the end is cut short: 10 bytes asked for at position 95 of 100 return 5.
		int n = (int) Math.min(len, data.length - pos);
		System.arraycopy(data, (int) pos, b, off, n);
		return n;
	}

	@Override
	public void append(byte[] b) {
		data = StreamUtils.concat(data, b);
	}

	@Override
	public void setBytes(byte[] b, long pos) {
		System.arraycopy(b, 0, data, (int) pos, b.length);
	}

	@Override
	public void writeContents(OutputStream out) throws IOException {
		out.write(data);
	}

	@Override
	public void writeContents(OutputStream os, long start, long end) throws IOException {
		os.write(data, (int) start, (int) (end - start));
	}

	@Override
	public void close() {
	}
}
