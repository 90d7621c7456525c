/*
 * Builds whole PDF objects from ObjectParser's tokens: readObject recurses for arrays and
 * dictionaries and, only when a store is given, joins "n g R" into references and reads the stream
 * data that follows a dictionary. Tokens read too far ahead go on a pushback stack and are handed
 * out again before any new token is read. Only objects read after setDecryption have their strings
 * and stream data decrypted, with the object and generation numbers it set last.
 */
package com.solvalio.android.pdf.parser;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfEndOfStream;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.security.EncryptionHandler;
import com.solvalio.android.pdf.store.ObjectStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Reads whole PDF objects: arrays and dictionaries are read with their
 * entries. Reading from a file's store, it also reads references and
 * streams, and decrypts strings and streams.
 */
public class PdfParser {

	private final ContentStream in;
	private final ObjectStore store;
	/**
	 * Used as a stack: the last token pushed back is returned first, so tokens have to be pushed
	 * back in the reverse of the order they were read.
	 */
	private final Vector<PdfObject> pushedBack = new Vector<PdfObject>();
	private EncryptionHandler crypt;
	private int objectNumber;
	private int generationNumber;

	/**
	 * @param in
	 *            data to read
	 * @param store
	 *            store that references refer to, null for content without
	 *            references
	 */
	public PdfParser(ContentStream in, ObjectStore store) {
		this.in = in;
		this.store = store;
	}

	/**
	 * Reads one object, or a keyword, from content that holds no references.
	 * 
	 * @return the object, or a {@link PdfEndOfStream} at the end of the data
	 */
	public static PdfObject readObject(ContentStream in) throws PDFException {
		// Without a store and without decryption no references or streams are built, so "1 0 R"
		// comes back as two numbers and then a keyword.
		return new PdfParser(in, null).readObject();
	}

	/**
	 * Strings and streams read from now on are decrypted as parts of the
	 * given object.
	 */
	public void setDecryption(EncryptionHandler handler, int objNum, int genNum) {
		crypt = handler;
		objectNumber = objNum;
		generationNumber = genNum;
	}

	private PdfObject nextToken() throws PDFException {
		if (!pushedBack.isEmpty())
			return pushedBack.remove(pushedBack.size() - 1);
		return ObjectParser.readObject(in);
	}

	/**
	 * @return the next object or keyword
	 */
	public PdfObject readObject() throws PDFException {
		PdfObject t = nextToken();
		if (t.isKeyword("[")) {
			PdfArray array = new PdfArray();
			// Elements are read with readObject, so nested arrays, dictionaries and references are
			// built in place; the array ends at ] or at a PdfEndOfStream.
			for (PdfObject o = readObject(); !o.isKeyword("]") && !(o instanceof PdfEndOfStream); o = readObject())
				array.add(o);
			return array;
		}
		if (t.isKeyword("<<")) {
			PdfDictionary dict = new PdfDictionary();
			for (PdfObject key = readObject(); !key.isKeyword(">>") && !(key instanceof PdfEndOfStream); key = readObject()) {
				// Tokens that are not names cannot be keys and are skipped, so a stray value does
				// not shift the key and value pairs after it.
				if (!(key instanceof PdfName))
					continue;
				PdfObject value = readObject();
				// A key followed directly by >> has no value; the dictionary ends there without
				// that key.
				if (value.isKeyword(">>"))
					break;
				dict.put(((PdfName) key).getName(), value);
			}
			// Without a store no look-ahead for stream data is done and the dictionary is returned
			// as read.
			if (store == null)
				return dict;
			PdfObject next = nextToken();
			// The token after the dictionary is read to look for stream; anything else is pushed
			// back to become the next object.
			if (!next.isKeyword("stream")) {
				pushedBack.add(next);
				return dict;
			}
			return readStream(dict);
		}
		// Decrypted strings come back as literal strings; strings inside arrays and dictionaries
		// pass here as well, since they are read through readObject.
		if (t instanceof PdfString && crypt != null)
			return new PdfString(crypt.decrypt(((PdfString) t).getBytes(), objectNumber, generationNumber, false),
					PdfString.TYPE_LITERAL);
		// An integer followed by another integer and R is a reference, as in "12 0 R"; in "12 0
		// obj" the test fails and both later tokens go back on the stack.
		if (store != null && t instanceof PdfNumber && !(t instanceof PdfReal)) {
			PdfObject gen = nextToken();
			if (gen instanceof PdfNumber && !(gen instanceof PdfReal)) {
				PdfObject r = nextToken();
				if (r.isKeyword("R"))
					return new PdfObjectRef(store, ((PdfNumber) t).intValue(), ((PdfNumber) gen).intValue());
				// r is pushed before gen so that gen, read first, comes out first: in the "12 0
				// obj" case the next calls return 0 and then obj.
				pushedBack.add(r);
			}
			pushedBack.add(gen);
		}
		return t;
	}

	/**
	 * Reads the data of a stream whose dictionary has been read. A Length that
	 * does not end at endstream is replaced by the data up to endstream.
	 */
	private PdfStream readStream(PdfDictionary dict) throws PDFException {
		try {
			int c = in.read();
			// After the stream keyword one line end is skipped, CR LF, LF or a lone CR; any other
			// byte is put back as the first byte of the data.
			if (c == '\r') {
				c = in.read();
				if (c != '\n' && c >= 0)
					in.unread(c);
			} else if (c != '\n' && c >= 0)
				in.unread(c);

			int length = -1;
			// A Length that is missing, not a number, or throws when read leaves length at -1,
			// which sends the read to the search for endstream.
			try {
				PdfObject len = dict.get("Length");
				if (len instanceof PdfNumber)
					length = ((PdfNumber) len).intValue();
			} catch (PDFException e) {
				length = -1;
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// The loop reads until length bytes are in or the data ends; with length -1 the buffer
			// is empty and nothing is read here.
			byte[] buf = new byte[Math.max(0, length)];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0)
					break;
				n += r;
			}
			data.write(buf, 0, n);
			// The Length is taken as right only when endstream follows it; otherwise the bytes
			// read so far are kept and the search for endstream goes on from there.
			byte[] raw = length >= 0 && endsHere() ? data.toByteArray() : readToEndstream(data);
			// Streams whose Type is XRef are never decrypted here; all others are, as parts of the
			// object set by setDecryption.
			if (crypt != null && !"XRef".equals(nameOf(dict, "Type")))
				raw = crypt.decrypt(raw, objectNumber, generationNumber, true);
			PdfStream stream = new PdfStream(raw);
			// The entries are moved with getDirect so they stay as read, references included, in
			// the new PdfStream that takes the dictionary's place.
			for (String key : dict.keySet())
				stream.put(key, dict.getDirect(key));
			return stream;
		} catch (IOException e) {
			throw new PDFException("Error reading stream: " + e.getMessage());
		}
	}

	private static String nameOf(PdfDictionary dict, String key) {
		PdfObject o = dict.getDirect(key);
		return o instanceof PdfName ? ((PdfName) o).getName() : null;
	}

	/**
	 * @return true if the keyword endstream follows, after white space
	 */
	private boolean endsHere() throws IOException {
		byte[] look = new byte[9];
		int c = in.read();
		int skipped = 0;
		byte[] ws = new byte[32];
		// Up to 32 white-space bytes are skipped and kept so they can be put back; in a longer run
		// the rest falls into the look-ahead and the test fails.
		while (c >= 0 && ObjectParser.isWhitespace(c) && skipped < ws.length) {
			ws[skipped++] = (byte) c;
			c = in.read();
		}
		if (c < 0)
			return false;
		look[0] = (byte) c;
		int n = 1;
		while (n < 9) {
			int d = in.read();
			if (d < 0)
				break;
			look[n++] = (byte) d;
		}
		// Nine bytes must spell endstream exactly; on a mismatch the look-ahead is unread before
		// the white space, so that, with unread putting bytes in front of the input, they are read
		// again in their original order.
		boolean ok = n == 9 && new String(look, "ISO-8859-1").equals("endstream");
		if (!ok) {
			in.unread(look, 0, n);
			in.unread(ws, 0, skipped);
		}
		return ok;
	}

	/**
	 * @return the data read so far and after, up to the keyword endstream,
	 *         without the line end before it
	 */
	private byte[] readToEndstream(ByteArrayOutputStream data) throws IOException {
		byte[] key = "endstream".getBytes("ISO-8859-1");
		// When Length was too long, the bytes it read may already hold endstream, so the search
		// starts in them.
		int end = indexOf(data.toByteArray(), key);
		if (end < 0) {
			int matched = 0;
			int c;
			// Otherwise bytes are read one at a time until the whole keyword has been matched;
			// after a mismatch the count restarts at 1 if the byte is the keyword's first, else at
			// 0.
			while (matched < key.length && (c = in.read()) >= 0) {
				data.write(c);
				matched = c == key[matched] ? matched + 1 : (c == key[0] ? 1 : 0);
			}
			// When the data ends without endstream, everything read is taken as stream data.
			end = data.size() - (matched == key.length ? key.length : 0);
		}
		byte[] all = data.toByteArray();
		// One LF and then one CR are stripped, so the line end before endstream goes whether it is
		// CR LF, LF or CR: "abc\r\nendstream" gives the three bytes abc.
		if (end > 0 && all[end - 1] == '\n')
			end--;
		if (end > 0 && all[end - 1] == '\r')
			end--;
		return Arrays.copyOf(all, end);
	}

	private static int indexOf(byte[] data, byte[] key) {
		outer: for (int i = 0; i + key.length <= data.length; i++) {
			for (int j = 0; j < key.length; j++)
				if (data[i + j] != key[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
