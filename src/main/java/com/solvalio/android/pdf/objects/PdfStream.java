/*
 * Keeps a stream's bytes as stored next to a decoded copy built on first use, which every data
 * getter shares through getDecodedData. Setting raw data drops that copy; setting plain data
 * compresses it with FlateDecode and keeps the plain bytes as the copy, so both stay in step.
 * Writing puts the Length of the bytes actually written into the dictionary before the dictionary
 * itself is written.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF stream: a dictionary with data. The data is held as it is stored,
 * encoded by the stream's filters; the getters decode it.
 */
public class PdfStream extends PdfDictionary {

	private byte[] rawData;
	private byte[] decoded;

	public PdfStream() {
		this(new byte[0]);
	}

	/**
	 * Creates a stream from encoded data; the dictionary's Filter entry tells
	 * how it is encoded.
	 */
	public PdfStream(byte[] rawData) {
		this.rawData = rawData;
	}

	/**
	 * @return the data as stored, still encoded
	 */
	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] data) {
		rawData = data;
		// The cached decoded bytes belong to the old data, so they are dropped and rebuilt on the
		// next read.
		decoded = null;
	}

	/**
	 * @return the data with all filters but the image filters undone
	 */
	public byte[] getDecodedData() throws PDFException {
		// Decoding runs once; later calls return the same array until the data is replaced.
		if (decoded == null)
			decoded = StreamUtils.decode(this);
		return decoded;
	}

	/**
	 * @return the decoded data
	 */
	public byte[] getData() throws PDFException {
		return getDecodedData();
	}

	/**
	 * @return the decoded data
	 */
	public byte[] getStreamData() throws PDFException {
		return getDecodedData();
	}

	/**
	 * @return a content stream reading the decoded data
	 */
	public ContentStream getContentStream() throws PDFException {
		return new ContentStream(getDecodedData());
	}

	/**
	 * Replaces the data; it is stored compressed with FlateDecode.
	 */
	public void setData(byte[] data) {
		// Any DecodeParms belonged to the old filters and would not fit the new FlateDecode data.
		remove("DecodeParms");
		put("Filter", new PdfName("FlateDecode"));
		rawData = StreamUtils.deflate(data);
		// The caller's array becomes the cache, so getDecodedData returns it without inflating the
		// data again.
		decoded = data;
	}

	/**
	 * Saves the graphics state at the start of the data, so that the
	 * content can be wrapped before other content is appended.
	 */
	public void beginWrap() throws PDFException {
		// q saves the graphics state; paired with Q from endWrap, state changes made by this
		// content stay inside it and do not reach content appended after it.
		setData(StreamUtils.concat("q\n".getBytes(), getDecodedData()));
	}

	/**
	 * Restores the graphics state at the end of the data.
	 */
	public void endWrap() throws PDFException {
		setData(StreamUtils.concat(getDecodedData(), "\nQ\n".getBytes()));
	}

	@Override
	public PdfObject copy() {
		// The copy starts from the same rawData array; this class only ever replaces that array,
		// never writes into it, so the two streams stay apart.
		PdfStream s = new PdfStream(rawData);
		copyTo(s);
		return s;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		// Under a WriteContext the bytes may be encrypted and change length, so Length is taken
		// from the bytes actually written and has to be put before super.write writes the
		// dictionary.
		byte[] data = out instanceof WriteContext ? ((WriteContext) out).encrypt(getRawData()) : getRawData();
		put("Length", new PdfNumber(data.length));
		super.write(out);
		writeAscii(out, "\nstream\n");
		out.write(data);
		writeAscii(out, "\nendstream");
	}
}
