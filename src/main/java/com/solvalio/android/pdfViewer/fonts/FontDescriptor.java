package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;

/**
 * A font descriptor: metrics, flags and font files.
 */
public class FontDescriptor {

	public FontDescriptor(PdfDictionary dict) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public float getAscent() {
		throw new UnsupportedOperationException();
	}

	public float getDescent() {
		throw new UnsupportedOperationException();
	}

	public int getFontFlags() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the MissingWidth, -1 if there is none
	 */
	public int getMissingWidth() {
		throw new UnsupportedOperationException();
	}

	public PdfStream getFontFile() {
		throw new UnsupportedOperationException();
	}

	public PdfStream getFontFile2() {
		throw new UnsupportedOperationException();
	}

	public PdfStream getFontFile3() {
		throw new UnsupportedOperationException();
	}
}
