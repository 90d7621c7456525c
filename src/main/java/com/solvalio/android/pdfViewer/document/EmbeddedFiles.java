/*
 * Mirrors the document's EmbeddedFiles name tree in a sorted map and wraps each entry as a file,
 * once, in the constructor. Adding writes the file stream and its file specification to the store,
 * then rewrites the whole name tree into the catalog. Removing deletes the key and rewrites the
 * tree the same way. The file wrappers read their data lazily through the specification's EF
 * dictionary.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.IEmbeddedFile;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdf.utils.CatalogUtil;
import com.solvalio.android.pdfProcess.store.DocumentObjectStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The files embedded in a document (the EmbeddedFiles name tree).
 */
public class EmbeddedFiles {

	/**
	 * Filled only by the constructor; addFile and removeFile change the tree, not this list.
	 */
	private final Vector<IEmbeddedFile> files = new Vector<IEmbeddedFile>();

	/**
	 * The entries of the name tree: name to file specification
	 */
	private final TreeMap<String, PdfObject> tree = new TreeMap<String, PdfObject>();

	public EmbeddedFiles(PdfDictionary catalog) throws PDFException {
		CatalogUtil.readNameTree(CatalogUtil.getNameTree(catalog, "EmbeddedFiles"), tree);
		for (Map.Entry<String, PdfObject> e : tree.entrySet())
			files.add(new EmbeddedFile(e.getKey(), e.getValue()));
	}

	public Vector<IEmbeddedFile> getFiles() {
		return files;
	}

	/**
	 * Embeds the file and names it in the catalog's name tree.
	 * 
	 * @return the embedded file, null if it could not be added
	 */
	public IEmbeddedFile addFile(DocumentObjectStore store, File file, PdfDictionary catalog) throws IOException, PDFException {
		// The key is built from the name's bytes as a PDF string, decoded one char per byte.
		String key = new String(new PdfString(file.getName()).getBytes(), StandardCharsets.ISO_8859_1);
		// A name already in the tree gives null, and nothing is written to the store.
		if (tree.containsKey(key))
			return null;
		byte[] data;
		try (InputStream in = new FileInputStream(file)) {
			data = StreamUtils.readAll(in);
		}
		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("EmbeddedFile"));
		PdfDictionary params = new PdfDictionary();
		// Size records the raw length, which getSize reads back without decoding.
		params.put("Size", new PdfNumber(data.length));
		stream.put("Params", params);
		stream.setData(data);
		PdfDictionary ef = new PdfDictionary();
		// The stream becomes an indirect object, referenced from F of the EF dictionary.
		ef.put("F", store.addObject(stream));
		PdfDictionary spec = new PdfDictionary();
		spec.put("Type", new PdfName("Filespec"));
		spec.put("F", new PdfString(file.getName()));
		spec.put("UF", new PdfString(file.getName()));
		spec.put("EF", ef);
		// The tree stores a reference to the specification, while the returned wrapper holds the
		// dictionary itself.
		tree.put(key, store.addObject(spec));
		// The whole tree is written back on every addition.
		CatalogUtil.writeNameTree(catalog, "EmbeddedFiles", tree);
		return new EmbeddedFile(key, spec);
	}

	/**
	 * Removes the file from the catalog's name tree.
	 * 
	 * @return true if it was there
	 */
	public boolean removeFile(IEmbeddedFile file, PdfDictionary catalog) throws PDFException {
		// Only wrappers made by this class are recognised; a foreign object or an unknown key
		// returns false and leaves the catalog untouched.
		if (!(file instanceof EmbeddedFile) || tree.remove(((EmbeddedFile) file).key) == null)
			return false;
		CatalogUtil.writeNameTree(catalog, "EmbeddedFiles", tree);
		return true;
	}

	/**
	 * A file of the name tree, read through its file specification.
	 */
	private static class EmbeddedFile implements IEmbeddedFile {

		final String key;
		private final PdfObject spec;

		EmbeddedFile(String key, PdfObject spec) {
			this.key = key;
			this.spec = spec;
		}

		public String getName() {
			return new PdfString(key.getBytes(StandardCharsets.ISO_8859_1), PdfString.TYPE_LITERAL).getText();
		}

		/**
		 * @return the stream of the file: the UF or F entry of the EF
		 *         dictionary
		 */
		private PdfStream getStream() throws PDFException {
			// The specification may be a reference from the tree or a dictionary from addFile, so
			// it is resolved first.
			PdfDictionary ef = (PdfDictionary) ((PdfDictionary) PdfObject.resolve(spec)).get("EF");
			PdfObject stream = ef.get("UF");
			// UF is preferred, and F is the fallback.
			return (PdfStream) (stream != null ? stream : ef.get("F"));
		}

		/**
		 * @return the Size of the stream's parameters, or else the length of
		 *         the data
		 */
		public int getSize() throws PDFException {
			PdfObject params = getStream().get("Params");
			int size = params instanceof PdfDictionary ? PdfNumbers.getInt(((PdfDictionary) params).get("Size"), -1) : -1;
			// A missing or negative Size makes the data be decoded just to measure it; a Size of 0
			// is taken as given.
			return size >= 0 ? size : getData().length;
		}

		public byte[] getData() throws PDFException {
			return getStream().getDecodedData();
		}
	}
}
