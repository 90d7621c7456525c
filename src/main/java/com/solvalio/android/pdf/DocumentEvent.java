/*
 * Immutable value object describing one change to a document, handed to
 * DocumentChangeListener.documentChanged. All four fields are set once in a constructor and are
 * only read back through the getters.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.pdfProcess.PDFDocument;

/**
 * A change to a document: its type, the page it concerns (-1 for none) and
 * the object it concerns, such as an annotation or an embedded file.
 */
public class DocumentEvent {

	private final PDFDocument document;
	private final int type;
	private final int pageIndex;
	private final Object object;

	/**
	 * Shorthand for events that concern no object; getObject then returns null.
	 */
	public DocumentEvent(PDFDocument document, int type, int pageIndex) {
		this(document, type, pageIndex, null);
	}

	public DocumentEvent(PDFDocument document, int type, int pageIndex, Object object) {
		this.document = document;
		this.type = type;
		this.pageIndex = pageIndex;
		this.object = object;
	}

	public PDFDocument getDocument() {
		return document;
	}

	public int getType() {
		return type;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public Object getObject() {
		return object;
	}
}
