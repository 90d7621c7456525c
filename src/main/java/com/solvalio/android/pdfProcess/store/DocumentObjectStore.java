/*
 * Extends the base object store with the edits a saved document needs: building a new document's
 * catalog and trailer, importing dictionaries from another document with their references
 * remapped, setting or dropping encryption, and signing. Every method works on the trailer and
 * object table held by the base store. Signing writes the whole file to bytes once, then patches
 * the byte range and the signature contents in place. It then saves the bytes to the source and
 * clears the modified flag.
 */
package com.solvalio.android.pdfProcess.store;

import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.pdf.security.EncryptionHandler;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdfProcess.signature.DocumentSigner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The object store of a document that is edited and saved.
 */
public class DocumentObjectStore extends ObjectStore {

	/**
	 * Creates the store of a new document.
	 */
	public DocumentObjectStore(PdfArray fileId) {
		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Type", new PdfName("Catalog"));
		// The catalog becomes an indirect object, and Root holds its reference; the ID array is
		// stored as given.
		trailer.put("Root", addObject(catalog));
		trailer.put("ID", fileId);
	}

	public DocumentObjectStore(PDFSource source, IPassword password) throws IOException, PDFException {
		super(source, password);
	}

	/**
	 * Adds a dictionary copied from another document under a new reference,
	 * which stands for the old one from now on, and maps its references.
	 */
	public PdfObjectRef importObject(PdfObjectRef oldRef, PdfDictionary dict, Hashtable mappings) {
		PdfObjectRef ref = addObject(dict);
		// The old reference is entered in the caller's mappings before remapping, so a reference
		// inside dict back to oldRef itself also becomes the new reference.
		mappings.put(oldRef, ref);
		imported.put(oldRef, ref);
		dict.remapReferences(mappings);
		return ref;
	}

	public void setSecurity(String userPassword, String ownerPassword, PDFPermissions permissions, byte[] fileId,
			int keyLength) throws PDFException {
		PdfDictionary dict = EncryptionHandler.createDictionary(userPassword, ownerPassword, permissions.getPermFlag(), fileId,
				keyLength);
		encryptionHandler = new EncryptionHandler(dict, fileId);
		// A null or empty owner password falls back to the user password for authenticating the
		// new handler.
		encryptionHandler.authenticate(ownerPassword == null || ownerPassword.length() == 0 ? userPassword : ownerPassword);
		// The Encrypt dictionary is added as an indirect object and referenced from the trailer.
		trailer.put("Encrypt", addObject(dict));
	}

	public void removeEncryption() {
		encryptionHandler = null;
		trailer.remove("Encrypt");
	}

	/**
	 * Signs the document and writes it to its source. The file is written
	 * with the signer's placeholders; its byte range is then set to all the
	 * bytes but the signature's contents, which take the signature of them.
	 * 
	 * @param name
	 *            the signer's name, null to give none
	 */
	public void sign(String name, DocumentSigner signer) throws IOException, PDFException {
		if (name != null)
			signer.put("Name", new PdfString(name));
		// The file is written once with the signer's placeholders. Latin-1 maps each byte to one
		// char, so string indices below are byte offsets into bytes.
		byte[] bytes = writeBytes();
		String file = new String(bytes, StandardCharsets.ISO_8859_1);
		// Finds the signature dictionary's object header (generation 0); /Contents and /ByteRange
		// are then searched after it.
		int obj = file.indexOf("\n" + signer.getReference().getObjectNumber() + " 0 obj\n");
		// contents is the offset of '<' and end is one past '>', so the excluded gap includes both
		// hex delimiters.
		int contents = file.indexOf('<', file.indexOf("/Contents", obj)), end = file.indexOf('>', contents) + 1;
		int range = file.indexOf('[', file.indexOf("/ByteRange", obj)), rangeEnd = file.indexOf(']', range);
		// Example: a 10000-byte file with '<' at 4000 and '>' at 8001 gives end 8002 and the range
		// "0 4000 8002 1998".
		String byteRange = "0 " + contents + " " + end + " " + (bytes.length - end);
		// The range text is left-justified and space-padded to the width between the brackets, so
		// the file length and all offsets stay the same.
		byte[] filled = String.format("%-" + (rangeEnd - range - 1) + "s", byteRange).getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(filled, 0, bytes, range + 1, filled.length);
		// The signer receives the bytes before '<' followed by the bytes after '>'.
		byte[] signature = signer.sign(StreamUtils.concat(Arrays.copyOf(bytes, contents), Arrays.copyOfRange(bytes, end, bytes.length)));
		// Each signature byte takes two hex digits, and the room is the gap minus the two
		// delimiters.
		if (2 * signature.length > end - contents - 2)
			throw new PDFException("The signature is too large");
		byte[] hex = new PdfString(signature, PdfString.TYPE_HEX).toHexString().getBytes(StandardCharsets.ISO_8859_1);
		// The hex text is copied in starting just after '<'.
		System.arraycopy(hex, 0, bytes, contents + 1, hex.length);
		saveToSource(bytes);
		// The source now holds exactly these bytes, so nothing is left unsaved.
		modified = false;
	}
}
