/*
 * A PushbackInputStream over any input or over a byte array, so a parser can read ahead and unread
 * bytes.
 */
package com.solvalio.android.pdf.content;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Byte stream that the PDF parsers and tokenizers read from: page content,
 * fonts, CMaps, functions and the objects of a file. Bytes read ahead can be
 * pushed back.
 */
public class ContentStream extends PushbackInputStream {

	public ContentStream(InputStream in) {
		// Up to 64 bytes can be pushed back before reading resumes.
		super(in, 64);
	}

	public ContentStream(byte[] data) {
		this(new ByteArrayInputStream(data));
	}
}
