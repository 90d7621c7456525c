package com.solvalio.android.pdf;

/**
 * This class holds the print job settings.
 */
public class PrintSettings {
	/**
	 * The fields are public, so callers can change them without going through the setters.
	 */
	public boolean m_AutoRotate = false;  // If true, PDF pages will be rotated to landscape 
									//		if that fits the paper better
	public boolean m_ShrinkToMargins = false; // If true, PDF pages will be shrunk to fit the paper if needed
	public boolean m_ExpandToMargins = false; // If true, PDF pages will be expanded to fit the paper
	public boolean m_CenterInPage = false; // If true, then if PDF page is smaller than the printing paper,
									// then expand the PDF paper and center the image in it

	public boolean m_PrintAnnotations = true;
	public boolean m_ForceUserPageFormat = false;
	/**
	 * Class constructor
	 * 
	 * By default, pages are auto-rotated, shrunk to the margins and centered
	 */
	public PrintSettings() {
		// This is the default mode
		m_AutoRotate = true;
		// Expand to margins stays off, annotations are printed and the user page format is not
		// forced.
		m_ShrinkToMargins = true;
		m_CenterInPage = true;
	}
	
	/**
	 * Settings copy constructor
	 * 
	 * @param ps
	 */
	public PrintSettings(PrintSettings ps) {
		// Every field must be copied here, so a new field has to be added to this list. A null
		// argument throws NullPointerException.
		m_AutoRotate = ps.m_AutoRotate;
		m_ShrinkToMargins = ps.m_ShrinkToMargins;
		m_ExpandToMargins = ps.m_ExpandToMargins;
		m_CenterInPage = ps.m_CenterInPage;
		m_PrintAnnotations = ps.m_PrintAnnotations;
		m_ForceUserPageFormat = ps.m_ForceUserPageFormat;
	}
	
	/**
	 * Settings constructor
	 * 
	 * @param autoRotate
	 * @param shrinkToMargins
	 * @param expandToMargins
	 * @param centerInPage
	 */
	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		// The two fields not passed in keep their defaults: annotations printed, user page format
		// not forced.
		m_AutoRotate = autoRotate;
		m_ShrinkToMargins = shrinkToMargins;
		m_ExpandToMargins = expandToMargins;
		m_CenterInPage = centerInPage;
	}

	public boolean isForceUserPageFormat() {
		return m_ForceUserPageFormat;
	}

	public boolean isPrintAnnotations() {
		return m_PrintAnnotations;
	}

	public void setForceUserPageFormat(boolean forceUserPageFormat) {
		m_ForceUserPageFormat = forceUserPageFormat;
	}

	public void setPrintAnnotations(boolean printAnnotations) {
		m_PrintAnnotations = printAnnotations;
	}
}
