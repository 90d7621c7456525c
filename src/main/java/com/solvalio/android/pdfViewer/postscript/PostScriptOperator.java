package com.solvalio.android.pdfViewer.postscript;

/**
 * An operator of the PostScript calculator.
 */
public class PostScriptOperator extends PostScriptObject {

	private PostScriptOperator(String name) {
		super(name);
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the operator of the name, null if there is none
	 */
	public static PostScriptOperator lookup(String name) {
		throw new UnsupportedOperationException();
	}
}
