package com.solvalio.android.pdfViewer.document;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdfViewer.page.PageInfoSource;

/**
 * A node of the page tree, with the attributes its pages inherit.
 */
public class PageTree implements PageInfoSource {

	/**
	 * Receives the pages of the tree in order.
	 */
	public interface PageHandler {
		PdfDictionary getRootDictionary();

		void addPage(PageTree node, PdfDictionary page, int index) throws PDFException;
	}

	/**
	 * Walks the pages below a node in order.
	 */
	public static void traverse(PdfDictionary node, PageTree parent, int index, PageHandler handler) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a page at the end of the tree.
	 */
	public static void appendPage(ObjectStore store, PdfDictionary pagesNode, PdfDictionary page, int rotation)
			throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Inserts a page before the page at the index.
	 */
	public static void insertPage(ObjectStore store, PdfDictionary pagesNode, PdfDictionary page, int index, int rotation)
			throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the page at the index.
	 */
	public static void removePage(PdfDictionary pagesNode, int index) throws PDFException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RectF getMediaBox() {
		throw new UnsupportedOperationException();
	}

	@Override
	public RectF getCropBox() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRotation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public PageResources getInheritedResources() {
		throw new UnsupportedOperationException();
	}
}
