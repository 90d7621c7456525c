/*
 * Holds rendering options as static fields behind static getters and setters, so a value set
 * anywhere applies to every later reader in the process. It also keeps a table that maps font
 * names to replacement fonts.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.pdfProcess.PDFFont;

import java.util.Hashtable;

public class PDFRenderHints {
	public static boolean ANTI_ALIASING_ON = true;

	private static boolean highlightFields = false;
	private static boolean imageSmoothReduction = true;
	private static boolean renderSignatureTag = true;
	private static boolean renderComments = true;
	/**
	 * Created on the first addSubstituteFont call; while it is null, every lookup returns null.
	 */
	private static Hashtable substituteFonts;
	private static boolean renderImageErrors = true;
	private static boolean renderSignatureVerification = true;

	public static void addSubstituteFont(String fontName, PDFFont subFont) {
		if (substituteFonts == null)
			substituteFonts = new Hashtable();

		// Hashtable rejects null keys and values, so a null name or font throws
		// NullPointerException; adding an existing name replaces its font.
		substituteFonts.put(fontName, subFont);
	}
	
	/**
	 * Reads the same field as isImageSmoothReduction.
	 */
	public static boolean getImageSmoothReduction() {
		return imageSmoothReduction;
	}
	
	public static PDFFont getSubstitutefont(String fontName) {
		if (substituteFonts != null)
			return (PDFFont) substituteFonts.get(fontName);

		return null;
	}

	public static boolean isHighlightFields() {
		return highlightFields;
	}

	public static boolean isImageSmoothReduction() {
		return imageSmoothReduction;
	}

	public static boolean isRenderComments() {
		return renderComments;
	}

	/**
	 * Reports the flag written by setRenderImageErrors.
	 */
	public static boolean isRenderErrorImages() {
		return renderImageErrors;
	}

	public static boolean isRenderSignatureTag()
	{
		return renderSignatureTag;
	}
	
	public static boolean isRenderSignatureVerify()
	{
		return renderSignatureVerification;
	}

	public static void setHighlightFields(boolean highlightFields) {
		PDFRenderHints.highlightFields = highlightFields;
	}

	public static void setImageSmoothReduction(boolean imageSmoothReduction) {
		PDFRenderHints.imageSmoothReduction = imageSmoothReduction;
	}
	
	public static void setRenderComments(boolean toRender) {
		PDFRenderHints.renderComments = toRender;
	}

	public static void setRenderImageErrors(boolean toRender) {
		PDFRenderHints.renderImageErrors = toRender;
	}
	
	public static void setRenderSignatureTag(boolean renderSignatureTag)
	{
		PDFRenderHints.renderSignatureTag = renderSignatureTag;
	}
	
	public static void setRenderSignatureVerification(boolean renderSignatureVerification)
	{
		PDFRenderHints.renderSignatureVerification = renderSignatureVerification;
	}
}
