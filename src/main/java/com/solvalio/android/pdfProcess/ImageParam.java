package com.solvalio.android.pdfProcess;

/**
 * How an image is compressed when it is added to a document.
 */
public class ImageParam {

	private final int compression;
	private final int quality;

	/**
	 * @param compression
	 *            PDFPage.COMPRESSION_DEFLATE or PDFPage.COMPRESSION_JPEG
	 * @param quality
	 *            the JPEG quality, 0 to 100
	 */
	public ImageParam(int compression, int quality) {
		this.compression = compression;
		this.quality = quality;
	}

	/**
	 * @return PDFPage.COMPRESSION_DEFLATE or PDFPage.COMPRESSION_JPEG
	 */
	public int getCompression() {
		return compression;
	}

	/**
	 * @return the JPEG quality, 0 to 100
	 */
	public int getQuality() {
		return quality;
	}
}
