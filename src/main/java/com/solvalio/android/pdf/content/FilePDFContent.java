/*
 * Reads through one read-only RandomAccessFile, seeking before each read. Each write opens its own
 * read-write handle on the same path and closes it afterwards. writeContents copies a byte range
 * in 8 KB chunks.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.source.PDFContent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * PDF content read from a file as it is needed.
 */
public class FilePDFContent implements PDFContent {

	private final File path;
	private final RandomAccessFile file;

	public FilePDFContent(File f) throws IOException {
		path = f;
		file = new RandomAccessFile(f, "r");
	}

	@Override
	public long length() throws IOException {
		return file.length();
	}

	@Override
	public int read(long pos) throws IOException {
		// Every read seeks first, because all calls share the handle's position.
		file.seek(pos);
		return file.read();
	}

	@Override
	public int read(long pos, byte[] b, int off, int len) throws IOException {
		file.seek(pos);
		return file.read(b, off, len);
	}

	@Override
	public void append(byte[] b) throws IOException {
		// Appending writes at the current length, and the write handle grows the file.
		setBytes(b, file.length());
	}

	@Override
	public void setBytes(byte[] b, long pos) throws IOException {
		RandomAccessFile out = new RandomAccessFile(path, "rw");
		try {
			out.seek(pos);
			out.write(b);
		} finally {
			out.close();
		}
	}

	@Override
	public void writeContents(OutputStream out) throws IOException {
		writeContents(out, 0, file.length());
	}

	@Override
	public void writeContents(OutputStream os, long start, long end) throws IOException {
		byte[] buf = new byte[8192];
		// Copies at most 8192 bytes per pass and stops early at end of file: a range of 20000
		// bytes goes out as 8192, 8192 and 3616.
		for (long pos = start; pos < end;) {
			int n = read(pos, buf, 0, (int) Math.min(buf.length, end - pos));
			if (n <= 0)
				break;
			os.write(buf, 0, n);
			pos += n;
		}
	}

	@Override
	public void close() {
		try {
			file.close();
		} catch (IOException e) {
			// nothing more to release
		}
	}
}
