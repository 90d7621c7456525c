package com.solvalio.android.pdf.utils;

import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Changes to the document catalog.
 */
public class CatalogUtil {

	/**
	 * Removes the catalog entries that only a form needs.
	 */
	public static void removeFormEntries(PdfDictionary catalog) {
		throw new UnsupportedOperationException();
	}
}
