package com.solvalio.android.pdfProcess;

/**
 * How an image is compressed when it is added to a document.
 */
public class ImageParam {

	/**
	 * @return PDFPage.COMPRESSION_DEFLATE or PDFPage.COMPRESSION_JPEG
	 */
	public int getCompression() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the JPEG quality, 0 to 100
	 */
	public int getQuality() {
		throw new UnsupportedOperationException();
	}
}
