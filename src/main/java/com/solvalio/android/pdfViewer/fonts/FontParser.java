/*
 * Declares what a font parser must accept: vertical metrics, a width table for a code range, a
 * CMap from a stream or by name, a CID-to-GID map and a ToUnicode map.
 */
package com.solvalio.android.pdfViewer.fonts;

import java.io.InputStream;

/**
	Interface for defining features for font parsing routines.
	
 */

public interface FontParser {
	public void setVerticalMetrics(int ascent, int descent);
	
	public void setWidthTable(int firstChar, int lastChar, WidthTable widthTable);
	
	public void loadCMap(InputStream cmapStream) throws Exception;
	
	/**
	 * Like the stream variant, loading by name may throw any exception, so callers must handle
	 * failure.
	 */
	public void loadCMap(String cmapName) throws Exception;
	
	public void setCidToGidMap(StringBuffer cidToGid);
	
	public void setEncoding(ToUnicodeCMap toUnicode);
}
