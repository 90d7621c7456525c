/*
 * Holds an integer PDF number in a double field that PdfReal shares through the protected
 * constructor; the integer form only decides what toString and write produce.
 */
package com.solvalio.android.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF integer number; {@link PdfReal} holds real numbers.
 */
public class PdfNumber extends PdfObject {

	protected final double value;

	public PdfNumber(int value) {
		this.value = value;
	}

	protected PdfNumber(double value) {
		this.value = value;
	}

	public int intValue() {
		return (int) value;
	}

	public double doubleValue() {
		return value;
	}

	@Override
	public double getDoubleValue() {
		return value;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		writeAscii(out, toString());
	}

	@Override
	public PdfObject copy() {
		return new PdfNumber(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfNumber && ((PdfNumber) o).value == value;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(value).hashCode();
	}

	@Override
	public String toString() {
		// The cast to long drops any fraction toward zero, so the text is always digits with an
		// optional minus sign: 42 prints "42".
		return String.valueOf((long) value);
	}
}
