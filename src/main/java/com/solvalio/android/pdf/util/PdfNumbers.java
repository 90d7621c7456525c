package com.solvalio.android.pdf.util;

import android.graphics.Color;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfString;

/**
 * Conversions between PDF objects and numbers, rectangles and text.
 */
public class PdfNumbers {

	/**
	 * @return the value of a number object, or the default for anything else
	 */
	public static int getInt(PdfObject obj, int defaultValue) throws PDFException {
		return obj instanceof PdfNumber ? ((PdfNumber) obj).intValue() : defaultValue;
	}

	/**
	 * @return the text of the string, null for a null string
	 */
	public static String getText(PdfString str) {
		return str == null ? null : str.getText();
	}

	/**
	 * @return an array of the four numbers
	 */
	public static PdfArray toArray(int a, int b, int c, int d) {
		PdfArray array = new PdfArray();
		array.add(new PdfNumber(a));
		array.add(new PdfNumber(b));
		array.add(new PdfNumber(c));
		array.add(new PdfNumber(d));
		return array;
	}

	/**
	 * @return an array of the numbers, as reals
	 */
	public static PdfArray toRealArray(float... values) {
		PdfArray array = new PdfArray();
		for (float v : values)
			array.add(new PdfReal(v));
		return array;
	}

	/**
	 * @return the rectangle of a PDF rectangle array, its corners in order
	 *         (left and top hold the smaller coordinates); null for a null or
	 *         short array
	 */
	public static RectF toRect(PdfArray array) throws PDFException {
		if (array == null || array.size() < 4)
			return null;
		float x1 = (float) array.get(0).getDoubleValue();
		float y1 = (float) array.get(1).getDoubleValue();
		float x2 = (float) array.get(2).getDoubleValue();
		float y2 = (float) array.get(3).getDoubleValue();
		return new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
	}

	/**
	 * @return the numbers of the array, null for a null array
	 */
	public static float[] toFloats(PdfArray array) throws PDFException {
		if (array == null)
			return null;
		float[] f = new float[array.size()];
		for (int i = 0; i < f.length; i++)
			f[i] = (float) array.get(i).getDoubleValue();
		return f;
	}

	/**
	 * @return the numbers as content stream operands, each followed by a space
	 */
	public static String toOperands(float... values) {
		StringBuilder sb = new StringBuilder();
		for (float v : values)
			sb.append(PdfReal.format(v)).append(' ');
		return sb.toString();
	}

	/**
	 * @return the red, green and blue of the colour as content stream
	 *         operands (its alpha is not used)
	 */
	public static String rgbOperands(int color) {
		return toOperands(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
	}
}
