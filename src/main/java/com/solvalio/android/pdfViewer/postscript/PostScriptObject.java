/*
 * Wraps a literal value of a calculator program. Executing it pushes that value unchanged, and
 * PostScriptOperator overrides execute to act on the stack instead.
 */
package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PDFException;

import java.util.Stack;

/**
 * An element of a PostScript calculator program: a number, boolean or
 * procedure pushed when it is executed.
 */
public class PostScriptObject {

	private final Object value;

	public PostScriptObject(Object value) {
		this.value = value;
	}

	public void execute(Stack stack) throws PDFException {
		stack.push(value);
	}
}
