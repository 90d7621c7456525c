/*
 * Keeps a PDF document's objects in memory and loads each one only when first asked for. The
 * constructor reads the header and follows the cross-reference chain from startxref back through
 * Prev into the xref map. It merges trailer entries as it goes, then sets up decryption. getObject
 * reads an object at its file offset or from an object stream and caches it in objects. If the
 * cross-reference data is damaged, reconstruct scans the raw bytes for object headers, once.
 * writeBytes numbers, encrypts and writes every object reachable from the trailer through the
 * inner Writer, and saveToSource makes the written bytes the new content.
 */
package com.solvalio.android.pdf.store;

import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.ObjectPlaceholder;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNull;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.parser.ObjectParser;
import com.solvalio.android.pdf.parser.PdfParser;
import com.solvalio.android.pdf.security.EncryptionHandler;
import com.solvalio.android.pdf.source.EmptyPDFSource;
import com.solvalio.android.pdf.source.PDFContent;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the objects of a PDF file. Objects are read from the file's content
 * through its cross-reference sections when they are first asked for; new
 * objects are added under new numbers. The store writes all objects that the
 * trailer reaches as a new file.
 */
public class ObjectStore {

	/**
	 * Cross-reference entry kinds
	 */
	private static final int FREE = 0, IN_FILE = 1, IN_OBJECT_STREAM = 2;

	protected PDFSource source;
	protected PDFContent content;
	protected PdfDictionary trailer;
	protected EncryptionHandler encryptionHandler;
	/**
	 * Version 1.4 applies to new documents; reading a file replaces it with the header's version.
	 */
	protected int majorVersion = 1;
	protected int minorVersion = 4;
	protected boolean modified;

	/**
	 * Cross-reference entries by object number: kind, offset or object
	 * stream number, generation or index
	 */
	private Hashtable<Integer, long[]> xref = new Hashtable<Integer, long[]>();

	/**
	 * Objects read or added, by object number
	 */
	private final Hashtable<Integer, PdfObject> objects = new Hashtable<Integer, PdfObject>();

	/**
	 * Offsets of the objects of object streams, by stream number
	 */
	private final Hashtable<Integer, int[]> objectStreams = new Hashtable<Integer, int[]>();

	/**
	 * Objects of other stores copied into this one: their reference here, by
	 * their reference there
	 */
	protected final Hashtable<PdfObjectRef, PdfObjectRef> imported = new Hashtable<PdfObjectRef, PdfObjectRef>();

	/**
	 * Only grows; addObject skips numbers already held by objects or by the cross-reference data.
	 */
	private int nextNumber = 1;
	/**
	 * Number of the indirect Encrypt dictionary, -1 if it is direct or absent; that object is
	 * always read without decryption.
	 */
	private int encryptNumber = -1;
	/**
	 * Set once by reconstruct and never cleared, so the scan runs at most once per store.
	 */
	private boolean reconstructed;
	/**
	 * Null for stores without content, which also turns reconstruct off.
	 */
	private RandomAccessFactory reader;

	/**
	 * Decrypts what is read from the content; the encryption handler may
	 * change before the document is written
	 */
	private EncryptionHandler decryption;

	/**
	 * Creates a store without content, for a new document.
	 */
	protected ObjectStore() {
		source = new EmptyPDFSource();
		trailer = new PdfDictionary();
		trailer.adopt(this);
	}

	/**
	 * Reads the cross-reference sections and trailer of the source's content.
	 * A source without content gives an empty document.
	 * 
	 * @param password
	 *            password of an encrypted file, may be null
	 */
	public ObjectStore(PDFSource source, IPassword password) throws IOException, PDFException {
		this.source = source;
		this.content = source.getContent();
		// Without content, a minimal catalog and an empty page tree are made, numbered 2 and 1
		// because the page tree is added first.
		if (content == null) {
			trailer = new PdfDictionary();
			trailer.adopt(this);
			PdfDictionary pages = new PdfDictionary();
			pages.put("Type", new PdfName("Pages"));
			pages.put("Kids", new PdfArray());
			pages.put("Count", new PdfNumber(0));
			PdfDictionary catalog = new PdfDictionary();
			catalog.put("Type", new PdfName("Catalog"));
			catalog.put("Pages", addObject(pages));
			trailer.put("Root", addObject(catalog));
		} else {
			reader = new RandomAccessFactory(content);
			readFile();
			if (trailer.get("Encrypt") != null) {
				// Recording the Encrypt object's number keeps readObjectAt from decrypting that
				// object.
				encryptNumber = trailer.getReference("Encrypt") != null ? trailer.getReference("Encrypt").getObjectNumber() : -1;
				encryptionHandler = new EncryptionHandler((PdfDictionary) trailer.get("Encrypt"), fileId());
				// A wrong password makes authenticate throw PDFException, which ends construction.
				encryptionHandler.authenticate(password == null ? null : password.getPassword());
				decryption = encryptionHandler;
				// objects read before the password was known are read again
				objects.clear();
			}
		}
		// Objects added during construction do not count as changes.
		modified = false;
	}

	/**
	 * @return the bytes of the first file identifier, empty if there is none
	 */
	protected byte[] fileId() throws PDFException {
		PdfObject ids = trailer.get("ID");
		if (ids instanceof PdfArray && ((PdfArray) ids).size() > 0 && ((PdfArray) ids).get(0) instanceof PdfString)
			return ((PdfString) ((PdfArray) ids).get(0)).getBytes();
		return new byte[0];
	}

	public PdfDictionary getTrailer() {
		return trailer;
	}

	public PDFContent getContent() throws IOException {
		return content;
	}

	public PDFSource getSource() {
		return source;
	}

	public EncryptionHandler getEncryptionHandler() {
		return encryptionHandler;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMajorVersion(int v) {
		majorVersion = v;
	}

	public void setMinorVersion(int v) {
		minorVersion = v;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Adds an object under a new object number. An object stored here already
	 * keeps its reference. The document changes only when the object is
	 * referred to.
	 * 
	 * @return the reference of the object
	 */
	public PdfObjectRef addObject(PdfObject obj) {
		PdfObjectRef ref = obj.getReference();
		// An object already owned here keeps its reference, so adding it twice gives one number.
		if (ref != null && ref.getStore() == this)
			return ref;
		// Numbers in the cross-reference data are skipped even if never read, so new objects never
		// shadow file objects.
		while (objects.containsKey(nextNumber) || xref.containsKey(nextNumber))
			nextNumber++;
		ref = new PdfObjectRef(this, nextNumber++, 0);
		obj.setReference(ref);
		obj.adopt(this);
		objects.put(ref.getObjectNumber(), obj);
		return ref;
	}

	/**
	 * @return the object with the reference's number, read from the content
	 *         if needed; a null object if there is none
	 */
	public PdfObject getObject(PdfObjectRef ref) throws PDFException {
		// The lookup order is the cache, then the cross-reference entry, then a single
		// reconstruction; free, missing or unreadable objects give a fresh PdfNull that is not
		// cached.
		Integer num = ref.getObjectNumber();
		PdfObject obj = objects.get(num);
		if (obj != null)
			return obj;
		long[] entry = xref.get(num);
		if (entry == null || entry[0] == FREE)
			return new PdfNull();
		try {
			// Kind IN_FILE holds offset and generation; kind IN_OBJECT_STREAM holds the stream
			// number and the index inside it.
			obj = entry[0] == IN_FILE ? readObjectAt(num, entry[1]) : readFromObjectStream((int) entry[1], (int) entry[2]);
		} catch (PDFException e) {
			obj = null;
		}
		// A failed read triggers the one-time reconstruction; afterwards only objects found
		// directly in the file are retried.
		if (obj == null && reconstruct()) {
			entry = xref.get(num);
			if (entry != null && entry[0] == IN_FILE)
				obj = readObjectAt(num, entry[1]);
		}
		if (obj == null)
			return new PdfNull();
		// Objects from object streams always get generation 0.
		PdfObjectRef own = new PdfObjectRef(this, num, entry[0] == IN_FILE ? (int) entry[2] : 0);
		obj.setReference(own);
		obj.adopt(this);
		objects.put(num, obj);
		return obj;
	}

	/**
	 * @return the object defined at the offset, null if the offset does not
	 *         start the object with that number
	 */
	private PdfObject readObjectAt(int num, long offset) throws PDFException {
		ContentStream in = new ContentStream(reader.getInputStream(offset));
		PdfObject n = ObjectParser.readObject(in);
		PdfObject g = ObjectParser.readObject(in);
		PdfObject obj = ObjectParser.readObject(in);
		// The offset must start with "num gen obj" for this number; anything else means the offset
		// is stale, and null is returned.
		if (!(n instanceof PdfNumber) || ((PdfNumber) n).intValue() != num || !(g instanceof PdfNumber) || !obj.isKeyword("obj"))
			return null;
		PdfParser parser = new PdfParser(in, this);
		// The generation from the object header goes into each string's and stream's object key.
		if (decryption != null && num != encryptNumber)
			parser.setDecryption(decryption, num, ((PdfNumber) g).intValue());
		return parser.readObject();
	}

	/**
	 * @return the object at the index of the object stream, null if it is not
	 *         there; the stream's offsets are read once
	 */
	private PdfObject readFromObjectStream(int streamNumber, int index) throws PDFException {
		// The stream is read through getObject, so it is cached, but getDecodedData runs on every
		// lookup.
		PdfObject so = getObject(new PdfObjectRef(this, streamNumber, 0));
		if (!(so instanceof PdfStream))
			return null;
		PdfStream stream = (PdfStream) so;
		byte[] data = stream.getDecodedData();
		int[] offsets = objectStreams.get(streamNumber);
		if (offsets == null) {
			// The header holds N pairs of object number and offset, relative to First; only the
			// offsets are kept. With First 20 and the pairs 5 0 6 14, index 1 starts at 34.
			int n = PdfNumbers.getInt(stream.get("N"), 0);
			int first = PdfNumbers.getInt(stream.get("First"), 0);
			ContentStream in = new ContentStream(data);
			offsets = new int[n];
			for (int i = 0; i < n; i++) {
				ObjectParser.readObject(in);
				offsets[i] = first + PdfNumbers.getInt(ObjectParser.readObject(in), 0);
			}
			objectStreams.put(streamNumber, offsets);
		}
		// An index past N or an offset past the data gives null, which leads getObject to
		// reconstruction or PdfNull.
		if (index >= offsets.length || offsets[index] >= data.length)
			return null;
		// The parser starts at the object's offset and is given no decryption.
		ContentStream in = new ContentStream(new java.io.ByteArrayInputStream(data, offsets[index], data.length - offsets[index]));
		return new PdfParser(in, this).readObject();
	}

	/**
	 * Reads the header, the cross-reference sections from the last one back
	 * and the trailer; a file whose sections cannot be read is scanned for
	 * its objects instead.
	 */
	private void readFile() throws IOException, PDFException {
		// The version comes from the first 1024 bytes; a file with %PDF but no readable version
		// keeps the defaults.
		String head = new String(reader.read(0, 1024), "ISO-8859-1");
		Matcher v = Pattern.compile("%PDF-(\\d+)\\.(\\d+)").matcher(head);
		if (v.find()) {
			majorVersion = Integer.parseInt(v.group(1));
			minorVersion = Integer.parseInt(v.group(2));
		} else if (head.indexOf("%PDF") < 0)
			throw new PDFException("Not a PDF file.");

		long len = reader.length();
		String tail = new String(reader.read(Math.max(0, len - 2048), 2048), "ISO-8859-1");
		// Only the last 2048 bytes are searched, and the last startxref in them is used.
		int sx = tail.lastIndexOf("startxref");
		try {
			if (sx < 0)
				throw new PDFException("Missing startxref");
			Matcher m = Pattern.compile("startxref\\s+(\\d+)").matcher(tail.substring(sx));
			if (!m.find())
				throw new PDFException("Missing startxref");
			long offset = Long.parseLong(m.group(1));
			// seen ends any Prev chain that loops back to an offset already read.
			HashSet<Long> seen = new HashSet<Long>();
			while (offset >= 0 && seen.add(offset)) {
				PdfDictionary section = readXrefSection(offset);
				// Sections are read newest first, and both the trailer merge and the entry tables
				// keep the first value they meet, so older sections only fill gaps.
				mergeTrailer(section);
				PdfObject stm = section.getDirect("XRefStm");
				// An XRefStm stream is read right after its table, ahead of older sections, so its
				// entries outrank theirs.
				if (stm instanceof PdfNumber)
					readXrefSection(((PdfNumber) stm).intValue());
				PdfObject prev = section.getDirect("Prev");
				offset = prev instanceof PdfNumber ? (long) ((PdfNumber) prev).doubleValue() : -1;
			}
		} catch (Exception e) {
			// Any failure in the chain drops every entry and the trailer, leaving reconstruction
			// to rebuild both.
			xref = new Hashtable<Integer, long[]>();
			trailer = null;
		}
		// the catalog of an encrypted file may lie in an object stream that
		// can only be read once the password is known
		if (trailer == null || trailer.getDirect("Encrypt") == null && !(trailer.get("Root") instanceof PdfDictionary)) {
			// Reconstruction must find objects and a trailer with Root; otherwise the file is
			// rejected.
			if (!reconstruct() || trailer == null || trailer.get("Root") == null)
				throw new PDFException("Unable to parse document");
		}
	}

	/**
	 * Adds the entries of a newer trailer's keys that are still missing.
	 */
	private void mergeTrailer(PdfDictionary section) {
		if (trailer == null) {
			trailer = new PdfDictionary();
			trailer.adopt(this);
		}
		// Only these five keys are taken, and a key already set is never replaced.
		for (String key : new String[] { "Root", "Info", "ID", "Encrypt", "Size" })
			if (trailer.getDirect(key) == null && section.getDirect(key) != null)
				trailer.put(key, section.getDirect(key));
	}

	/**
	 * Reads a cross-reference table with its trailer, or a cross-reference
	 * stream. Entries already known from newer sections are kept.
	 * 
	 * @return the trailer dictionary, or the stream's dictionary
	 */
	private PdfDictionary readXrefSection(long offset) throws PDFException {
		ContentStream in = new ContentStream(reader.getInputStream(offset));
		PdfObject t = ObjectParser.readObject(in);
		// The first token tells the two forms apart: the keyword xref starts a table, and anything
		// else is taken as the header of a cross-reference stream object.
		if (t.isKeyword("xref")) {
			while (true) {
				t = ObjectParser.readObject(in);
				if (t.isKeyword("trailer"))
					return (PdfDictionary) new PdfParser(in, this).readObject();
				// Each subsection gives its first number and count; each entry is an offset, a
				// generation and n or f, and f entries are stored as FREE.
				int start = t.toInt();
				int count = ObjectParser.readObject(in).toInt();
				for (int i = 0; i < count; i++) {
					long off = (long) ObjectParser.readObject(in).getDoubleValue();
					int gen = ObjectParser.readObject(in).toInt();
					boolean used = ObjectParser.readObject(in).isKeyword("n");
					if (!xref.containsKey(start + i))
						xref.put(start + i, new long[] { used ? IN_FILE : FREE, off, gen });
				}
			}
		}
		// Skips the stream object's number and generation.
		ObjectParser.readObject(in);
		ObjectParser.readObject(in);
		PdfStream stream = (PdfStream) new PdfParser(in, this).readObject();
		PdfArray w = (PdfArray) stream.get("W");
		int[] widths = { w.get(0).toInt(), w.get(1).toInt(), w.get(2).toInt() };
		PdfArray index = (PdfArray) stream.get("Index");
		// Without Index, the stream covers objects 0 to Size - 1.
		if (index == null) {
			index = new PdfArray();
			index.add(new PdfNumber(0));
			index.add(stream.get("Size"));
		}
		byte[] data = stream.getDecodedData();
		int pos = 0;
		for (int s = 0; s + 1 < index.size(); s += 2) {
			int start = index.get(s).toInt();
			int count = index.get(s + 1).toInt();
			// Each entry is W[0] + W[1] + W[2] bytes, read big-endian, and decoding stops early if
			// the data runs out.
			for (int i = 0; i < count && pos + widths[0] + widths[1] + widths[2] <= data.length; i++) {
				long[] f = new long[3];
				for (int k = 0; k < 3; k++) {
					// A zero first width means kind IN_FILE; other zero-width fields are 0. With W
					// [1 2 1], the bytes 02 00 0A 03 mean object stream 10, index 3.
					long value = widths[k] == 0 && k == 0 ? 1 : 0;
					for (int b = 0; b < widths[k]; b++)
						value = (value << 8) | (data[pos++] & 0xff);
					f[k] = value;
				}
				// Kinds above 2 are ignored, and entries from newer sections win.
				if (!xref.containsKey(start + i) && f[0] <= IN_OBJECT_STREAM)
					xref.put(start + i, f);
			}
		}
		return stream;
	}

	/**
	 * Scans the whole content for object definitions and trailers, for files
	 * whose cross-reference sections are damaged.
	 * 
	 * @return true if any object was found
	 */
	private boolean reconstruct() throws PDFException {
		if (reader == null || reconstructed)
			return false;
		reconstructed = true;
		String all;
		try {
			// ISO-8859-1 maps each byte to one char, so indexes into all are file offsets.
			all = new String(reader.read(0, (int) reader.length()), "ISO-8859-1");
		} catch (IOException e) {
			return false;
		}
		Hashtable<Integer, long[]> found = new Hashtable<Integer, long[]>();
		// A header must not follow a digit; a number defined twice keeps its last definition in
		// the file.
		Matcher m = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b").matcher(all);
		while (m.find())
			found.put(Integer.valueOf(m.group(1)), new long[] { IN_FILE, m.start(), Integer.parseInt(m.group(2)) });
		if (found.isEmpty())
			return false;
		// The found entries replace all cross-reference data, and cached object-stream offsets are
		// dropped with it.
		xref = found;
		objectStreams.clear();
		int t = all.lastIndexOf("trailer");
		PdfDictionary newTrailer = null;
		// Trailers are tried from the last one back, and the first with Root is used; t + 7 skips
		// the word trailer.
		while (t >= 0 && newTrailer == null) {
			ContentStream in = new ContentStream(reader.getInputStream(t + 7));
			PdfObject d = new PdfParser(in, this).readObject();
			if (d instanceof PdfDictionary && ((PdfDictionary) d).getDirect("Root") != null)
				newTrailer = (PdfDictionary) d;
			t = all.lastIndexOf("trailer", t - 1);
		}
		// Objects are read in number order, which caches them; reconstruct cannot run again from
		// these getObject calls. Object streams add members not found directly. An XRef stream, or
		// failing that a Catalog, supplies the trailer.
		for (Map.Entry<Integer, long[]> e : new TreeMap<Integer, long[]>(found).entrySet()) {
			PdfObject o = getObject(new PdfObjectRef(this, e.getKey(), 0));
			if (o instanceof PdfStream && ((PdfDictionary) o).get("Type") instanceof PdfName) {
				String type = ((PdfName) ((PdfDictionary) o).get("Type")).getName();
				if (type.equals("ObjStm")) {
					int n = PdfNumbers.getInt(((PdfStream) o).get("N"), 0);
					ContentStream in = new ContentStream(((PdfStream) o).getDecodedData());
					for (int i = 0; i < n; i++) {
						int num = ObjectParser.readObject(in).toInt();
						ObjectParser.readObject(in);
						if (!found.containsKey(num))
							xref.put(num, new long[] { IN_OBJECT_STREAM, e.getKey(), i });
					}
				} else if (type.equals("XRef") && newTrailer == null)
					newTrailer = (PdfDictionary) o;
			}
			if (newTrailer == null && o instanceof PdfDictionary && ((PdfDictionary) o).get("Type") instanceof PdfName
					&& ((PdfName) ((PdfDictionary) o).get("Type")).getName().equals("Catalog")) {
				newTrailer = new PdfDictionary();
				newTrailer.put("Root", o.getReference());
			}
		}
		// The trailer is rebuilt from the chosen dictionary alone; if none was found, it stays
		// null.
		trailer = null;
		if (newTrailer != null)
			mergeTrailer(newTrailer);
		return true;
	}

	/**
	 * Writes every object that the trailer reaches, and the cross-reference
	 * table and trailer, as a complete file. Objects of other stores that are
	 * reached are copied into this store; pages of other documents that were
	 * not copied in are written as null.
	 */
	public void write(OutputStream out, boolean modified) throws IOException, PDFException {
		// The whole file is built in memory before any byte reaches out.
		out.write(writeBytes());
	}

	/**
	 * @return the bytes of the whole file
	 */
	protected byte[] writeBytes() throws IOException, PDFException {
		Writer w = new Writer();
		PdfDictionary t = new PdfDictionary();
		// Root, Info and Encrypt are mapped to their new numbers, and a direct dictionary is
		// wrapped so that it is written as an object of its own.
		for (String key : new String[] { "Root", "Info", "Encrypt" }) {
			PdfObject ref = trailer.getDirect(key);
			if (ref instanceof PdfObjectRef || ref instanceof ObjectPlaceholder)
				t.put(key, w.map(ref));
			else if (ref instanceof PdfDictionary)
				t.put(key, w.map(new ObjectPlaceholder(ref)));
		}
		PdfObject id = trailer.get("ID");
		if (id != null)
			t.put("ID", id);
		// The four bytes above 127 mark the file as binary.
		w.write(("%PDF-" + majorVersion + "." + minorVersion + "\n%\u00e2\u00e3\u00cf\u00d3\n").getBytes("ISO-8859-1"));
		TreeMap<Integer, Long> offsets = new TreeMap<Integer, Long>();
		TreeMap<Integer, Integer> gens = new TreeMap<Integer, Integer>();
		// Writing an object sends each reference it holds through map, which queues it once, so
		// objects go out in the order they are first reached from the trailer.
		while (!w.queue.isEmpty()) {
			PdfObjectRef ref = w.queue.removeFirst();
			PdfObject obj = getObject(ref);
			offsets.put(ref.getObjectNumber(), (long) w.size());
			gens.put(ref.getObjectNumber(), ref.getGenerationNumber());
			w.current = ref;
			// Everything is encrypted except the Encrypt dictionary and XRef streams, keyed by
			// this object's number and generation.
			w.encrypting = encryptionHandler != null && obj != trailer.get("Encrypt")
					&& !(obj instanceof PdfDictionary && ((PdfDictionary) obj).get("Type") instanceof PdfName
							&& ((PdfName) ((PdfDictionary) obj).get("Type")).getName().equals("XRef"));
			w.write((ref.getObjectNumber() + " " + ref.getGenerationNumber() + " obj\n").getBytes("ISO-8859-1"));
			obj.write(w);
			w.write("\nendobj\n".getBytes("ISO-8859-1"));
		}
		// Size is one past the highest number written, and gaps become free entries: objects 1, 2
		// and 5 give Size 6, with 0, 3 and 4 free.
		int size = offsets.isEmpty() ? 1 : offsets.lastKey() + 1;
		long xrefOffset = w.size();
		// Object 0 always heads the free list with generation 65535, and every line, trailing
		// space included, is exactly 20 bytes.
		StringBuilder sb = new StringBuilder("xref\n0 " + size + "\n0000000000 65535 f \n");
		for (int i = 1; i < size; i++) {
			Long off = offsets.get(i);
			sb.append(off == null ? "0000000000 00000 f \n" : String.format("%010d %05d n \n", off, gens.get(i)));
		}
		w.write(sb.toString().getBytes("ISO-8859-1"));
		t.put("Size", new PdfNumber(size));
		// The trailer is never encrypted.
		w.encrypting = false;
		w.write("trailer\n".getBytes("ISO-8859-1"));
		t.write(w);
		w.write(("\nstartxref\n" + xrefOffset + "\n%%EOF\n").getBytes("ISO-8859-1"));
		return w.toByteArray();
	}

	/**
	 * Writes the document back to its source, then reads on from what was
	 * written.
	 */
	public void saveToSource() throws IOException, PDFException {
		saveToSource(writeBytes());
	}

	/**
	 * Writes the bytes, the file just made, to the source and makes them the
	 * content the store reads from.
	 */
	protected void saveToSource(byte[] bytes) throws IOException, PDFException {
		// The source is overwritten before the old content is closed and replaced.
		OutputStream os = source.getOutputStream(false);
		try {
			os.write(bytes);
		} finally {
			os.close();
		}
		if (content != null)
			content.close();
		content = new com.solvalio.android.pdf.content.ByteArrayPDFContent(bytes);
		reader = new RandomAccessFactory(content);
		// The new bytes were encrypted with encryptionHandler, so it also decrypts them from now
		// on.
		decryption = encryptionHandler;
		// Cached objects and the trailer stay as they are; only numbers not yet cached are read
		// from the new bytes.
		PdfDictionary keep = trailer;
		xref = new Hashtable<Integer, long[]>();
		objectStreams.clear();
		// Only the last 64 bytes are searched, which covers the ending writeBytes produces, and
		// only that single section is read.
		String tail = new String(bytes, Math.max(0, bytes.length - 64), Math.min(64, bytes.length), "ISO-8859-1");
		Matcher m = Pattern.compile("startxref\\s+(\\d+)").matcher(tail);
		if (m.find())
			readXrefSection(Long.parseLong(m.group(1)));
		trailer = keep;
	}

	/**
	 * Output of the writer: it numbers the objects to write as they are
	 * reached, and encrypts strings and streams.
	 */
	private class Writer extends ByteArrayOutputStream implements PdfObject.WriteContext {
		/**
		 * queue holds references still to write, and queued holds the numbers already reached, so
		 * each object is written once.
		 */
		final LinkedList<PdfObjectRef> queue = new LinkedList<PdfObjectRef>();
		final HashSet<Integer> queued = new HashSet<Integer>();
		/**
		 * writeBytes sets current and encrypting before each object, so encrypt knows which object
		 * key to use.
		 */
		PdfObjectRef current;
		boolean encrypting;
		/**
		 * A single null object, made on first need, stands in for every foreign Page or Pages
		 * dictionary.
		 */
		PdfObjectRef nullRef;

		@Override
		public PdfObjectRef map(PdfObject value) throws IOException {
			try {
				PdfObjectRef ref;
				// A placeholder's object keeps its existing reference or is added here under a new
				// number.
				if (value instanceof ObjectPlaceholder) {
					PdfObject obj = ((ObjectPlaceholder) value).getObject();
					ref = obj.getReference() != null ? obj.getReference() : addObject(obj);
				} else
					ref = (PdfObjectRef) value;
				// References into other stores are imported before queuing, so the written file
				// holds only this store's numbers.
				if (ref.getStore() != ObjectStore.this)
					ref = importRef(ref);
				if (queued.add(ref.getObjectNumber()))
					queue.add(ref);
				return ref;
			} catch (PDFException e) {
				// map may throw only IOException, so a PDFException is rethrown as one with the
				// same message.
				throw new IOException(e.getMessage());
			}
		}

		private PdfObjectRef importRef(PdfObjectRef foreign) throws PDFException {
			// Each foreign reference is copied once, and later references to it reuse that copy.
			PdfObjectRef local = imported.get(foreign);
			if (local != null)
				return local;
			PdfObject obj = foreign.resolve();
			if (obj instanceof PdfDictionary && ((PdfDictionary) obj).get("Type") instanceof PdfName) {
				String type = ((PdfName) ((PdfDictionary) obj).get("Type")).getName();
				// Foreign page tree nodes are not copied; they map to the shared null and are not
				// recorded in imported.
				if (type.equals("Page") || type.equals("Pages")) {
					if (nullRef == null)
						nullRef = addObject(new PdfNull());
					return nullRef;
				}
			}
			// A reference that resolves to null is written as a PdfNull.
			local = addObject(obj == null ? new PdfNull() : obj.copy());
			imported.put(foreign, local);
			return local;
		}

		@Override
		public byte[] encrypt(byte[] data) {
			// Data passes through outside encrypted objects; the stream flag is always true, so
			// strings use the stream method too.
			if (!encrypting)
				return data;
			return encryptionHandler.encrypt(data, current.getObjectNumber(), current.getGenerationNumber(), true);
		}
	}
}
