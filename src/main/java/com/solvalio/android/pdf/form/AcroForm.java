package com.solvalio.android.pdf.form;

import java.util.Vector;

/**
 * The interactive form of a document.
 */
public interface AcroForm {

	/**
	 * @return the top level fields, {@link FormField}s
	 */
	Vector getFields();

	/**
	 * @return the fields that hold values, {@link FormField}s, those inside
	 *         other fields included
	 */
	Vector getFieldList();

	/**
	 * @return the field with the fully qualified name, null if there is none
	 */
	FormField getField(String name);
}
