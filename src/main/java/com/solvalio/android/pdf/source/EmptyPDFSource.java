/*
 * Stands for a document with no data behind it: getContent returns null, the path is always empty,
 * and saving is refused. It carries a display name that defaults to Untitled, plus a box flag and
 * an opaque object that this class only stores and returns through its accessors.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.util.PageRotation;

import java.io.OutputStream;

public class EmptyPDFSource implements PDFSource {
	private String name;
	private boolean box = false;
	private Object oneCloudData;

	public EmptyPDFSource () {
		name = "Untitled";
	}

	public EmptyPDFSource (String name) {
		// Runs the no-argument constructor first, so the name stays Untitled unless
		// PageRotation.isEmpty reports the given name as not empty.
		this();
		if (!PageRotation.isEmpty(name))
			this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#equals(com.solvalio.android.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals (PDFSource pdfSource) {
		// Only the same instance counts as equal, so two empty sources with the same name still
		// differ.
		return pdfSource == this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent () {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#getName()
	 */
	@Override
	public String getName () {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#canSave()
	 */
	@Override
	public boolean canSave () {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#getOutputStream(boolean)
	 */
	@Override
	public OutputStream getOutputStream (boolean append) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#getPath()
	 */
	@Override
	public String getPath () {
		return "";
	}

	public String getRelativePath (String fileName) {
		return "";
	}

	public void setIsBox (boolean box) {
		this.box = box;
	}

	public boolean isBox () {
		return box;
	}

	public Object getOneCloudData () {
		return this.oneCloudData;
	}

	public void setOneCloudData (Object oneCloudData) {
		this.oneCloudData = oneCloudData;
	}
}
