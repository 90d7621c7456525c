package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * The named destinations of a document, and the upkeep of destinations when
 * pages move between documents or are deleted.
 */
public class Destinations {

	public Destinations(PdfDictionary catalog, PDFDocument doc) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds the named destinations of another document's catalog, their pages
	 * mapped to the pages copied from it.
	 */
	public static void mergeDestinations(PdfDictionary catalog, PdfDictionary srcCatalog, Hashtable mappings)
			throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the go-to actions, in the action and its next actions, whose
	 * page is not one of the given pages.
	 */
	public static void prunePageActions(PdfObject action, HashSet pages) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the destination under the key if its page is not one of the
	 * given pages.
	 */
	public static void prunePageDests(PdfDictionary dict, String key, HashSet pages) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the destinations, bookmarks and links that lead to a removed
	 * page.
	 */
	public void removePageReferences(PdfDictionary catalog, PdfDictionary removedPage, PdfDictionary pagesNode,
			int pageIndex) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
