/*
 * Builds PDF path operators as text: the line width first, then one move or line operator per
 * call, in call order, for a caller to wrap and paint.
 */
package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A path to draw on a PDF canvas, in the canvas's coordinates (origin at the
 * top left). It keeps the content operators that build it.
 */
public class PDFPath {

	private final StringBuilder operators = new StringBuilder();

	/**
	 * @param lineWidth
	 *            the width the path is stroked with; 0 is the thinnest line
	 *            the device can show
	 */
	public PDFPath(float lineWidth) {
		// The width operator comes before any path operator, so it is in force for the whole path;
		// the painting operator is left to the caller.
		operators.append(PdfNumbers.toOperands(lineWidth)).append("w\n");
	}

	public void moveTo(float x, float y) {
		add(x, y, "m\n");
	}

	public void lineTo(float x, float y) {
		add(x, y, "l\n");
	}

	private void add(float x, float y, String operator) {
		operators.append(PdfNumbers.toOperands(x, y)).append(operator);
	}

	/**
	 * @return the content operators that set the line width and build the
	 *         path, without the painting operator
	 */
	public String getOperators() {
		return operators.toString();
	}
}
