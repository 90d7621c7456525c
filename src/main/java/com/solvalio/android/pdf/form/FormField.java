package com.solvalio.android.pdf.form;

import com.solvalio.android.pdf.PDFException;

import java.util.Vector;

/**
 * A field of a form.
 */
public interface FormField {

	/**
	 * Field flag: the field must have a value
	 */
	int FLAG_REQUIRED = 2;

	/**
	 * Button field flag: the button is a push button, with no value
	 */
	int FLAG_PUSH_BUTTON = 1 << 16;

	/**
	 * @return the fully qualified name: the names of the field and of its
	 *         ancestors, joined by periods
	 */
	String getName();

	/**
	 * @return the field type: Tx (text), Btn (check box, radio button or push
	 *         button), Ch (choice) or Sig (signature); null if none is given
	 */
	String getType();

	/**
	 * @return the field flags (Ff)
	 */
	int getFlags();

	/**
	 * @return the value: the text of a text or choice field, the state name
	 *         of a button field; null if the field has none
	 */
	String getValue();

	/**
	 * Sets the value; it is written into the document when it is saved.
	 */
	void setValue(String value) throws PDFException;

	/**
	 * @return the values the field may take: the export values of a choice
	 *         field, the on states of the widgets of a button field
	 */
	Vector<String> getOptions() throws PDFException;

	/**
	 * @return the widget annotations showing the field
	 */
	Vector getWidgets();

	/**
	 * @return true if the field has no value
	 */
	boolean isEmpty();

	/**
	 * @return true if the field must have a value
	 */
	boolean isRequired();
}
