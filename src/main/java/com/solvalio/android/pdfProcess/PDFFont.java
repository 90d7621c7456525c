/*
 * Describes a text font in one of two ways: a standard font known only by its name and size, or a
 * TrueType file read into memory and measured with Android's Paint to build a width table and a
 * FontDescriptor. Width queries go either to the standard font registry or to the measured table.
 * embed later copies the measured data into a PDF font dictionary. All text is first turned into
 * windows-1252 bytes, so measuring, embedding and writing agree on one code per character.
 */
package com.solvalio.android.pdfProcess;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdfViewer.fonts.BaseFont;
import com.solvalio.android.pdfViewer.fonts.StandardFontRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A font to write text with, at a size: one of the standard 14 fonts by name,
 * or a TrueType font loaded from a file, which is embedded where it is used.
 * Text is written in WinAnsiEncoding.
 */
public class PDFFont {

	/**
	 * Java's windows-1252 charset stands in for WinAnsiEncoding here; getBytes turns a character
	 * outside it into the replacement byte '?'.
	 */
	private static final Charset WIN_ANSI = Charset.forName("windows-1252");
	/**
	 * Codes below 32 are controls with no width entry, so the width table starts here and is
	 * indexed by code minus 32.
	 */
	private static final int FIRST_CHAR = 32;

	private final String name;
	private final float size;
	/** The TrueType file, null for a standard font. */
	private byte[] fontFile;
	/** Widths of the codes from FIRST_CHAR to 255, in thousandths of the size. */
	private int[] widths;
	/** The FontDescriptor of the TrueType font, without its font file. */
	private PdfDictionary descriptor;

	/**
	 * @param name
	 *            the name of a standard font, e.g. Helvetica or Times-Bold
	 */
	public PDFFont(String name, float size) {
		this.name = name;
		this.size = size;
	}

	/**
	 * Loads a TrueType font; its name is the file's name without the
	 * extension. The widths and metrics are measured with the font at 1000
	 * units to the em.
	 */
	public PDFFont(File file, float size) throws IOException {
		// The regex drops only the last extension: "a.b.ttf" gives "a.b", and a name without a dot
		// is kept whole.
		this(file.getName().replaceFirst("\\.[^.]*$", ""), size);
		try (InputStream in = new FileInputStream(file)) {
			fontFile = StreamUtils.readAll(in);
		}
		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromFile(file));
		// At a text size of 1000, a measured advance is already in thousandths of the em, the unit
		// of the Widths array; a glyph measuring 556 here comes out as 556 * 12 / 1000 = 6.672
		// points at size 12.
		paint.setTextSize(1000);
		widths = new int[256 - FIRST_CHAR];
		int maxWidth = 0;
		for (int i = 0; i < widths.length; i++) {
			// Each code is decoded back to its character through windows-1252, so the width at
			// index i belongs to code i + 32.
			widths[i] = Math.round(paint.measureText(new String(new byte[] { (byte) (i + FIRST_CHAR) }, WIN_ANSI)));
			maxWidth = Math.max(maxWidth, widths[i]);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		Rect capital = new Rect();
		paint.getTextBounds("H", 0, 1, capital);

		descriptor = new PdfDictionary();
		descriptor.put("Type", new PdfName("FontDescriptor"));
		descriptor.put("FontName", new PdfName(name));
		// nonsymbolic: the codes are read through WinAnsiEncoding
		descriptor.put("Flags", new PdfNumber(32));
		// Android metrics have y pointing down, so top, ascent and the top of the H bounds are
		// negative; they are negated here for PDF's upward axis.
		descriptor.put("FontBBox", PdfNumbers.toArray(0, Math.round(-fm.bottom), maxWidth, Math.round(-fm.top)));
		descriptor.put("ItalicAngle", new PdfNumber(0));
		descriptor.put("Ascent", new PdfNumber(Math.round(-fm.ascent)));
		descriptor.put("Descent", new PdfNumber(Math.round(-fm.descent)));
		descriptor.put("CapHeight", new PdfNumber(-capital.top));
		descriptor.put("StemV", new PdfNumber(80));
	}

	public String getFontName() {
		return name;
	}

	public float getSize() {
		return size;
	}

	/**
	 * @return the width of the text written in this font, in points
	 */
	public float getStringWidth(String text) {
		float width = 0;
		// Without a measured table the font is a standard one, and its widths come from the
		// registry, summed per char rather than per encoded byte.
		if (widths == null) {
			BaseFont font = StandardFontRegistry.getFont(name, size, null, null);
			for (char c : text.toCharArray())
				width += font.getCharWidth(c);
			return width;
		}
		for (byte b : encode(text))
			if ((b & 0xff) >= FIRST_CHAR)
				width += widths[(b & 0xff) - FIRST_CHAR];
		// The table is in thousandths of the size: a sum of 1000 at size 12 gives 12 points.
		return width * size / 1000;
	}

	/**
	 * @return the text's codes in WinAnsiEncoding
	 */
	byte[] encode(String text) {
		return text.getBytes(WIN_ANSI);
	}

	/**
	 * Makes a font dictionary a simple TrueType font with this font's file
	 * embedded, its widths and descriptor; a standard font's dictionary is
	 * left as it is.
	 */
	void embed(PdfDictionary fontDict) {
		// Only a font loaded from a file has a file, widths and descriptor, so a standard font
		// returns before they are read.
		if (fontFile == null)
			return;
		fontDict.put("Subtype", new PdfName("TrueType"));
		fontDict.put("FirstChar", new PdfNumber(FIRST_CHAR));
		fontDict.put("LastChar", new PdfNumber(255));
		PdfArray w = new PdfArray();
		for (int width : widths)
			w.add(new PdfNumber(width));
		fontDict.put("Widths", w);
		PdfStream file = new PdfStream();
		file.put("Length1", new PdfNumber(fontFile.length));
		file.setData(fontFile);
		// FontFile2 is added to a copy, so the descriptor kept in this font never holds the file.
		PdfDictionary desc = (PdfDictionary) descriptor.copy();
		desc.setEntry("FontFile2", file);
		fontDict.setEntry("FontDescriptor", desc);
	}
}
