/*
 * Names an indirect object by object and generation number within one store, and resolve asks that
 * store for the object. Written, it prints "n g R" after a WriteContext, if the stream is one, has
 * mapped it to the numbers it gets in the output. Two references are equal only for the same store
 * instance and the same numbers.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.store.ObjectStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reference to an indirect object of an object store.
 */
public class PdfObjectRef extends PdfObject {

	private final int objectNumber;
	private final int generationNumber;

	public PdfObjectRef(ObjectStore store, int objectNumber, int generationNumber) {
		// The inherited store field here is the store the reference points into, which both
		// resolve and equals use.
		this.store = store;
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	/**
	 * @return the referenced object, loaded from the store if needed
	 */
	public PdfObject resolve() throws PDFException {
		return store.getObject(this);
	}

	@Override
	public void write(OutputStream out) throws IOException {
		// Mapping lets a writer renumber objects; a plain stream gets the reference's own numbers.
		PdfObjectRef ref = out instanceof WriteContext ? ((WriteContext) out).map(this) : this;
		writeAscii(out, ref.toString());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PdfObjectRef))
			return false;
		PdfObjectRef r = (PdfObjectRef) o;
		return r.store == store && r.objectNumber == objectNumber && r.generationNumber == generationNumber;
	}

	@Override
	public int hashCode() {
		// The store is left out of the hash but kept in equals, so equal references still hash
		// alike; references into different stores with the same numbers only share a bucket.
		return objectNumber * 31 + generationNumber;
	}

	@Override
	public String toString() {
		// Object 12, generation 0 gives "12 0 R".
		return objectNumber + " " + generationNumber + " R";
	}
}
