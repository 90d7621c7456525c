package com.solvalio.android.pdfProcess;

/**
 * The drawing commands of a page, recorded as Android graphics.
 */
public interface IPicture {
}
