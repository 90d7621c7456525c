/*
 * Ordered PDF array whose elements join the array's object store when added. Getters resolve
 * references, while getDirect and getReference show how an element is stored. Indirect elements
 * are written and copied as their references.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.store.ObjectStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A PDF array. Its getters resolve references to the objects they refer to.
 */
public class PdfArray extends PdfObject {

	private final Vector<PdfObject> elements = new Vector<PdfObject>();

	public void add(PdfObject obj) {
		// Adopting passes the store to the new element and, through its adopt, to everything
		// inside it.
		if (store != null)
			obj.adopt(store);
		touch();
		elements.add(obj);
	}

	/**
	 * Inserts an object before the element at the index.
	 */
	public void add(int index, PdfObject obj) {
		if (store != null)
			obj.adopt(store);
		touch();
		elements.add(index, obj);
	}

	/**
	 * Adds an object as an indirect object: the array holds its reference.
	 * An object without a reference is added to the array's store first.
	 * 
	 * @return the reference of the object
	 */
	public PdfObjectRef addIndirect(PdfObject obj) {
		PdfObjectRef ref = obj.getReference();
		// Needs the array to have a store when the object has no reference yet.
		if (ref == null)
			ref = store.addObject(obj);
		add(ref);
		return ref;
	}

	/**
	 * @return the element at the index, resolved; null for a null element
	 */
	public PdfObject get(int index) throws PDFException {
		return resolve(elements.get(index));
	}

	/**
	 * @return the element at the index as it is stored, references not
	 *         resolved
	 */
	public PdfObject getDirect(int index) {
		return elements.get(index);
	}

	/**
	 * @return the reference of the indirect object at the index, null for a
	 *         direct element
	 */
	public PdfObjectRef getReference(int index) {
		PdfObject o = elements.get(index);
		if (o instanceof PdfObjectRef)
			return (PdfObjectRef) o;
		// A placeholder yields the reference of the object it stands for, null until that object
		// is stored.
		if (o instanceof ObjectPlaceholder)
			return ((ObjectPlaceholder) o).getObject().getReference();
		return o.getReference();
	}

	public PdfObject remove(int index) {
		touch();
		return elements.remove(index);
	}

	/**
	 * Replaces the element at the index.
	 */
	public void set(int index, PdfObject obj) {
		if (store != null)
			obj.adopt(store);
		touch();
		elements.set(index, obj);
	}

	public int size() {
		return elements.size();
	}

	@Override
	public void adopt(ObjectStore owner) {
		// Only the first owner counts, which also stops adoption from looping back through
		// elements already owned.
		if (store != null)
			return;
		store = owner;
		for (PdfObject o : elements)
			o.adopt(owner);
	}

	@Override
	public PdfObject copy() {
		PdfArray a = new PdfArray();
		for (PdfObject o : elements)
			a.elements.add(o.getReference() != null ? o.getReference() : o.copy());
		return a;
	}

	@Override
	public void remapReferences(Hashtable mappings) {
		for (int i = 0; i < elements.size(); i++)
			elements.set(i, remap(elements.get(i), mappings));
	}

	@Override
	public void write(OutputStream out) throws IOException {
		out.write('[');
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0)
				out.write(' ');
			PdfObject o = elements.get(i);
			// An element with its own reference is written as that reference, never inline.
			if (o.getReference() != null)
				o = o.getReference();
			o.write(out);
		}
		out.write(']');
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
