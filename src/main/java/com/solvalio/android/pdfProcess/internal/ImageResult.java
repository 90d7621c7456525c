/*
 * A plain holder whose public fields other code fills and reads, with no checks.
 */
package com.solvalio.android.pdfProcess.internal;

import com.solvalio.android.pdf.objects.PdfObjectRef;

/**
 * An image registered on a page: its resource name, reference and size.
 */
public class ImageResult {

	public String name;

	public PdfObjectRef reference;

	public int width;

	public int height;
}
