/*
 * Splits PDF data into tokens, one per readObject call: the first byte after white space and
 * comments picks the kind of token, and a byte read one too far is handed back with unread so the
 * next token starts in the right place. Literal and hex strings, names, numbers and null come back
 * as their objects; everything else, including delimiters, true, false and operators, is a
 * Keyword. No structure is built here; PdfParser groups the tokens into arrays, dictionaries,
 * references and streams.
 */
package com.solvalio.android.pdf.parser;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfEndOfFile;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNull;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the tokens of PDF syntax one at a time: numbers, strings, names,
 * keywords and the delimiters [ ] &lt;&lt; &gt;&gt; { } as keywords.
 * Booleans are the keywords true and false.
 */
public class ObjectParser {

	/**
	 * A keyword, operator or delimiter token.
	 */
	public static class Keyword extends PdfObject {
		private final String word;

		public Keyword(String word) {
			this.word = word;
		}

		@Override
		public boolean isKeyword(String keyword) {
			return word.equals(keyword);
		}

		@Override
		public void write(OutputStream out) throws IOException {
			out.write(word.getBytes("ISO-8859-1"));
		}

		@Override
		public String toString() {
			return word;
		}
	}

	/**
	 * @return the next token, or a {@link PdfEndOfFile} at the end of the data
	 */
	public static PdfObject readObject(ContentStream in) throws PDFException {
		// Read errors of the data come back as a PDFException carrying the original message.
		try {
			return readToken(in);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF data: " + e.getMessage());
		}
	}

	static boolean isWhitespace(int c) {
		// NUL counts as white space here, along with space, tab, CR, LF and form feed.
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
	}

	static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/'
				|| c == '%';
	}

	/**
	 * @return the first byte that is neither white space nor in a comment, -1
	 *         at the end
	 */
	static int skipWhitespace(ContentStream in) throws IOException {
		int c = in.read();
		while (c >= 0) {
			// A comment runs to the next CR or LF; that line end is then read and dropped by the
			// outer loop like any other white space.
			if (c == '%') {
				while (c >= 0 && c != '\n' && c != '\r')
					c = in.read();
			} else if (!isWhitespace(c))
				return c;
			c = in.read();
		}
		return c;
	}

	/**
	 * @return the next token: a string, name, number or null, else a keyword
	 *         (delimiters included); a {@link PdfEndOfFile} at the end
	 */
	private static PdfObject readToken(ContentStream in) throws IOException {
		int c = skipWhitespace(in);
		if (c < 0)
			return new PdfEndOfFile();
		switch (c) {
		case '(':
			return new PdfString(readLiteral(in), PdfString.TYPE_LITERAL);
		case '<': {
			// One byte of look-ahead tells << from the start of a hex string; the byte is put back
			// when it is the first hex digit.
			int d = in.read();
			if (d == '<')
				return new Keyword("<<");
			if (d >= 0)
				in.unread(d);
			return new PdfString(readHex(in), PdfString.TYPE_HEX);
		}
		case '>': {
			int d = in.read();
			if (d == '>')
				return new Keyword(">>");
			if (d >= 0)
				in.unread(d);
			// A lone > comes back as a keyword, leaving its meaning to the caller.
			return new Keyword(">");
		}
		case '[':
		case ']':
		case '{':
		case '}':
		// A ) outside a string comes back as a keyword rather than stopping the read.
		case ')':
			return new Keyword(String.valueOf((char) c));
		case '/':
			return new PdfName(readName(in));
		default:
			// Any other start byte begins a regular word running up to the next white space or
			// delimiter; it is tried as a number, then as null, and otherwise becomes a keyword,
			// which covers true, false and operators such as R or obj.
			String word = readRegular(in, c);
			PdfObject number = toNumber(word);
			if (number != null)
				return number;
			if (word.equals("null"))
				return new PdfNull();
			return new Keyword(word);
		}
	}

	private static String readRegular(ContentStream in, int first) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append((char) first);
		int c = in.read();
		while (c >= 0 && !isWhitespace(c) && !isDelimiter(c)) {
			sb.append((char) c);
			c = in.read();
		}
		if (c >= 0)
			in.unread(c);
		return sb.toString();
	}

	/**
	 * @return an integer or real number, or null if the word is no number
	 */
	static PdfObject toNumber(String word) {
		int i = 0;
		int n = word.length();
		// One leading sign is allowed; the loop then accepts digits and at most one point, so
		// "1.2.3" and "--1" are no numbers, and "." fails for lack of digits.
		if (n > 0 && (word.charAt(0) == '+' || word.charAt(0) == '-'))
			i++;
		boolean digits = false;
		boolean point = false;
		for (; i < n; i++) {
			char ch = word.charAt(i);
			if (ch >= '0' && ch <= '9')
				digits = true;
			else if (ch == '.' && !point)
				point = true;
			else
				return null;
		}
		if (!digits)
			return null;
		// Integers that fit an int become a PdfNumber, "-12" giving -12, while "3000000000" is
		// beyond the int range and becomes a PdfReal; any point, as in "+.5", also gives a
		// PdfReal, here 0.5.
		if (!point) {
			long v = Long.parseLong(word.startsWith("+") ? word.substring(1) : word);
			if (v == (int) v)
				return new PdfNumber((int) v);
		}
		return new PdfReal(Double.parseDouble(word));
	}

	private static String readName(ContentStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c = in.read();
		while (c >= 0 && !isWhitespace(c) && !isDelimiter(c)) {
			// #xx puts the byte with those two hex digits into the name, so /A#20B gives "A B";
			// when either digit is not hex the # itself is kept.
			if (c == '#') {
				int h1 = Character.digit(in.read(), 16);
				int h2 = Character.digit(in.read(), 16);
				c = h1 >= 0 && h2 >= 0 ? (h1 << 4) | h2 : '#';
			}
			out.write(c);
			c = in.read();
		}
		if (c >= 0)
			in.unread(c);
		byte[] b = out.toByteArray();
		String utf = new String(b, "UTF-8");
		// Bytes that are not valid UTF-8 decode to replacement characters, and then the name is
		// read as ISO-8859-1 instead: C3 A9 is é as UTF-8, while a lone E9 is é as ISO-8859-1.
		return utf.indexOf('\ufffd') >= 0 ? new String(b, "ISO-8859-1") : utf;
	}

	/**
	 * @return the bytes of a literal string whose ( was read, its escapes and
	 *         line ends undone, up to the ) that balances it
	 */
	private static byte[] readLiteral(ContentStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// depth counts unescaped parentheses; a nested ( or ) is written into the string like any
		// byte, and only the ) that brings depth back to zero ends it.
		int depth = 1;
		int c = in.read();
		while (c >= 0) {
			if (c == '(')
				depth++;
			else if (c == ')' && --depth == 0)
				break;
			else if (c == '\\') {
				// The byte after the backslash chooses the escape; bytes without a special
				// meaning, such as a parenthesis or a backslash, fall to default and are written
				// as themselves.
				c = in.read();
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				// A backslash before a line end (CR, CR LF or LF) continues the line: the
				// backslash and the line end are both dropped and reading goes on with the next
				// byte.
				case '\r':
					c = in.read();
					if (c != '\n' && c >= 0)
						in.unread(c);
					c = in.read();
					continue;
				case '\n':
					c = in.read();
					continue;
				default:
					// Up to three octal digits give one byte, keeping the low 8 bits: \101 gives
					// 65 and \7 gives 7; a byte that is not octal ends the number and is put back.
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						for (int k = 0; k < 2; k++) {
							int d = in.read();
							if (d < '0' || d > '7') {
								if (d >= 0)
									in.unread(d);
								break;
							}
							v = v * 8 + d - '0';
						}
						c = v & 0xff;
					}
				}
				// A backslash as the last byte of the data ends the string.
				if (c < 0)
					break;
			} else if (c == '\r') {
				// An unescaped CR or CR LF is stored as one LF.
				int d = in.read();
				if (d != '\n' && d >= 0)
					in.unread(d);
				c = '\n';
			}
			out.write(c);
			c = in.read();
		}
		return out.toByteArray();
	}

	private static byte[] readHex(ContentStream in) throws IOException {
		ByteArrayOutputStream digits = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '>'; c = in.read())
			digits.write(c);
		// Everything up to > is handed to StreamUtils.asciiHex to turn into bytes; the > is
		// consumed and not passed on.
		return StreamUtils.asciiHex(digits.toByteArray());
	}
}
