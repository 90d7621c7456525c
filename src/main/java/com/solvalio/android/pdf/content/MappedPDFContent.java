/*
 * Serves reads from a ByteBuffer that starts as the mapping. append, and setBytes on a read-only
 * buffer, replace it with a heap copy, so those changes go into memory.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.source.PDFContent;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/**
 * PDF content read from a memory mapped file. The mapping is read only:
 * changes are made to a copy in memory.
 */
public class MappedPDFContent implements PDFContent {

	private ByteBuffer buffer;

	public MappedPDFContent(MappedByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public long length() {
		return buffer.limit();
	}

	@Override
	public int read(long pos) {
		// An absolute get leaves the buffer's position as it is.
		return pos < buffer.limit() ? buffer.get((int) pos) & 0xff : -1;
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) {
		if (pos >= buffer.limit())
			return -1;
		int n = (int) Math.min(len, buffer.limit() - pos);
		// The duplicate shares the bytes but has its own position, so the field's position is
		// untouched.
		ByteBuffer view = buffer.duplicate();
		view.position((int) pos);
		view.get(b, off, n);
		return n;
	}

	@Override
	public void append(byte[] b) {
		// The copy holds the old bytes followed by b; flip then sets its limit to that total and
		// its position to 0.
		ByteBuffer grown = ByteBuffer.allocate(buffer.limit() + b.length);
		ByteBuffer view = buffer.duplicate();
		view.position(0);
		grown.put(view);
		grown.put(b);
		grown.flip();
		buffer = grown;
	}

	@Override
	public void setBytes(byte[] b, long pos) {
		// A read-only buffer is first swapped for a writable heap copy, made by appending no
		// bytes.
		if (buffer.isReadOnly())
			append(new byte[0]); // the copy that append makes is writable
		ByteBuffer view = buffer.duplicate();
		view.position((int) pos);
		view.put(b);
	}

	@Override
	public void writeContents(OutputStream out) throws IOException {
		writeContents(out, 0, buffer.limit());
	}

	@Override
	public void writeContents(OutputStream os, long start, long end) throws IOException {
		// The whole range is copied into one array before writing.
		byte[] b = new byte[(int) (end - start)];
		read(start, b, 0, b.length);
		os.write(b);
	}

	@Override
	public void close() {
	}
}
