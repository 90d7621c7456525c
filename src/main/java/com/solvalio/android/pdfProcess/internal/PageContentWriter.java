/*
 * A PdfStream whose bytes live in a growing buffer. Drawing code appends operators with writeText
 * or writeBytes and wraps them in q/Q pairs. Both the raw and the decoded data return the same
 * unfiltered copy of the buffer.
 */
package com.solvalio.android.pdfProcess.internal;

import android.graphics.Matrix;

import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdfProcess.PDFPage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A content stream appended to a page, written to as content is drawn.
 */
public class PageContentWriter extends PdfStream {

	private final ByteArrayOutputStream content = new ByteArrayOutputStream();
	private final Matrix pageFlip;

	/**
	 * @param pageFlip
	 *            transform from coordinates with the origin at the top left
	 *            to the page's
	 */
	public PageContentWriter(Matrix pageFlip, PDFPage page) {
		this.pageFlip = pageFlip;
	}

	public Matrix getPageFlip() {
		return pageFlip;
	}

	public void writeText(String text) {
		// ISO-8859-1 maps chars up to 255 to one byte each; other chars become '?'.
		writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void writeBytes(byte[] bytes) {
		content.write(bytes, 0, bytes.length);
	}

	/**
	 * Saves the graphics state at the current end of the content.
	 */
	@Override
	public void beginWrap() {
		writeText("q\n");
	}

	/**
	 * Restores the graphics state at the current end of the content.
	 */
	@Override
	public void endWrap() {
		writeText("Q\n");
	}

	/**
	 * @return the content written so far
	 */
	@Override
	public byte[] getRawData() {
		// Each call copies the buffer, so later writes never change an array already returned.
		return content.toByteArray();
	}

	@Override
	public byte[] getDecodedData() {
		return content.toByteArray();
	}
}
