package com.solvalio.android.pdfViewer.color;

/**
 * A colour as its components in a colour space.
 */
public class PdfColor {
}
