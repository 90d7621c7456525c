/*
 * Reads a document from a URL, opening a new connection whenever content is requested and
 * buffering the whole response in memory. The name is the last segment of the URL's file part,
 * equality is delegated to PageRotation.isEqual on the two URLs, and the full URL string serves as
 * the path.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdf.content.ByteArrayPDFContent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * PDFSource for handling data in which the source is accessed through a URL.
 * This is a read-only source.
 */
public class URLPDFSource implements PDFSource {
	private URL url;
	private String name;

	public URLPDFSource (URL url) throws PDFException {
		if (url == null)
			throw new PDFException("Invalid URL: null");

		this.url = url;

		// Calculate the name of this source.
		StringBuffer sb = new StringBuffer(url.getFile());
		// Example: for a file part of /docs/a.pdf?x=1, the last slash is at index 5, so the name
		// becomes a.pdf?x=1 with the query included. For /docs/, the slash is the last character,
		// nothing is deleted, and the name stays /docs/.
		int pos = sb.lastIndexOf("/");
		if (pos >= 0 && (pos + 1) < sb.length())
			sb.delete(0, pos + 1);
		name = sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#equals(com.solvalio.android.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals (PDFSource pdfSource) {
		if ((pdfSource instanceof URLPDFSource)) {
			URLPDFSource other = (URLPDFSource) pdfSource;
			return PageRotation.isEqual(url, other.url);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.android.pdf.source.PDFSource#getContent()
	 */
	@Override
	public PDFContent getContent () throws IOException {
		URLConnection uc = url.openConnection();
		// Caching is disabled so that every call fetches the data again rather than reusing a
		// cached response.
		uc.setUseCaches(false);
		return new ByteArrayPDFContent(StreamUtils.readAll(uc.getInputStream()));
	}
	
	public String getHost () {
		return url.getHost();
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
		return url.toString();
	}

}
