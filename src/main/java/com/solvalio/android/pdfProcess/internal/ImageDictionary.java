package com.solvalio.android.pdfProcess.internal;

import com.solvalio.android.pdf.objects.PdfStream;

/**
 * An image XObject.
 */
public class ImageDictionary extends PdfStream {
}
