package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PDFException;

import java.util.Stack;

/**
 * An element of a PostScript calculator program: a number, boolean or
 * procedure pushed when it is executed.
 */
public class PostScriptObject {

	public PostScriptObject(Object value) {
		throw new UnsupportedOperationException();
	}

	public void execute(Stack stack) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
