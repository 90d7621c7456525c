package com.solvalio.android.pdf.form;

/**
 * The interactive form of a document.
 */
public interface AcroForm {
}
