/*
 * Holds one procedure of a calculator program as an ordered list of elements, linked through
 * getParent to the procedure that encloses it.
 */
package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PDFException;

import java.util.Stack;
import java.util.Vector;

/**
 * A procedure of a PostScript calculator program.
 */
public class PostScriptBlock {

	private final PostScriptBlock parent;
	private final Vector<PostScriptObject> elements = new Vector<PostScriptObject>();

	/**
	 * @param parent
	 *            the procedure this one is written in, null for the outermost
	 */
	public PostScriptBlock(PostScriptBlock parent) {
		this.parent = parent;
	}

	public PostScriptBlock getParent() {
		return parent;
	}

	public void add(PostScriptObject element) {
		elements.add(element);
	}

	/**
	 * Executes the elements in order on the operand stack.
	 */
	public void execute(Stack stack) throws PDFException {
		// Each element runs against the shared stack. A nested block wrapped in a PostScriptObject
		// is only pushed here; it runs later, when if or ifelse pops it.
		for (PostScriptObject e : elements)
			e.execute(stack);
	}
}
