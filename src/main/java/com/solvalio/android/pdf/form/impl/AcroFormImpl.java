package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.AcroForm;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfViewer.document.LayerContext;

import java.util.Vector;

/**
 * A form: its fields and the dictionary they are listed in.
 */
public class AcroFormImpl implements AcroForm {

	/**
	 * @return the top level fields
	 */
	public Vector getFields() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the array of the form dictionary's top level fields
	 */
	public PdfArray getFieldArray() throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a field to the form.
	 */
	public void addField(ObjectStore store, PdfDictionary catalog, SignatureFieldImpl field) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Creates a field from a field or widget dictionary and adds it to the
	 * field array.
	 */
	public FieldImpl createField(PdfArray fieldArray, PdfObjectRef ref, LayerContext lc, Destinations destinations)
			throws PDFException {
		throw new UnsupportedOperationException();
	}
}
