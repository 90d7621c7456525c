/*
 * PDF name holding the text without its slash; toString gives that text. The name is escaped only
 * when written, and equality and hashing use the text, so names work as map keys.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdfProcess.internal.PageContentWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF name object.
 */
public class PdfName extends PdfObject {

	private final String name;

	public PdfName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return true if this name equals the given string exactly
	 */
	public boolean equalsName(String s) {
		return name.equals(s);
	}

	@Override
	public boolean isName(String s) {
		// Exact match; nameEquals below ignores case.
		return name.equals(s);
	}

	@Override
	public boolean nameEquals(String s) {
		return name.equalsIgnoreCase(s);
	}

	/**
	 * Writes a name to page content.
	 */
	public static void write(PageContentWriter writer, String name) {
		writer.writeText(escape(name));
	}

	/**
	 * @return the name in PDF syntax, with delimiters and other bytes outside
	 *         printable ASCII written as #xx
	 */
	static String escape(String name) {
		StringBuilder sb = new StringBuilder("/");
		// Works on UTF-8 bytes, so "A B" becomes "/A#20B", "#" becomes "/#23", and each byte of a
		// non-ASCII character becomes its own lowercase #xx.
		for (byte b : name.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c < 33 || c > 126 || "()<>[]{}/%#".indexOf(c) >= 0)
				sb.append('#').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	@Override
	public void write(OutputStream out) throws IOException {
		writeAscii(out, escape(name));
	}

	@Override
	public PdfObject copy() {
		return new PdfName(name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfName && ((PdfName) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
