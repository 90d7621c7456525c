package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdf.store.RandomAccessFactory;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.document.LayerContext;

import java.io.IOException;
import java.util.Vector;

/**
 * The form of a document.
 */
public class DocumentAcroForm extends AcroFormImpl {

	/**
	 * Creates an empty form.
	 */
	public DocumentAcroForm(PDFDocument doc) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads the form of a document.
	 */
	public DocumentAcroForm(PDFDocument doc, ObjectStore store, PdfDictionary acroDict, LayerContext lc,
			Destinations destinations) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public PdfDictionary getDictionary() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return all fields, those inside other fields included
	 */
	public Vector getFieldList() {
		throw new UnsupportedOperationException();
	}

	public int getSigFlags() throws PDFException {
		throw new UnsupportedOperationException();
	}

	public void setSigFlags(int flags) {
		throw new UnsupportedOperationException();
	}

	public boolean hasSignatures() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Verifies the signatures of the signature fields against the file's
	 * bytes.
	 */
	public void verifySignatures(RandomAccessFactory raf) throws IOException, PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Writes the values of the fields into their dictionaries.
	 */
	public void writeFieldValues() throws PDFException {
		throw new UnsupportedOperationException();
	}
}
