/*
 * Holds a real number in PdfNumber's double field and prints it in fixed decimal form through
 * format.
 */
package com.solvalio.android.pdf.objects;

import java.math.BigDecimal;

/**
 * A PDF real number.
 */
public class PdfReal extends PdfNumber {

	public PdfReal(double value) {
		super(value);
	}

	@Override
	public PdfObject copy() {
		return new PdfReal(value);
	}

	@Override
	public String toString() {
		return format(value);
	}

	/**
	 * @return the number in PDF syntax: plain decimal notation with at most
	 *         five decimals
	 */
	public static String format(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v))
			return "0";
		// new BigDecimal(v) takes the double's exact binary value, rounds it half up to five
		// decimals, drops trailing zeros and avoids exponent form: 1.234567 gives "1.23457", 100.0
		// gives "100".
		String s = new BigDecimal(v).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}
}
