package com.solvalio.android.pdf;

import java.util.Vector;

/**
 * A bookmark of the document outline.
 */
public interface Bookmark {

	/**
	 * @return the title, null for the root of the outline
	 */
	String getTitle() throws PDFException;

	/**
	 * @return the index, from 0, of the page the bookmark leads to; -1 if it
	 *         leads to no page of the document
	 */
	int getPageIndex() throws PDFException;

	/**
	 * @return the bookmarks below this one, in order
	 */
	Vector<Bookmark> getChildren();

	/**
	 * Adds a bookmark after the last one below this one.
	 * 
	 * @param pageIndex
	 *            index, from 0, of the page the new bookmark leads to
	 * @return the new bookmark
	 */
	Bookmark addChild(String title, int pageIndex) throws PDFException;
}
