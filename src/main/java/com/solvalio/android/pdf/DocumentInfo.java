/*
 * Read-only view of a PDF's page count and its information entries, such as title, author and
 * creation and modification dates.
 */
package com.solvalio.android.pdf;

import java.util.Date;

/**
 * The document information of a PDF file.
 */
public interface DocumentInfo {

	int getPageCount();

	String getTitle();

	String getAuthor();

	String getSubject();

	String getKeywords();

	String getCreator();

	String getProducer();

	Date getCreationDate();

	Date getModifiedDate();
}
