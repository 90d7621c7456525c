package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A font descriptor: metrics, flags and font files; for a standard font, the
 * metrics of its AFM file with the advance widths of its characters.
 */
public class FontDescriptor {

	private float ascent;
	private float descent;
	private int flags;
	private int missingWidth = -1;
	private PdfStream fontFile;
	private PdfStream fontFile2;
	private PdfStream fontFile3;
	private float[] widths;

	public FontDescriptor(PdfDictionary dict) throws PDFException {
		ascent = PageRotation.toFloat(dict.get("Ascent"));
		descent = PageRotation.toFloat(dict.get("Descent"));
		flags = PdfNumbers.getInt(dict.get("Flags"), 0);
		missingWidth = PdfNumbers.getInt(dict.get("MissingWidth"), -1);
		fontFile = (PdfStream) dict.get("FontFile");
		fontFile2 = (PdfStream) dict.get("FontFile2");
		fontFile3 = (PdfStream) dict.get("FontFile3");
	}

	/**
	 * The metrics of a standard font, in thousandths of the font size.
	 * 
	 * @param widths
	 *            the advance widths of the characters from U+0020 on
	 */
	public FontDescriptor(int ascent, int descent, int flags, int[] widths) {
		this.ascent = ascent;
		this.descent = descent;
		this.flags = flags;
		this.widths = new float[widths.length];
		for (int i = 0; i < widths.length; i++)
			this.widths[i] = widths[i];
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
	 * @return the advance widths, in thousandths, of the characters from
	 *         U+0020 on, null for a descriptor of a PDF file
	 */
	public float[] getWidths() {
		return widths;
	}
}
