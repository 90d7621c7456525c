package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;

/**
 * The CMap files bundled under /assets/cmaps/.
 */
public class CMapResources {

	public static CMap loadCMap(String name) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public static ToUnicodeCMap loadToUnicodeCMap(String path) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
