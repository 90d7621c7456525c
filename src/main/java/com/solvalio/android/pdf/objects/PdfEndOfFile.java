package com.solvalio.android.pdf.objects;

/**
 * End token of the object parser; it is an end of stream too.
 */
public class PdfEndOfFile extends PdfEndOfStream {
}
