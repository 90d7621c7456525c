/*
 * Wraps an in-memory byte array as a read-only PDF source. getContent hands the array to a
 * ByteArrayPDFContent, while canSave returns false and getOutputStream returns null, so nothing is
 * ever written back. The name and path are set only by the three-argument constructor and stay
 * null otherwise.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.content.ByteArrayPDFContent;

import java.io.OutputStream;

public class ByteArrayPDFSource implements PDFSource {
	private byte[] bytes;
	private String name;
	private String path;
	
	public ByteArrayPDFSource (byte[] bytes) {
		this.bytes = bytes;
	}
	
	public ByteArrayPDFSource (byte[] bytes, String name, String path) {
		this.bytes = bytes;
		this.name = name;
		this.path = path;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#equals(com.solvalio.android.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource pdfSource) {
		// Compares array references, not contents, so two sources built from separate arrays
		// holding identical bytes are not equal.
		return ((pdfSource instanceof ByteArrayPDFSource) &&
				((ByteArrayPDFSource)pdfSource).bytes == bytes);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent() {
		// getBytes returns the stored field itself, not a copy, so the content is built on the
		// array the caller supplied.
		return new ByteArrayPDFContent(getBytes());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#canSave()
	 */
	@Override
	public boolean canSave() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getOutputStream(boolean)
	 */
	@Override
	public OutputStream getOutputStream(boolean append) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getPath()
	 */
	@Override
	public String getPath() {
		return path;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
}
