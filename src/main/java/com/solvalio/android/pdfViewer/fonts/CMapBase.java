/*
 * Holds the lookup tables of a CMap: single codes and code ranges mapped to CIDs, a parallel set
 * of notdef mappings, and a code-to-text map. Every constructor hands the data to parse, which
 * lets a subclass's parseStream fill the tables and then has release sort the ranges that arrived
 * out of order. Only after that are getMapping and lookupCode meant to run.
 */
package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.io.LongHashtable;
import com.solvalio.android.pdf.objects.PdfString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Base of CMaps: the code to CID and code to Unicode tables and their
 * parsing.
 */
public abstract class CMapBase {

	/**
	 * Single codes keyed by code; getMapping consults these before any range, so an exact entry
	 * overrides a range that also covers the code.
	 */
	protected LongHashtable cidChars = new LongHashtable();
	protected Hashtable reverseCidChars = new Hashtable();
	protected FontEntryIndex cidRanges = new FontEntryIndex();
	protected FontEntryIndex reverseCidRanges = new FontEntryIndex();
	protected LongHashtable notdefChars = new LongHashtable();
	protected Hashtable reverseNotdefChars = new Hashtable();
	protected FontEntryIndex notdefRanges = new FontEntryIndex();
	protected FontEntryIndex reverseNotdefRanges = new FontEntryIndex();
	/**
	 * Set while parsing when a range arrives out of order; release sorts cidRanges,
	 * reverseCidRanges and notdefRanges only when their own flag is set.
	 */
	protected boolean cidRangesUnsorted;
	protected boolean reverseCidRangesUnsorted;
	protected boolean notdefRangesUnsorted;
	/**
	 * Parse-time state that release sets back to null once the tables are complete.
	 */
	protected FontEntry lastCidRange;
	protected FontEntry lastReverseCidRange;
	protected FontEntry lastNotdefRange;
	/**
	 * Code to Unicode text, read by lookupCode; nothing in this class writes to it.
	 */
	protected Hashtable<Integer, Object> codeMap = new Hashtable<Integer, Object>();

	/**
	 * Reads the bundled CMap resource of the path, such as
	 * /assets/cmaps/Identity-H.
	 */
	public CMapBase(String name) throws PDFException {
		// The name is resolved by Class.getResourceAsStream against this class, so a leading slash
		// makes it absolute within the bundled resources; null means no such resource exists.
		InputStream in = CMapBase.class.getResourceAsStream(name);
		if (in == null)
			throw new PDFException("CMap " + name + " not found.");
		try {
			// parse runs inside the constructor, so an override of parseStream executes before the
			// subclass's field initializers and constructor body have run.
			parse(in);
		} finally {
			// The stream is closed even when parse throws; a failure to close is swallowed,
			// leaving any exception from parse to propagate.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The caller keeps the stream: this constructor never closes it.
	 */
	public CMapBase(InputStream in) throws PDFException {
		parse(in);
	}

	public CMapBase(byte[] data) throws PDFException {
		this(new ByteArrayInputStream(data));
	}

	/**
	 * Reads the CMap: its body, then what follows it.
	 */
	protected void parse(InputStream in) throws PDFException {
		// The order matters: release sorts the ranges, which is only complete after parseStream
		// has added all of them.
		parseStream(in);
		release();
	}

	/**
	 * Reads the body of the CMap. The subclasses read the blocks they know;
	 * this base reads none.
	 */
	protected void parseStream(InputStream in) throws PDFException {
	}

	/**
	 * Finishes the tables once the CMap is read: the ranges are sorted for
	 * their binary search, and the state of the parse is dropped.
	 */
	protected void release() {
		if (cidRangesUnsorted)
			cidRanges.sortEntries();
		if (reverseCidRangesUnsorted)
			reverseCidRanges.sortEntries();
		if (notdefRangesUnsorted)
			notdefRanges.sortEntries();
		reverseNotdefRanges.sortEntries();
		lastCidRange = null;
		lastReverseCidRange = null;
		lastNotdefRange = null;
	}

	/**
	 * @return the bytes of the string as a big-endian number
	 */
	protected long stringToCode(PdfString s) {
		// Example: the bytes 0x01 0x41 give (0x01 << 8) | 0x41 = 0x141 = 321, and an empty string
		// gives 0; the mask keeps a byte such as 0xFF from sign-extending.
		long code = 0;
		for (byte b : s.getBytes())
			code = (code << 8) | (b & 0xFF);
		return code;
	}

	/**
	 * A code without a CID mapping takes the CID of its notdef mapping.
	 * 
	 * @return the CID of a code (Integer or Long), null if it has none
	 */
	public Object getMapping(int code) {
		// Lookup order is exact CID code, CID range, exact notdef code, then notdef range, where
		// every code of the range takes the range's single dst. Example: with only a CID range
		// 0x20..0x7E to 1, code 0x41 gives 1 + 0x41 - 0x20 = 34.
		Object cid = cidChars.get(code);
		if (cid == null) {
			FontEntry range = cidRanges.findEntry(code);
			if (range != null)
				cid = Long.valueOf(range.map((char) code));
		}
		if (cid == null)
			cid = notdefChars.get(code);
		if (cid == null) {
			FontEntry range = notdefRanges.findEntry(code);
			if (range != null)
				cid = Long.valueOf(range.dst);
		}
		return cid;
	}

	/**
	 * @return the Unicode text of a code, null if it has none
	 */
	public Object lookupCode(int code) {
		// The int key is boxed to an Integer, matching the map's key type.
		return codeMap.get(code);
	}
}
