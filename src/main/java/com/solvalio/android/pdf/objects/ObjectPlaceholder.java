/*
 * Lets an object be referred to before it is stored: when written, the WriteContext maps the
 * placeholder to the object's reference and writes that, and any other stream throws an
 * IOException.
 */
package com.solvalio.android.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands for an indirect object that has no reference yet. It is written as
 * the reference that the object has when the document is written.
 */
public class ObjectPlaceholder extends PdfObject {

	private final PdfObject object;

	public ObjectPlaceholder(PdfObject object) {
		this.object = object;
	}

	/**
	 * @return the object this placeholder stands for
	 */
	public PdfObject getObject() {
		return object;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		if (!(out instanceof WriteContext))
			throw new IOException("Placeholder outside a document");
		((WriteContext) out).map(this).write(out);
	}
}
