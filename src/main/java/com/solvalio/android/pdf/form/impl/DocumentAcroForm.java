/*
 * Holds a document's form dictionary and builds its field tree from the Fields array, one
 * FieldImpl per top-level entry, each of which recursively creates its own kids and widgets.
 * Signature handling runs in order: hasSignatures tells whether any signature field holds a
 * signature dictionary, verifySignatures has each such field digest its byte range, and the
 * fields' own verify calls follow. writeFieldValues passes this form dictionary to every field so
 * that fields can take the default appearance and resources from it.
 */
package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdf.store.RandomAccessFactory;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.document.LayerContext;

import java.io.IOException;

/**
 * The form of a document.
 */
public class DocumentAcroForm extends AcroFormImpl {

	/**
	 * Creates an empty form.
	 */
	public DocumentAcroForm(PDFDocument doc) {
		// A new form starts with an empty Fields array, so readers of Fields always find an array.
		dict = new PdfDictionary();
		dict.put("Fields", new PdfArray());
	}

	/**
	 * Reads the form of a document.
	 */
	public DocumentAcroForm(PDFDocument doc, ObjectStore store, PdfDictionary acroDict, LayerContext lc,
			Destinations destinations) throws PDFException {
		dict = acroDict;
		PdfObject array = dict.get("Fields");
		// A missing or non-array Fields entry gives a form without fields; each element must
		// resolve to a dictionary or the cast fails.
		for (int i = 0; array instanceof PdfArray && i < ((PdfArray) array).size(); i++)
			fields.add(FieldImpl.create((PdfDictionary) ((PdfArray) array).get(i), lc));
	}

	public PdfDictionary getDictionary() {
		return dict;
	}

	public int getSigFlags() throws PDFException {
		// A missing SigFlags entry reads as 0.
		return PdfNumbers.getInt(dict.get("SigFlags"), 0);
	}

	public void setSigFlags(int flags) {
		dict.put("SigFlags", new PdfNumber(flags));
	}

	/**
	 * @return true if a signature field is signed
	 */
	public boolean hasSignatures() {
		for (Object f : getFieldList())
			if (f instanceof SignatureFieldImpl && !((SignatureFieldImpl) f).isEmpty())
				return true;
		return false;
	}

	/**
	 * Reads the bytes that the signatures of the signed fields cover, for
	 * their widgets to verify.
	 */
	public void verifySignatures(RandomAccessFactory raf) throws IOException, PDFException {
		for (Object f : getFieldList())
			if (f instanceof SignatureFieldImpl && !((SignatureFieldImpl) f).isEmpty())
				((SignatureFieldImpl) f).readSignedContent(raf);
	}

	/**
	 * Writes the values set on the fields into their dictionaries.
	 */
	public void writeFieldValues() throws PDFException {
		// Fields whose value was not set since their last write return without changes, so calling
		// this twice writes nothing new.
		for (Object f : getFieldList())
			((FieldImpl) f).writeValue(dict);
	}
}
