/*
 * Defines random-access reads and writes over a document's bytes. Every operation takes an
 * absolute long position rather than a moving cursor, so a reader can jump to any offset. Sources
 * produce instances through getContent. Callers read, append or set bytes, may copy all or a range
 * of the data to a stream, and call close last, since the content is not to be used afterwards.
 */
package com.solvalio.android.pdf.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides an interface for handling input and output operations on a PDF source.
 */
public interface PDFContent {
	/**
	 * Returns the length of our source.
	 */
	long length() throws IOException;
	
	/** 
	 * Reads a byte from the given position.
	 * @param pos The position to read the given byte from the source's stream.
	 * @return The byte read from the given position.
	 * @throws IOException 
	 */
	int read(long pos) throws IOException;
	
	/**
	 * Reads a number of bytes starting at the given position in the stream.
	 * 
	 * @param pos The position to start reading from in the stream.
	 * @param b The buffer to read the data into.
	 * @param off The offset within the buffer to start reading to.
	 * @param len The maximum number of bytes to read.
	 * @return The number of bytes read.
	 */ 
	int read(long pos, byte[] b, int off, int len) throws IOException;
	
	/**
	 * Write an array of bytes to the end of the source's data.
	 * @param b The array of bytes to write.
	 */
	void append(byte[] b) throws IOException;
	
	/**
	 * Takes an absolute position, unlike append, which always targets the end of the data.
	 */
	void setBytes(byte[] b, long pos) throws IOException;
	
	/**
	 * Write the contents of our source out to the given OuputStream.
	 * @param out A stream to write all of our contents out to.
	 */
	void writeContents(OutputStream out) throws IOException;
	
	/**
	 * Write the contents of our source from the given start position to the given
	 * end position.
	 * @param os A stream to write the contents out to.
	 * @param start The start position to write data from.
	 * @param end The end position to write data to.
	 */
	void writeContents(OutputStream os, long start, long end) throws IOException;
	
	/**
	 * Closes the underlying stream for this content.  The content 
	 * should not be used subsequently
	 */
	void close();

}
