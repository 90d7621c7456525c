package com.solvalio.android.pdf.annotations;

import android.graphics.RectF;

/**
 * An annotation of a page.
 */
public interface Annotation {

	/**
	 * @return the subtype, such as Ink or Highlight
	 */
	String getSubtype();

	/**
	 * @return the text of the annotation, null if it has none
	 */
	String getContents();

	/**
	 * @return the rectangle in the page's top-left coordinates
	 */
	RectF getRectangle();
}
