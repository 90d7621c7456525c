/*
 * Stands for the PDF null keyword in both directions: written and printed as null, and turned into
 * Java null by PdfObject.resolve.
 */
package com.solvalio.android.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The PDF null object.
 */
public class PdfNull extends PdfObject {

	@Override
	public void write(OutputStream out) throws IOException {
		writeAscii(out, "null");
	}

	@Override
	public PdfObject copy() {
		return new PdfNull();
	}

	@Override
	public String toString() {
		return "null";
	}
}
