/*
 * A subclass of PDFException, so callers catching PDFException also receive permission refusals.
 */
package com.solvalio.android.pdf;

/**
 * Thrown when the permissions of an encrypted document forbid an operation.
 */
public class PDFPermissionException extends PDFException {

	public PDFPermissionException(String message) {
		super(message);
	}
}
