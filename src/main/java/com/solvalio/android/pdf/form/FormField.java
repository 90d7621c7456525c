package com.solvalio.android.pdf.form;

/**
 * A field of a form.
 */
public interface FormField {

	/**
	 * @return true if the field has no value
	 */
	boolean isEmpty();

	/**
	 * @return true if the field must have a value
	 */
	boolean isRequired();
}
