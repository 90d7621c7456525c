/*
 * Checked exception carrying only a message; PDFPermissionException refines it.
 */
package com.solvalio.android.pdf;

/**
 * Thrown when a PDF document cannot be read, changed or written.
 */
public class PDFException extends Exception {

	public PDFException(String message) {
		super(message);
	}
}
