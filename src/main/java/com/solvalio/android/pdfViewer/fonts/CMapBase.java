package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.io.LongHashtable;
import com.solvalio.android.pdf.objects.PdfString;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Base of CMaps: the code to CID and code to Unicode tables and their
 * parsing.
 */
public abstract class CMapBase {

	protected LongHashtable cidChars = new LongHashtable();
	protected Hashtable reverseCidChars = new Hashtable();
	protected FontEntryIndex cidRanges = new FontEntryIndex();
	protected FontEntryIndex reverseCidRanges = new FontEntryIndex();
	protected LongHashtable notdefChars = new LongHashtable();
	protected Hashtable reverseNotdefChars = new Hashtable();
	protected FontEntryIndex notdefRanges = new FontEntryIndex();
	protected FontEntryIndex reverseNotdefRanges = new FontEntryIndex();
	protected boolean cidRangesUnsorted;
	protected boolean reverseCidRangesUnsorted;
	protected boolean notdefRangesUnsorted;
	protected FontEntry lastCidRange;
	protected FontEntry lastReverseCidRange;
	protected FontEntry lastNotdefRange;
	protected Hashtable<Integer, Object> codeMap = new Hashtable<Integer, Object>();

	/**
	 * Reads the CMap resource of the name.
	 */
	public CMapBase(String name) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public CMapBase(InputStream in) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public CMapBase(byte[] data) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads the CMap: its body, then what follows it.
	 */
	protected void parse(InputStream in) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads the body of the CMap.
	 */
	protected void parseStream(InputStream in) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Finishes the tables once the CMap is read.
	 */
	protected void release() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the bytes of the string as a big-endian number
	 */
	protected long stringToCode(PdfString s) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the CID of a code
	 */
	public Object getMapping(int code) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the Unicode text of a code
	 */
	public Object lookupCode(int code) {
		throw new UnsupportedOperationException();
	}
}
