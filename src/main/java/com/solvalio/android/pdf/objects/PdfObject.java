/*
 * Base of every PDF value: each object may carry the reference it is stored under and the store it
 * belongs to, and subclasses override the type tests, number access, copy and write, which here
 * default to a non-match, an error or the object itself. The static resolve follows references and
 * placeholders to the value they stand for, and remap swaps references through a mapping table,
 * recursing into other values through remapReferences. Writing goes to an OutputStream; when that
 * stream also implements WriteContext, subclasses use it to renumber references and to encrypt
 * strings and streams.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.store.ObjectStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Base class of all PDF objects. An object that is stored as an indirect
 * object knows its reference.
 */
public abstract class PdfObject {

	/**
	 * Reference of this object when it is an indirect object, null otherwise
	 */
	PdfObjectRef reference;

	/**
	 * Store holding this object, or the indirect object it is part of
	 */
	ObjectStore store;

	/**
	 * @return the indirect reference of this object, null for a direct object
	 */
	public PdfObjectRef getReference() {
		return reference;
	}

	/**
	 * Sets the indirect reference under which this object is stored.
	 */
	public void setReference(PdfObjectRef ref) {
		reference = ref;
	}

	/**
	 * @return the store holding this object, null for an object not yet
	 *         stored
	 */
	public ObjectStore getStore() {
		return store;
	}

	/**
	 * Makes this object, and its direct entries, part of the given store if
	 * they belong to none.
	 */
	public void adopt(ObjectStore owner) {
		// Only an object without a store takes the owner; an object already held keeps its first
		// store, so adopting into a second store changes nothing.
		if (store == null)
			store = owner;
	}

	/**
	 * Marks the store holding this object as modified.
	 */
	void touch() {
		// Objects created apart from any store have none, and changing them then marks nothing as
		// modified.
		if (store != null)
			store.setModified(true);
	}

	/**
	 * @return the value of this object as a string: the name of a name, the
	 *         text of a string, the digits of a number
	 */
	public String getStringValue() {
		return toString();
	}

	/**
	 * @return the value of a number object
	 * @throws PDFException
	 *             if this object is not a number
	 */
	public double getDoubleValue() throws PDFException {
		throw new PDFException("Number expected: " + this);
	}

	/**
	 * @return the integer value of a number object
	 * @throws PDFException
	 *             if this object is not a number
	 */
	public int toInt() throws PDFException {
		// The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2; a non-number throws from
		// getDoubleValue before the cast is reached.
		return (int) getDoubleValue();
	}

	/**
	 * @return true if this is the given operator or keyword
	 */
	public boolean isKeyword(String keyword) {
		return false;
	}

	/**
	 * @return true if this is a name with the given value
	 */
	public boolean isName(String name) {
		return false;
	}

	/**
	 * @return true if this is a name, compared without case, with the given
	 *         value
	 */
	public boolean nameEquals(String name) {
		return false;
	}

	/**
	 * @return true if this token is the given keyword or delimiter
	 */
	public boolean matches(String token) {
		return isKeyword(token);
	}

	/**
	 * Writes this object in PDF syntax. When the stream is a
	 * {@link WriteContext}, references are written as it maps them and
	 * strings and streams as it encrypts them.
	 */
	public abstract void write(OutputStream out) throws IOException;

	/**
	 * Implemented by the output streams of a document writer.
	 */
	public interface WriteContext {
		/**
		 * @return the reference under which the referenced object is written
		 */
		PdfObjectRef map(PdfObject ref) throws IOException;

		/**
		 * @return the bytes of a string or stream as they are written
		 */
		byte[] encrypt(byte[] data);
	}

	/**
	 * Returns a copy of a direct object; arrays and dictionaries copy their
	 * entries, references are kept as they are.
	 */
	public PdfObject copy() {
		// Returning this shares the object; subclasses with changeable content override it, while
		// a PdfObjectRef does not, so every copy keeps the same reference instance.
		return this;
	}

	/**
	 * Replaces references found in this object's direct entries by their
	 * mapping.
	 */
	public void remapReferences(Hashtable mappings) {
	}

	/**
	 * Returns the object a value stands for: a reference resolves to its
	 * object, a placeholder to the object it holds, and a null object to null.
	 */
	public static PdfObject resolve(PdfObject value) throws PDFException {
		// The steps run in order, so a reference whose object is a placeholder or a PdfNull is
		// unwrapped by the later steps too; a null argument passes all three tests and comes back
		// as null.
		if (value instanceof PdfObjectRef)
			value = ((PdfObjectRef) value).resolve();
		if (value instanceof ObjectPlaceholder)
			value = ((ObjectPlaceholder) value).getObject();
		if (value instanceof PdfNull)
			return null;
		return value;
	}

	/**
	 * Maps a value through the mappings table, or recurses into it.
	 */
	static PdfObject remap(PdfObject value, Hashtable mappings) {
		// References and placeholders are keys of the table: a hit returns the mapped object, a
		// miss the value itself; the lookup uses equals and hashCode, and a PdfObjectRef's equals
		// compares its store as well as its numbers.
		if (value instanceof PdfObjectRef || value instanceof ObjectPlaceholder) {
			Object mapped = mappings.get(value);
			return mapped != null ? (PdfObject) mapped : value;
		}
		// Other values are changed in place and returned as they are, so callers can assign the
		// result whatever the value's kind.
		value.remapReferences(mappings);
		return value;
	}

	/**
	 * Writes a string as bytes of ISO-8859-1.
	 */
	static void writeAscii(OutputStream out, String s) throws IOException {
		// ISO-8859-1 maps each char up to U+00FF to one byte of the same value, so keywords and
		// digits come out one byte per character.
		out.write(s.getBytes("ISO-8859-1"));
	}
}
