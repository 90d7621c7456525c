package com.solvalio.android.pdf.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ResourceNameResolver;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Page rotation transforms, and small helpers for values read from PDF
 * objects.
 */
public class PageRotation {

	/**
	 * Returns the transform that turns an area of the given size by the
	 * rotation (clockwise on screen, in degrees) and moves the result back to
	 * the origin.
	 */
	public static ResourceNameResolver create(int rotation, float width, float height) {
		return forScale(rotation, 1f, width, height);
	}

	/**
	 * Same as {@link #create(int, float, float)}.
	 */
	public static ResourceNameResolver forSize(int rotation, float width, float height) {
		return forScale(rotation, 1f, width, height);
	}

	/**
	 * Returns the transform of a rotation applied to a page area that shows
	 * the rectangle turned by the rotation: for quarter turns the area is as
	 * wide as the rectangle is high.
	 */
	public static ResourceNameResolver forRect(int rotation, RectF rect) {
		boolean quarter = rotation % 180 != 0;
		return forScale(rotation, 1f, quarter ? rect.height() : rect.width(), quarter ? rect.width() : rect.height());
	}

	/**
	 * Returns the transform that scales an area of the given size, turns it
	 * by the rotation and moves it back to the origin. The size of the result
	 * is the scaled size.
	 */
	public static ResourceNameResolver forScale(int rotation, float scale, float width, float height) {
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postRotate(rotation);
		RectF bounds = new RectF(0, 0, width, height);
		m.mapRect(bounds);
		m.postTranslate(-bounds.left, -bounds.top);
		return new ResourceNameResolver(m, new PointF(Math.round(width * scale * 1000) / 1000f, Math.round(height * scale * 1000) / 1000f));
	}

	/**
	 * @return 16 new random bytes for a file identifier
	 */
	public static byte[] generateFileId() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(seed);
			md.update(Long.toString(System.currentTimeMillis()).getBytes());
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			return seed;
		}
	}

	/**
	 * @return the value of a number object or Java number, 0 for null or
	 *         another Java object
	 * @throws PDFException
	 *             for a PDF object that is not a number
	 */
	public static double getDouble(Object o) throws PDFException {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof PdfObject)
			return ((PdfObject) o).getDoubleValue();
		return 0;
	}

	public static float getFloat(Object o) throws PDFException {
		return (float) getDouble(o);
	}

	public static int getInt(Object o) throws PDFException {
		return (int) getDouble(o);
	}

	/**
	 * @return the value of a number object, 0 for null
	 */
	public static float toFloat(PdfObject o) throws PDFException {
		return o == null ? 0 : (float) o.getDoubleValue();
	}

	/**
	 * @return the value of a number object, 0 for null
	 */
	public static int toInt(PdfObject o) throws PDFException {
		return o == null ? 0 : o.toInt();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEqual(Object o, String s) {
		return o == null ? s == null : o.equals(s);
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqual(URL a, URL b) {
		return a == null ? b == null : b != null && a.toString().equals(b.toString());
	}

	public static boolean stringsEqual(String a, String b) {
		return isEqual(a, b);
	}

	/**
	 * @return an identifier made of hex digits that stands for the text
	 */
	public static String toIdentifier(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return new PdfString(d, PdfString.TYPE_HEX).toHexString();
		} catch (Exception e) {
			return text;
		}
	}
}
