package com.solvalio.android.pdfViewer.fonts;

import java.io.InputStream;

/**
	Interface for defining features for font parsing routines.
	
 */

public interface FontParser {
	public void setSize(int cacheSize, int subsampling);
	
	public void setSizeWithOptions(int cacheSize, int subSampling, WidthTable restrictWidth);
	
	public void loadStream(InputStream fin) throws Exception;
	
	public void loadString(String fileName) throws Exception;
	
	public void loadStringBuffer(StringBuffer sbuffer);
	
	/**
	 * Gives the parser the ToUnicodeCMap to use as its encoding.
	 */
	public void setEncoding(ToUnicodeCMap ct);
}
