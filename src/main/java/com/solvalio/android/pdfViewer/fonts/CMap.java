package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.io.LongHashtable;
import com.solvalio.android.pdf.objects.PdfEndOfStream;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.parser.PdfParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class CMap extends CMapBase {

	private FontEntryIndex codespaceRanges;
	private int writingMode;
	private PdfObject previousToken;
	
	private boolean codespaceRangesUnsorted = false;

	public CMap(String cmapName) throws PDFException {
		super(cmapName);
		previousToken = null;
	}

	public CMap(InputStream cmapStream) throws PDFException {
		super(cmapStream);
		previousToken = null;
	}
	
	private FontEntry readRange(ContentStream stream, PdfString firstString) throws PDFException {

		PdfObject pdfObject = PdfParser.readObject(stream);

		long start, end;
		int dst;

		if (pdfObject instanceof PdfString) {

			PdfString endString = (PdfString) pdfObject;
			start = stringToCode(firstString);
			end = stringToCode(endString);

			PdfObject dstObj = PdfParser.readObject(stream);
			if (dstObj instanceof PdfNumber) {
				dst = ((PdfNumber) dstObj).intValue();
			} else
				throw new PDFException("Invalid CMap mapping.");

		} else
			throw new PDFException("Invalid CMap mapping.");

		return new FontEntry(start, end, dst);

	}

	private void parseToken(ContentStream stream, PdfObject pdfObject) throws PDFException {

		if (pdfObject.isKeyword("endcmap"))
			return;

		if (pdfObject.isKeyword("begincodespacerange"))
			parseCodespaceRange(stream);
		else if (pdfObject.isKeyword("beginnotdefrange"))
			parseNotdefRange(stream);
		else if (pdfObject.isKeyword("beginnotdefchar"))
			parseNotdefChar(stream);
		else if (pdfObject.isKeyword("begincidchar"))
			parseCharBlock(stream, "endcidchar", cidChars, reverseCidChars);
		else if (pdfObject.isKeyword("begincidrange"))
			parseRangeBlock(stream, "endcidrange");
	}

	private void parseCMapBody(InputStream stream) throws PDFException {

		ContentStream cStream = new ContentStream(stream);

		PdfObject pdfObject;

		do {

			pdfObject = PdfParser.readObject(cStream);

			if (pdfObject instanceof PdfEndOfStream)
				break;

			parseToken(cStream, pdfObject);

		} while (true);
	}

	private void parseCodespaceRange(ContentStream stream) throws PDFException {

		// A later block (or the CMap after its base) adds its ranges to the earlier ones, sorted in
		// at the end.
		if (codespaceRanges == null)
			codespaceRanges = new FontEntryIndex();
		else
			codespaceRangesUnsorted = true;
		FontEntry fe = null;
		PdfString firstString, secondString;

		PdfObject pdfObject = PdfParser.readObject(stream);

		while (!(pdfObject instanceof PdfEndOfStream)) {

			if (pdfObject.isKeyword("endcodespacerange"))
				return;

			if (pdfObject instanceof PdfString) {

				firstString = (PdfString) pdfObject;
				pdfObject = PdfParser.readObject(stream);

				if (pdfObject instanceof PdfString) {

					secondString = (PdfString) pdfObject;

					long start = stringToCode(firstString);
					long end = stringToCode(secondString);
					int size = firstString.getBytes().length;

					FontEntry curr = new ByteOrderRange(start, end, size);
					
					if (!codespaceRangesUnsorted && fe != null && fe.compareTo(curr) > 0) {
						//as soon as we find an entry where the entry before it is "greater" than the current 
						// one, flip on the flag to do a sort of the entries at the end of the parsing stage.
						codespaceRangesUnsorted = true;
					} 
					
					codespaceRanges.addEntry(curr);
					fe = curr;

				} else
					throw new PDFException("Invalid CMap mapping.");
			}

			pdfObject = PdfParser.readObject(stream);
		}
	}

	public int readCharCode(StringBuffer s, char[] src, int srcPos) {

		int code = 0;

		FontEntry range = codespaceRanges.findEntry(src[srcPos]);
		int noOfBytes = range != null ? ((ByteOrderRange) range).size() : 2;

		for (int i = 0; i < noOfBytes && srcPos + i < src.length; i++)
			code = (code << 8) + src[srcPos + i];

		Object cid = getMapping(code);

		if (cid == null)
			s.append('\u0000');
		else if (cid instanceof Long)
			s.append((char) ((Long) cid).intValue());
		else if (cid instanceof Integer)
			s.append((char) ((Integer) cid).intValue());
		else
			return noOfBytes;

		return noOfBytes;
	}

	@Override
	protected void release() {
		super.release();
		
		// sort the codespace ranges if they were not read in ascending order
		if (codespaceRangesUnsorted && codespaceRanges != null) {
			codespaceRanges.sortEntries();
		}
	}

	protected void parseRangeBlock(ContentStream stream, String endToken) throws PDFException {

		PdfObject pdfObject;

		do {

			pdfObject = PdfParser.readObject(stream);

			if (pdfObject instanceof PdfEndOfStream)
				break;

			if (pdfObject.isKeyword(endToken))
				break;

			if (pdfObject instanceof PdfString) {
				FontEntry fe = readRange(stream, (PdfString) pdfObject);

				if (!cidRangesUnsorted) {
					// flag entries that are not in ascending order
					if (lastCidRange != null && lastCidRange.compareTo(fe) > 0)
						cidRangesUnsorted = true;
				}
				lastCidRange = fe;

				cidRanges.addEntry(fe);

				FontEntry fe2 = new FontEntry(fe.dst, fe.dst + fe.end
						- fe.start, fe.start);

				if (!reverseCidRangesUnsorted) {
					// flag entries that are not in ascending order
					if (lastReverseCidRange != null && lastReverseCidRange.compareTo(fe2) > 0)
						reverseCidRangesUnsorted = true;
				}
				lastReverseCidRange = fe2;

				reverseCidRanges.addEntry(fe2);

			}
		} while (true);
	}

	protected void parseCharBlock(ContentStream stream, String endToken, LongHashtable codes, Hashtable table) throws PDFException {

		PdfObject pdfObject;

		do {

			pdfObject = PdfParser.readObject(stream);

			if (pdfObject instanceof PdfEndOfStream)
				break;

			if (pdfObject.isKeyword(endToken))
				break;

			if (pdfObject instanceof PdfString) {

				PdfString firstString = (PdfString) pdfObject;

				pdfObject = PdfParser.readObject(stream);
				if (pdfObject instanceof PdfNumber) {
					long from = stringToCode(firstString);
					int to = pdfObject.toInt();
					codes.put(from, new Integer(to));
					table.put(new Integer(to), new Long(from));
				} else
					throw new PDFException("Invalid CMap mapping.");
			}
		} while (true);
	}

	@Override
	protected void parseStream(InputStream stream) throws PDFException {

		ContentStream cStream = new ContentStream(stream);

		PdfObject pdfObject;

		do {

			pdfObject = PdfParser.readObject(cStream);

			if (pdfObject instanceof PdfEndOfStream)
				break;

			if (pdfObject.isName("WMode")) {
				pdfObject = PdfParser.readObject(cStream);
				if (pdfObject instanceof PdfNumber)
					writingMode = ((PdfNumber) pdfObject).intValue();
			} else if (pdfObject.isKeyword("usecmap")) {
				if (previousToken != null) {
					InputStream ins = this.getClass().getResourceAsStream("/assets/cmaps/" + previousToken.getStringValue());
					if (ins != null) {
						try {
							parseCMapBody(ins);
						} finally {
							try {
								ins.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} else
				parseToken(cStream, pdfObject);

			previousToken = pdfObject;

		} while (true);
	}

	public int getWritingMode() {
		return writingMode;
	}

	public Character lookupChar(char charCode, boolean nullOnFail) {
		Object dst = lookup(charCode);

		char c;

		if (dst != null) {
			if (dst instanceof Long)
				c = (char) ((Long) dst).intValue();
			else if (dst instanceof Integer)
				c = (char) ((Integer) dst).intValue();
			else
				c = ((String) dst).charAt(0);
		} else if (nullOnFail)
			return null;
		else
			c = ' ';

		return new Character(c);
	}

	public Object lookup(char key) {

		Object dst = reverseNotdefChars.get(new Integer(key));

		if (dst == null) {
			FontEntry fe = reverseNotdefRanges.findEntry(key);
			if (fe != null)
				dst = new Long(fe.map(key));
		}

		if (dst == null)
			dst = reverseCidChars.get(new Integer(key));

		if (dst == null) {
			FontEntry fe = reverseCidRanges.findEntry(key);
			if (fe != null)
				dst = new Long(fe.map(key));
		}

		return dst;

	}

	protected void parseNotdefChar(ContentStream stream) throws PDFException {
		parseCharBlock(stream, "endnotdefchar", notdefChars, reverseNotdefChars);
	}

	protected void parseNotdefRange(ContentStream stream) throws PDFException {

		PdfObject pdfObject;

		do {

			pdfObject = PdfParser.readObject(stream);

			if (pdfObject instanceof PdfEndOfStream)
				break;

			if (pdfObject.isKeyword("endnotdefrange"))
				break;

			if (pdfObject instanceof PdfString) {
				FontEntry fe = readRange(stream, (PdfString) pdfObject);

				if (!notdefRangesUnsorted) {
					// flag entries that are not in ascending order
					if (lastNotdefRange != null && lastNotdefRange.compareTo(fe) > 0)
						notdefRangesUnsorted = true;
				}
				lastNotdefRange = fe;

				notdefRanges.addEntry(fe);

				reverseNotdefRanges.addEntry(new FontEntry(fe.dst, fe.dst + fe.end
						- fe.start, fe.start));
			}
		} while (true);
	}

}
