/*
 * Builds form XObjects sized to a given rectangle, and fills resource dictionaries with a single
 * Helvetica font, so that content streams naming /Helv find it.
 */
package com.solvalio.android.pdfProcess.content;

import android.graphics.RectF;

import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * Writes content for a page or a form of a document.
 */
public class ContentCanvas {

	/**
	 * The resource name of Helvetica in the forms' resources.
	 */
	public static final String FONT_NAME = "Helv";

	private final RectF bounds;

	public ContentCanvas(PDFDocument doc, PDFPage page, RectF bounds) {
		this.bounds = bounds;
	}

	/**
	 * @return a form XObject with the canvas's bounds, whose resources hold
	 *         Helvetica in WinAnsiEncoding as {@link #FONT_NAME}
	 */
	public FormXObject createForm() {
		FormXObject form = new FormXObject();
		form.put("Type", new PdfName("XObject"));
		// The BBox takes the RectF's values in order; Android's top is the smaller y, so it lands
		// in the lower-left slot.
		form.put("BBox", PdfNumbers.toRealArray(bounds.left, bounds.top, bounds.right, bounds.bottom));
		form.put("Resources", putHelvetica(new PdfDictionary()));
		return form;
	}

	/**
	 * Sets the fonts of the resources to Helvetica in WinAnsiEncoding as
	 * {@link #FONT_NAME}.
	 * 
	 * @return the resources
	 */
	public static PdfDictionary putHelvetica(PdfDictionary resources) {
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("Type1"));
		font.put("BaseFont", new PdfName("Helvetica"));
		font.put("Encoding", new PdfName("WinAnsiEncoding"));
		PdfDictionary fonts = new PdfDictionary();
		fonts.put(FONT_NAME, font);
		// The Font entry is replaced as a whole, so fonts the resources held before are dropped;
		// other entries, such as XObject, stay as they were.
		resources.put("Font", fonts);
		return resources;
	}
}
