/*
 * Reads a document from a stream the caller supplies. getContent passes the stream to
 * StreamUtils.readAll and wraps the resulting bytes in a ByteArrayPDFContent. The source refuses
 * saving and returns null for its output stream, path and relative path.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdf.content.ByteArrayPDFContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates a PDFSource based on the given input stream.
 */
public class InputStreamPDFSource implements PDFSource {
	private InputStream stream;
	private String name;

	public InputStreamPDFSource(InputStream stream) {
		this(stream, null);
	}

	public InputStreamPDFSource(InputStream stream, String name) {
		this.stream = stream;
		this.name = name;
	}
	
	@Override
	public boolean equals(PDFSource pdfSource) {
		// Equality is stream identity, so two sources wrapping the same stream object are equal.
		return ((pdfSource instanceof InputStreamPDFSource) && ((InputStreamPDFSource)pdfSource).stream == stream);
	}

	@Override
	public PDFContent getContent() throws IOException {
		// The stream is neither reset nor closed here, so a second call starts from wherever the
		// first left it.
		return new ByteArrayPDFContent(StreamUtils.readAll(stream));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean canSave() {
		return false;
	}

	@Override
	public OutputStream getOutputStream(boolean append) {
		return null;
	}
	
	@Override
	public String getPath() {
		return null;
	}

	public String getRelativePath (String relativePath) {
		return null;
	}
}
