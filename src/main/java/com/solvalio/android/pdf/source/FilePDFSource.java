/*
 * Backs a document with a file on disk. Content is read through FilePDFContent and written back
 * with a FileOutputStream on the same file, so canSave returns true. The File and String
 * constructors reject null and a file that does not exist with PDFException. The no-argument
 * constructor leaves file null, so getName, getPath and getOutputStream need the protected field
 * set first.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.FilePDFContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FilePDFSource implements PDFSource {
	protected File file;
	
	public FilePDFSource() {}
	
	public FilePDFSource (File file) throws PDFException {
		if(file == null)
			throw new PDFException("File is null.");
			
		this.file = file;
		
		if(!this.file.exists())
			throw new PDFException("File does not exist: " + file.getName());
	}
    
	public FilePDFSource (String fileName) throws PDFException {
		if(fileName == null)
			throw new PDFException("File name is null.");
			
		this.file = new File(fileName);
		
		if(!this.file.exists())
			throw new PDFException("File does not exist: " + fileName);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#equals (com.solvalio.android.pdf.source.PDFSource)
	 */
	@Override
	public boolean equals(PDFSource pdfSource) {
		if(pdfSource instanceof FilePDFSource) {
			FilePDFSource other = (FilePDFSource)pdfSource;
			// Relies on File.equals, which compares abstract pathnames, so the same file reached
			// through two different paths is not equal.
			return (other.file.equals(this.file)); // should we check if different sources point to same file?
		}
		
		return false; 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getContent()
	 */
	public PDFContent getContent() throws IOException {
		return new FilePDFContent(getFile());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getName()
	 */
	@Override
	public String getName() {
		return file.getName();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#canSave()
	 */
	@Override
	public boolean canSave() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getOutputStream(boolean)
	 */
	@Override
	public OutputStream getOutputStream(boolean append) throws IOException {
		// With append false, the file is truncated when the stream opens, before anything is
		// written.
		return new FileOutputStream(file, append);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFSource#getPath()
	 */
	@Override
	public String getPath() {
		try{
			return this.file.getCanonicalPath();
		}catch(IOException ex) {
			// Canonical resolution can fail with an I/O error, so the absolute path is the
			// fallback and getPath never throws.
			return this.file.getAbsolutePath();
		}
	}
	
	public String getId() {
		return getPath();
	}
	
	public File getFile() {
		return file;
	}
}
