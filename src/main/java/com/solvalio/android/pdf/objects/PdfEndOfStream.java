/*
 * Marks the end of parsed data; writing it outputs nothing.
 */
package com.solvalio.android.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Token returned by the parsers when the data they read has ended.
 */
public class PdfEndOfStream extends PdfObject {

	@Override
	public void write(OutputStream out) throws IOException {
	}
}
