package com.solvalio.android.pdf.outline;

import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.document.LayerManager;

/**
 * A bookmark read from, and written to, the document outline.
 */
public class OutlineBookmark implements Bookmark {

	public OutlineBookmark(OutlineBookmark parent, PdfDictionary outline, PdfDictionary catalog, PDFDocument doc,
			Destinations destinations, LayerManager layers, boolean expand) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
