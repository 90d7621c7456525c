package com.solvalio.android.pdf;

/**
 * A file embedded in a document.
 */
public interface IEmbeddedFile {

	/**
	 * @return the name under which the file is embedded
	 */
	String getName();

	/**
	 * @return the size of the file in bytes
	 */
	int getSize() throws PDFException;

	/**
	 * @return the content of the file
	 */
	byte[] getData() throws PDFException;
}
