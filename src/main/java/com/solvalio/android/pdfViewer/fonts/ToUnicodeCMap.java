/*
 * Parses a ToUnicode CMap and converts between character codes and Unicode text in both
 * directions. parse scans tokens until endcmap or the end of the data and hands beginbfrange and
 * beginbfchar sections to parseBfRange and parseBfChar. Each mapping is stored twice: in codeMap
 * keyed by code, and in mapping keyed by the destination string, for reverse lookup. decodeChars
 * and decodeBytes turn codes into text through lookupCode, while lookup and toCharCodes go from
 * text back to codes. mapping is created only inside parse, so the reverse lookups depend on parse
 * having run.
 */
package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.content.MultiValueMap;
import com.solvalio.android.pdf.objects.PdfEndOfFile;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.parser.ObjectParser;

import java.io.InputStream;
import java.util.Vector;

public class ToUnicodeCMap extends CMapBase {
	
	protected MultiValueMap mapping;
	
	public ToUnicodeCMap(PdfStream stm) throws PDFException {
		super(stm.getData());
	}
	

	public ToUnicodeCMap(InputStream is) throws PDFException {
		super(is);
	}

	public ToUnicodeCMap(String file) throws PDFException {
		super(file);
	}
	
	// A single byte maps to one char, otherwise bytes are read as big-endian pairs.
	private char [] bytesToChars(byte [] bytes) {
		// For example, bytes 00 41 give the single char 'A'. With an odd length above one, the
		// trailing byte is dropped, and an empty array gives no chars.
		if (bytes.length == 1){
			return new char[]{(char)(bytes[0] & 0xff)};
		} else {
			char [] chars = new char[bytes.length / 2];
			for (int i = 0; i + 1 < bytes.length; i+=2) {
				chars[i/2] =  (char) (((bytes[i] & 0xff) <<8) + (bytes[i+1] & 0xff));
			}
			return chars;
		}
	}
	
	public Object lookup(char code){
		return mapping.get(String.valueOf(code));
	}
	
	public String decodeBytes(byte [] bytes){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++){
			// Each byte is looked up on its own, so two-byte codes are never combined here. A Long
			// result becomes its decimal digits, a String is used as is, and anything else falls
			// back to the byte itself.
			Object o = lookupCode(bytes[i] & 0xff);
			String s = null; 
			if (o instanceof Long) s = String.valueOf(((Long)o).intValue());
			else if (o instanceof String) s= (String) o;			
			else s = String.valueOf((char)(bytes[i] & 0xff));
			// A zero code always decodes to a space, even if it has a mapping.
			if (bytes[i] == 0) s = " ";
			sb.append(s);
		}			
		return sb.toString();
	}
	
	public String decodeChars(char [] chars){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length; i++){
			Object o = lookupCode(chars[i]);
			String s = null;
			if (o instanceof Long) s = String.valueOf(((Long)o).intValue());
			else if (o instanceof String) s= (String) o;			
			else s = String.valueOf(chars[i]);
			if (chars[i] == 0) s = " ";
			sb.append(s);
		}			
		return sb.toString();
	}

	
	protected void parseBfRange(ContentStream cs) throws PDFException {
		while (true) {
			PdfObject token = ObjectParser.readObject(cs);
			if (token instanceof PdfEndOfFile)
				break;
			
			if (token.matches("endbfrange"))
				break;
			
			// Tokens that are not strings, such as entry counts, are skipped until a source string
			// appears.
			if (!(token instanceof PdfString))
				continue;
			
			PdfString srcLow = (PdfString) token;
			
			PdfObject highToken = ObjectParser.readObject(cs);
			if (!(highToken instanceof PdfString))
				throw new PDFException("Invalid CMap mapping.");
			
			PdfString srcHigh = (PdfString) highToken;
			
			long lo = stringToCode(srcLow);
			// The upper bound is clamped to Character.MAX_VALUE, so the int cast in the loops
			// stays within char range.
			long to = Math.min(stringToCode(srcHigh), Character.MAX_VALUE);
			
			PdfObject dest = ObjectParser.readObject(cs);
			if (dest instanceof PdfString){
				
				
				char [] dstChars =  bytesToChars(((PdfString) dest).getBytes());
			
				for (long l = lo; l <= to; l++) {
					int i = (int) l;
					codeMap.put(i, new String(dstChars));
					mapping.add(new String(dstChars), new Integer(i));
					
					// Later codes in the range get successive destinations by incrementing the
					// last char, so source 01 to 03 with destination 0041 yields "A", "B", "C".
					// Each entry is built with new String, which copies the array, so the
					// increments do not change earlier entries.
					if (dstChars.length > 0)
						dstChars[dstChars.length-1]++;
				}
			} else if (dest.matches("[")){
				// In the array form, one destination string is read for each code from lo to the
				// upper bound, and then tokens are discarded up to the closing bracket.
				for (long l = lo; l <= to; l++) {
					int i = (int) l;
					// Read mappings
					PdfObject toObj = ObjectParser.readObject(cs);
					if (!(toObj instanceof PdfString))
						throw new PDFException("Invalid CMAP mapping.");
					
					char [] dstChars =  bytesToChars(((PdfString) toObj).getBytes());
					codeMap.put(i, new String(dstChars));
					mapping.add(new String(dstChars), new Integer(i));
				}
				// Skip the final bracket.
				do {
					PdfObject finalb = ObjectParser.readObject(cs);
					if (finalb instanceof PdfEndOfFile || finalb.matches("]"))
						break;
				} while (true);
			} else {
				throw new PDFException("Invalid CMAP mapping.");
			}
		}
	}
	
	@Override
	protected void parse(InputStream in) throws PDFException {
		mapping = new MultiValueMap();
		ContentStream cs = new ContentStream(in);
		do {
			PdfObject op = ObjectParser.readObject(cs);
			if (op instanceof PdfEndOfFile)
				break;
			
			if (op.matches("endcmap"))
				break;
			
			if (op.matches("beginbfrange")){
				parseBfRange(cs);
				continue;
			}
			if (op.matches("beginbfchar")){
				parseBfChar(cs);
			}
		} while (true);
	}


	/**
	 * The result defaults to a single space when the lookup gives an unhandled type, or null when
	 * nullOnFail is set and there is no mapping. A Vector result yields every code recorded for
	 * that Unicode string.
	 */
	public char [] toCharCodes(char unicode, boolean nullOnFail){
		char [] chars = new char[]{' '};
		Object codes = lookup(unicode);
		if (codes instanceof Vector){
			Vector<Integer> vchars = (Vector<Integer>)codes;
			 chars = new char[vchars.size()];
			for (int i =0; i < vchars.size(); i++)
				chars[i] = (char)(int)vchars.get(i);
		}
		else if (codes instanceof Integer)
			chars = new char[]{(char)(int)(Integer)codes};
		else if (codes == null){
			if (nullOnFail) return null;
		}
		return chars;
	}
	
	protected void parseBfChar(ContentStream cs) throws PDFException {
		do {
			PdfObject token = ObjectParser.readObject(cs);
			if (token instanceof PdfEndOfFile)
				break;
			
			if (token.matches("endbfchar"))
				break;
			
			if (!(token instanceof PdfString))
				continue;
			
			
			PdfString src = (PdfString) token;
			
			byte [] code = src.getBytes();
			PdfObject op = ObjectParser.readObject(cs);
			if (!(op instanceof PdfString))
				throw new PDFException("Invalid CMAP mapping.");
			// The destination is read before an empty source is skipped, which keeps the source
			// and destination tokens paired.
			if (code.length == 0)
				continue;
			// Only the first two source bytes are combined, big-endian, so 01 02 gives 258.
			int ncode = code[0] & 0xff;
			if (code.length > 1){
				ncode <<= 8;
				ncode +=(code[1] & 0xff);
			}
			char [] dstChars = bytesToChars(((PdfString) op).getBytes());
			codeMap.put(ncode, new String(dstChars));
			mapping.add(new String (dstChars), new Integer(ncode));
		} while (true);
	}
}
