/*
 * PDF dictionary keeping keys in insertion order, with values joined to the dictionary's object
 * store as they are put. Lookups go through find, which matches a key exactly or, for an
 * all-lower-case key of three or more letters, ignoring case; put and the raw map keep keys as
 * written. get resolves references, getDirect and getReference show the stored form, and
 * putReference and setEntry store values as indirect objects, either through a store reference or
 * through a placeholder.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.store.ObjectStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A PDF dictionary. Its getters resolve references, and a key written in
 * lower case that is not found as written is looked up without case.
 */
public class PdfDictionary extends PdfObject {

	private final LinkedHashMap<String, PdfObject> entries = new LinkedHashMap<String, PdfObject>();

	public boolean containsKey(String key) {
		return find(key) != null;
	}

	/**
	 * @return the stored key that matches the given key exactly, or, for a
	 *         key written all in lower case as the font code writes them,
	 *         without case (two-letter keys excepted: ca and CA, op and OP
	 *         are different keys)
	 */
	private String find(String key) {
		// An exact match, a key under three letters or a key with capitals is looked up only as
		// written: "Type" and "ca" never match "type" or "CA". "fontname" finds "FontName".
		if (entries.containsKey(key) || key.length() < 3 || !key.equals(key.toLowerCase()))
			return entries.containsKey(key) ? key : null;
		for (String k : entries.keySet())
			if (k.equalsIgnoreCase(key))
				return k;
		return null;
	}

	/**
	 * @return the value of the key, resolved; null if there is none
	 */
	public PdfObject get(String key) throws PDFException {
		return resolve(getDirect(key));
	}

	/**
	 * @return the value of the key, resolved
	 */
	public PdfObject getObject(String key) throws PDFException {
		return get(key);
	}

	/**
	 * @return the value of the key, resolved
	 */
	public PdfObject getValue(String key) throws PDFException {
		return get(key);
	}

	/**
	 * @return the value of the key, resolved
	 */
	public PdfObject lookup(String key) throws PDFException {
		return get(key);
	}

	/**
	 * @return the value of the key as it is stored, references not resolved
	 */
	public PdfObject getDirect(String key) {
		String k = find(key);
		// A null result means no key, since put never stores null values.
		return k == null ? null : entries.get(k);
	}

	/**
	 * @return the reference held under the key, null if the value is direct
	 */
	public PdfObjectRef getReference(String key) {
		PdfObject o = getDirect(key);
		if (o instanceof PdfObjectRef)
			return (PdfObjectRef) o;
		if (o instanceof ObjectPlaceholder)
			return ((ObjectPlaceholder) o).getObject().getReference();
		return o == null ? null : o.getReference();
	}

	/**
	 * Sets the value of a key as written (ca and CA are two keys); a null
	 * value removes the key.
	 */
	public void put(String key, PdfObject value) {
		touch();
		// Removes only the key as written, so a stored key differing in case stays beside the new
		// one.
		entries.remove(key);
		if (value == null)
			return;
		if (store != null)
			value.adopt(store);
		entries.put(key, value);
	}

	/**
	 * Puts an object as an indirect object: it is added to this dictionary's
	 * store unless it has a reference already.
	 * 
	 * @return the reference of the object
	 */
	public PdfObjectRef putReference(String key, PdfObject value) {
		PdfObjectRef ref = value.getReference();
		if (ref == null)
			ref = store.addObject(value);
		put(key, ref);
		return ref;
	}

	/**
	 * Sets a key to an indirect object: its reference, or a placeholder that
	 * becomes its reference when the object is stored.
	 */
	public void setEntry(String key, PdfDictionary value) {
		put(key, value.getReference() != null ? value.getReference() : new ObjectPlaceholder(value));
	}

	public PdfObject remove(String key) {
		// Unlike put, removal uses find and so can remove a key stored with other case.
		String k = find(key);
		touch();
		return k == null ? null : entries.remove(k);
	}

	/**
	 * @return the keys of the dictionary, in order
	 */
	public Set<String> keySet() {
		return entries.keySet();
	}

	@Override
	public void adopt(ObjectStore owner) {
		if (store != null)
			return;
		store = owner;
		for (PdfObject o : entries.values())
			o.adopt(owner);
	}

	/**
	 * Copies the entries into the given dictionary.
	 */
	protected void copyTo(PdfDictionary d) {
		for (Map.Entry<String, PdfObject> e : entries.entrySet()) {
			PdfObject o = e.getValue();
			// Writes straight into the target's map, so the target is not touched and its entries
			// do not join its store.
			d.entries.put(e.getKey(), o.getReference() != null ? o.getReference() : o.copy());
		}
	}

	/**
	 * @return a copy of the dictionary and of its direct entries; indirect
	 *         values are held by reference
	 */
	@Override
	public PdfObject copy() {
		PdfDictionary d = new PdfDictionary();
		copyTo(d);
		return d;
	}

	@Override
	public void remapReferences(Hashtable mappings) {
		for (Map.Entry<String, PdfObject> e : entries.entrySet())
			e.setValue(remap(e.getValue(), mappings));
	}

	/**
	 * Writes the entries between double angle brackets.
	 */
	@Override
	public void write(OutputStream out) throws IOException {
		writeAscii(out, "<<");
		for (Map.Entry<String, PdfObject> e : entries.entrySet()) {
			writeAscii(out, PdfName.escape(e.getKey()));
			out.write(' ');
			PdfObject o = e.getValue();
			// An indirect value is written as its reference; each entry takes its own line.
			if (o.getReference() != null)
				o = o.getReference();
			o.write(out);
			out.write('\n');
		}
		writeAscii(out, ">>");
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
