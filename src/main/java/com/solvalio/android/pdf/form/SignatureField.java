package com.solvalio.android.pdf.form;

/**
 * A signature field.
 */
public interface SignatureField extends FormField {
}
