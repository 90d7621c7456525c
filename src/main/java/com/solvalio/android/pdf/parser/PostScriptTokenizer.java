/*
 * Turns each object that ObjectParser reads from a content stream into a plain Java token for a
 * calculator-program interpreter. The end of the stream becomes a fresh EndMarker, reals become
 * Double, other numbers become Integer, and the keywords true and false become Boolean. Anything
 * else is returned as its text, so braces and operator names arrive as strings.
 */
package com.solvalio.android.pdf.parser;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfEndOfStream;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;

/**
 * Splits a PostScript calculator program into tokens: braces and operators as
 * strings, numbers as Integer or Double, true and false as Boolean.
 */
public class PostScriptTokenizer {

	/**
	 * Token returned at the end of the program.
	 */
	public static class EndMarker {
	}

	/**
	 * @return the next token: a Double or Integer for a number, a Boolean,
	 *         an {@link EndMarker} at the end, else the token's text
	 */
	public Object nextToken(ContentStream in) throws PDFException {
		PdfObject t = ObjectParser.readObject(in);
		// Each call reads exactly one object, so callers loop until an EndMarker appears; a new
		// marker is made each time, so test it by type, not by identity.
		if (t instanceof PdfEndOfStream)
			return new EndMarker();
		if (t instanceof PdfReal)
			return Double.valueOf(((PdfReal) t).doubleValue());
		if (t instanceof PdfNumber)
			return Integer.valueOf(((PdfNumber) t).intValue());
		if (t.isKeyword("true") || t.isKeyword("false"))
			return Boolean.valueOf(t.isKeyword("true"));
		return t.toString();
	}
}
