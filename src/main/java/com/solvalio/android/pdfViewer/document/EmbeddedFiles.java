package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.IEmbeddedFile;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfProcess.store.DocumentObjectStore;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The files embedded in a document (the EmbeddedFiles name tree).
 */
public class EmbeddedFiles {

	public EmbeddedFiles(PdfDictionary catalog) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public Vector<IEmbeddedFile> getFiles() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Embeds the file and names it in the catalog's name tree.
	 * 
	 * @return the embedded file, null if it could not be added
	 */
	public IEmbeddedFile addFile(DocumentObjectStore store, File file, PdfDictionary catalog) throws IOException, PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the file from the catalog's name tree.
	 * 
	 * @return true if it was there
	 */
	public boolean removeFile(IEmbeddedFile file, PdfDictionary catalog) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
