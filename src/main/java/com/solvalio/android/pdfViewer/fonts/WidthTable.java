/*
 * Maps CIDs to widths in thousandths, with a default for CIDs not set; getWidth scales the width
 * by the font size, so 500 at size 12 gives 6.
 */
package com.solvalio.android.pdfViewer.fonts;

import java.util.Hashtable;

public class WidthTable {

	private Hashtable<Integer, Integer> widths = new Hashtable<Integer, Integer>();
	private float defaultWidth;

	public WidthTable(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public float getWidth(int cid, float fontSize) {
		Integer width = widths.get(new Integer(cid));
		return (width == null ? defaultWidth : width.intValue()) * fontSize / 1000;
	}

	public void putWidth(int cid, int width) {
		widths.put(new Integer(cid), new Integer(width));
	}
}
