/*
 * Builds CMaps from bundled resources: loadCMap prefixes the name with the assets folder, while
 * loadToUnicodeCMap passes its path to ToUnicodeCMap unchanged.
 */
package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;

/**
 * The CMap files bundled under /assets/cmaps/.
 */
public class CMapResources {

	/**
	 * @return the bundled CMap of the name, such as Identity-H
	 */
	public static CMap loadCMap(String name) throws PDFException {
		// Example: Identity-H becomes /assets/cmaps/Identity-H.
		return new CMap("/assets/cmaps/" + name);
	}

	/**
	 * @return the ToUnicode CMap of the resource path
	 */
	public static ToUnicodeCMap loadToUnicodeCMap(String path) throws PDFException {
		return new ToUnicodeCMap(path);
	}
}
