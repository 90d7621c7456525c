/*
 * Read and write access to one optional content group: its name, and an int visibility that
 * switches the drawing of its content on or off.
 */
package com.solvalio.android.pdf;

/**
 * An optional content group of a document. A visibility of 0 hides the
 * content of the layer; any other value shows it.
 */
public interface Layer {

	/**
	 * @return the name of the layer
	 */
	String getName();

	int getVisibility();

	/**
	 * Shows or hides the content of the layer when pages are drawn.
	 */
	void setVisibility(int visibility);
}
