/*
 * Abstracts where a document comes from. Implementations supply content for reading, a name, and a
 * path or identifier; when canSave is true, they also supply an output stream for writing back.
 */
package com.solvalio.android.pdf.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides an interface suitable to delivering and writing changes to the data of
 * a single PDF document retrieved from some source.
 */
public interface PDFSource {
	/**
	 * Overloads rather than overrides Object.equals, so collections and callers holding an Object
	 * reference use identity instead of this method.
	 */
	public abstract boolean equals(PDFSource pdfSource);
	public abstract PDFContent getContent() throws IOException;
	public abstract String getName();
	
	/**
	 * Whether changes to the document can be saved back to the external source. 
	 */
	public abstract boolean canSave();
	
	/**
	 * Retrieves an output stream for saving the current document.
	 * @param append When true, written contents are appended to the existing content.
	 * @return The requested output stream, or null if the source cannot be written to.
	 */
	public abstract OutputStream getOutputStream(boolean append) throws IOException;

	/**
	 * Retrieves the canonical path of this source.
	 * @return the canonical path of the source, or some unique identifier if a path is not applicable.
	 */
	public abstract String getPath();
}
