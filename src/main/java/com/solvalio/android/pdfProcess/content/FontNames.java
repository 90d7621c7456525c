/*
 * Maps a font to its BaseFont name, using the standard spelling for the fourteen standard fonts.
 */
package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdfProcess.PDFFont;

/**
 * PDF names of fonts.
 */
public class FontNames {

	private static final String[] STANDARD_14 = { "Courier", "Courier-Bold", "Courier-Oblique",
			"Courier-BoldOblique", "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
			"Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats" };

	/**
	 * @return the BaseFont name of the font: a standard font's name as the
	 *         standard writes it (matched without case), any other font's own
	 *         name; null if it has none
	 */
	public static String getBaseFontName(PDFFont font) {
		// A font named "helvetica-bold" returns "Helvetica-Bold"; a null name matches nothing and
		// is returned as null.
		for (String name : STANDARD_14)
			if (name.equalsIgnoreCase(font.getFontName()))
				return name;
		return font.getFontName();
	}
}
