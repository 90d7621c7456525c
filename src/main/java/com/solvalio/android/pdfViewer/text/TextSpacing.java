/*
 * Gives read access to the text state's character spacing, word spacing and horizontal scaling.
 */
package com.solvalio.android.pdfViewer.text;

/**
 * Character spacing, word spacing and horizontal scaling of text.
 */
public interface TextSpacing {

	double getCharSpacing();

	double getWordSpacing();

	double getHorizontalScale();
}
