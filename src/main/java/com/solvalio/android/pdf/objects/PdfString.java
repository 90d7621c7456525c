/*
 * Holds a string's raw bytes with a preferred written form, literal or hex. Text goes in through
 * encodeText, which uses one byte per character in PDFDocEncoding when every character has a code
 * there and falls back to UTF-16BE with a byte order mark otherwise; getText reverses either form.
 * Writing may pass the bytes through a WriteContext's encryption, and encrypted bytes are always
 * written as hex. Equality and hashing look at the bytes only.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A PDF string: its bytes, written as a literal or as a hex string.
 */
public class PdfString extends PdfObject {

	/**
	 * Written in parentheses
	 */
	public static final int TYPE_LITERAL = 0;

	/**
	 * Written as hex digits in angle brackets
	 */
	public static final int TYPE_HEX = 1;

	/**
	 * PDFDocEncoding where it differs from ISO-8859-1: codes 0x18 to 0x1f and
	 * 0x80 to 0xa0.
	 */
	private static final String DOC_18 = "\u02d8\u02c7\u02c6\u02d9\u02dd\u02db\u02da\u02dc";
	/**
	 * Index i of this table is the character for code 0x80 + i, as index i of DOC_18 is the one
	 * for 0x18 + i; getText and encodeText both use these positions.
	 */
	private static final String DOC_80 = "\u2022\u2020\u2021\u2026\u2014\u2013\u0192\u2044\u2039\u203a\u2212\u2030\u201e\u201c\u201d\u2018"
			+ "\u2019\u201a\u2122\ufb01\ufb02\u0141\u0152\u0160\u0178\u017d\u0131\u0142\u0153\u0161\u017e\ufffd\u20ac";

	private byte[] bytes;
	private int type;

	/**
	 * Creates a text string, in PDFDocEncoding if it holds the text and in
	 * UTF-16BE otherwise.
	 */
	public PdfString(String text) {
		this(encodeText(text), TYPE_LITERAL);
	}

	public PdfString(byte[] bytes, int type) {
		this.bytes = bytes;
		this.type = type;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the text of the string, read as UTF-16BE or UTF-8 when it starts
	 *         with their byte order mark, else as PDFDocEncoding
	 */
	public String getText() {
		// FE FF starts UTF-16BE text and EF BB BF starts UTF-8 text; the mark itself is skipped,
		// and any other bytes are read as one code per character.
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff)
			return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf)
			return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			int c = b & 0xff;
			// Codes outside the two table ranges match ISO-8859-1, so the byte value itself is the
			// character.
			if (c >= 0x18 && c < 0x20)
				sb.append(DOC_18.charAt(c - 0x18));
			else if (c >= 0x80 && c <= 0xa0)
				sb.append(DOC_80.charAt(c - 0x80));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	@Override
	public String getStringValue() {
		return getText();
	}

	/**
	 * @return the bytes as upper case hex digits
	 */
	public String toHexString() {
		StringBuilder sb = new StringBuilder();
		// Masking after the shift undoes sign extension: byte -1 (0xff) gives the digits F and F
		// rather than a negative value.
		for (byte b : bytes)
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 15, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
		return sb.toString();
	}

	private static byte[] encodeText(String text) {
		byte[] b = new byte[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A character keeps its own value as its code below 0x18, from 0x20 to 0x7f and from
			// 0xa1 to 0xff; inside the two table ranges its own value is no code, so -1 sends it
			// to the table lookups.
			int code = c < 0x18 || (c >= 0x20 && c < 0x80) || (c > 0xa0 && c <= 0xff) ? c : -1;
			if (code < 0 && DOC_18.indexOf(c) >= 0)
				code = 0x18 + DOC_18.indexOf(c);
			else if (code < 0 && DOC_80.indexOf(c) >= 0 && c != '\ufffd')
				code = 0x80 + DOC_80.indexOf(c);
			// A single character without a code switches the whole text to FE FF plus UTF-16BE:
			// "Ωmega" becomes 2 + 10 = 12 bytes, while "Abc" stays the three bytes 0x41 0x62 0x63.
			if (code < 0) {
				return StreamUtils.concat(new byte[] { (byte) 0xfe, (byte) 0xff }, text.getBytes(StandardCharsets.UTF_16BE));
			}
			b[i] = (byte) code;
		}
		return b;
	}

	/**
	 * @return the bytes in PDF literal string syntax, with parentheses
	 */
	public static byte[] toLiteral(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 2);
		out.write('(');
		for (byte b : data) {
			// Parentheses and backslash get a backslash in front so the reader's depth count and
			// escapes take them as plain bytes: a(b is written as (a\(b).
			if (b == '(' || b == ')' || b == '\\')
				out.write('\\');
			else if (b == '\r') {
				out.write('\\');
				b = 'r';
			} else if (b == '\n') {
				out.write('\\');
				b = 'n';
			}
			out.write(b);
		}
		out.write(')');
		return out.toByteArray();
	}

	@Override
	public void write(OutputStream out) throws IOException {
		byte[] data = bytes;
		int t = type;
		if (out instanceof WriteContext) {
			byte[] enc = ((WriteContext) out).encrypt(bytes);
			// A different array means the bytes were encrypted; those can hold any value, so they
			// are written as hex whatever the stored type.
			if (enc != bytes)
				t = TYPE_HEX;
			data = enc;
		}
		if (t == TYPE_HEX)
			writeAscii(out, "<" + new PdfString(data, t).toHexString() + ">");
		else
			out.write(toLiteral(data));
	}

	@Override
	public PdfObject copy() {
		return new PdfString(bytes, type);
	}

	@Override
	public boolean equals(Object o) {
		// The type is left out, so a literal and a hex string with the same bytes compare equal.
		return o instanceof PdfString && java.util.Arrays.equals(((PdfString) o).bytes, bytes);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return getText();
	}
}
