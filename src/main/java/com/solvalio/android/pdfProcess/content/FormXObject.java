package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfStream;

/**
 * A form XObject being written.
 */
public class FormXObject extends PdfStream {

	public void appendContent(byte[] content) {
		throw new UnsupportedOperationException();
	}

	public void putEntry(String key, PdfName value) {
		throw new UnsupportedOperationException();
	}
}
