/*
 * Holds the form dictionary and an in-memory list of top-level fields. addField and createField
 * each append both to an array of references and to the list. getFieldList flattens the fields on
 * every call, and getField searches that flattened list by full name.
 */
package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.AcroForm;
import com.solvalio.android.pdf.form.FormField;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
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
	 * Not assigned in this class; getFieldArray needs it to be non-null.
	 */
	protected PdfDictionary dict;
	protected final Vector<FieldImpl> fields = new Vector<FieldImpl>();

	/**
	 * @return the top level fields
	 */
	@Override
	public Vector getFields() {
		return fields;
	}

	/**
	 * @return all fields that hold values, those inside other fields included
	 */
	@Override
	public Vector getFieldList() {
		// Built anew on each call from each top-level field's collect, so later changes to the
		// fields show up.
		Vector list = new Vector();
		for (FieldImpl f : fields)
			f.collect(list);
		return list;
	}

	@Override
	public FormField getField(String name) {
		// Linear search; the first field with the name wins.
		for (Object f : getFieldList())
			if (((FormField) f).getName().equals(name))
				return (FormField) f;
		return null;
	}

	/**
	 * @return the array of the form dictionary's top level fields
	 */
	public PdfArray getFieldArray() throws PDFException {
		PdfObject array = dict.get("Fields");
		// A missing or non-array /Fields is replaced by a new empty array stored in the
		// dictionary, so later calls return that same array.
		if (!(array instanceof PdfArray)) {
			array = new PdfArray();
			dict.put("Fields", array);
		}
		return (PdfArray) array;
	}

	/**
	 * Adds a field to the form.
	 */
	public void addField(ObjectStore store, PdfDictionary catalog, SignatureFieldImpl field) throws PDFException {
		// The field dictionary becomes a new indirect object, and its reference goes into /Fields.
		getFieldArray().add(store.addObject(field.getDictionary()));
		fields.add(field);
	}

	/**
	 * Creates a field from a field or widget dictionary and adds it to the
	 * field array.
	 */
	public FieldImpl createField(PdfArray fieldArray, PdfObjectRef ref, LayerContext lc, Destinations destinations)
			throws PDFException {
		FieldImpl field = FieldImpl.create((PdfDictionary) ref.resolve(), lc);
		// The reference goes into the array the caller passes, which need not be /Fields.
		fieldArray.add(ref);
		fields.add(field);
		return field;
	}
}
