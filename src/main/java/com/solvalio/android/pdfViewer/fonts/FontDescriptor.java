/*
 * Holds font metrics, either read from a PDF font descriptor dictionary or built from fixed
 * standard-font data. For a standard font, chars and widths are parallel: chars lists the
 * encoding's characters for codes 32 to 255 followed by extra characters. getWidths maps the codes
 * of any other encoding back to these widths by character, so the same metrics serve every
 * encoding.
 */
package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

/**
 * A font descriptor: metrics, flags and font files; for a standard font, the
 * metrics of its AFM file with the advance widths of its characters.
 */
public class FontDescriptor {

	private float ascent;
	private float descent;
	private int flags;
	/**
	 * -1 stands for an absent MissingWidth, here and as the dictionary constructor's default.
	 */
	private int missingWidth = -1;
	private PdfStream fontFile;
	private PdfStream fontFile2;
	private PdfStream fontFile3;
	/**
	 * The characters of a standard font, and their advance widths.
	 */
	private String chars;
	/**
	 * widths[i] is the width of chars.charAt(i); both stay null for the dictionary constructor.
	 */
	private int[] widths;

	/**
	 * The codes 32 to 255, whose widths a standard font gives.
	 */
	private static final char[] CODES = new char[0x100 - 0x20];

	static {
		// Fills 224 entries with CODES[i] = 0x20 + i, so the last is 0xFF.
		for (int i = 0; i < CODES.length; i++)
			CODES[i] = (char) (0x20 + i);
	}

	public FontDescriptor(PdfDictionary dict) throws PDFException {
		ascent = PageRotation.toFloat(dict.get("Ascent"));
		descent = PageRotation.toFloat(dict.get("Descent"));
		// Absent Flags read as 0 and absent MissingWidth as -1.
		flags = PdfNumbers.getInt(dict.get("Flags"), 0);
		missingWidth = PdfNumbers.getInt(dict.get("MissingWidth"), -1);
		// Each cast throws a ClassCastException if the entry holds anything but a stream.
		fontFile = (PdfStream) dict.get("FontFile");
		fontFile2 = (PdfStream) dict.get("FontFile2");
		fontFile3 = (PdfStream) dict.get("FontFile3");
	}

	/**
	 * The metrics of a standard font, in thousandths of the font size.
	 * 
	 * @param encoding
	 *            the encoding whose codes 32 to 255 give the first widths
	 * @param others
	 *            the characters the encoding lacks, whose widths follow
	 * @param widths
	 *            the advance widths of the characters
	 */
	public FontDescriptor(int ascent, int descent, int flags, FontEncoding encoding, String others, int[] widths) {
		this.ascent = ascent;
		this.descent = descent;
		this.flags = flags;
		// The first 224 characters line up with codes 32 to 255, so widths needs 224 entries
		// followed by one per character of others.
		this.chars = new String(encoding.mapChars(CODES)) + others;
		this.widths = widths;
	}

	public float getAscent() {
		return ascent;
	}

	public float getDescent() {
		return descent;
	}

	public int getFontFlags() {
		return flags;
	}

	/**
	 * @return the MissingWidth, -1 if there is none
	 */
	public int getMissingWidth() {
		return missingWidth;
	}

	public PdfStream getFontFile() {
		return fontFile;
	}

	public PdfStream getFontFile2() {
		return fontFile2;
	}

	public PdfStream getFontFile3() {
		return fontFile3;
	}

	/**
	 * For the metrics of a standard font only.
	 * 
	 * @return the advance widths, in thousandths, of the codes 32 to 255 of
	 *         the encoding (0 for a character the font lacks)
	 */
	public float[] getWidths(FontEncoding encoding) {
		// Needs a descriptor built with the standard-font constructor; chars is null otherwise.
		char[] chars = encoding.mapChars(CODES);
		float[] codeWidths = new float[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// indexOf takes the first position, so a character listed twice takes its first width.
			// Example: if the encoding maps 0x41 to A and A stands at index 33 of chars,
			// codeWidths[0x41 - 0x20] = widths[33].
			int at = this.chars.indexOf(chars[i]);
			codeWidths[i] = at < 0 ? 0 : widths[at];
		}
		// Index i of the result holds the width of code 32 + i.
		return codeWidths;
	}
}
