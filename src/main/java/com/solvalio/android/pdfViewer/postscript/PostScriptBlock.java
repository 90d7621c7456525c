package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PDFException;

import java.util.Stack;

/**
 * A procedure of a PostScript calculator program.
 */
public class PostScriptBlock {

	public PostScriptBlock(PostScriptBlock parent) {
		throw new UnsupportedOperationException();
	}

	public PostScriptBlock getParent() {
		throw new UnsupportedOperationException();
	}

	public void add(PostScriptObject element) {
		throw new UnsupportedOperationException();
	}

	public void execute(Stack stack) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
