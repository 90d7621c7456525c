package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;

/**
 * The standard security handler: passwords, permissions and the encryption
 * of strings and streams.
 */
public class EncryptionHandler {

	/**
	 * @param encryptDict
	 *            the Encrypt dictionary
	 * @param fileId
	 *            the first file identifier
	 */
	public EncryptionHandler(PdfDictionary encryptDict, byte[] fileId) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Tries the password as user and as owner password.
	 * 
	 * @throws PDFException
	 *             if it is neither
	 */
	public void authenticate(String password) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the name of the crypt filter method
	 */
	public PdfName getCryptFilter() {
		throw new UnsupportedOperationException();
	}

	public int getKeyLength() throws PDFException {
		throw new UnsupportedOperationException();
	}

	public PDFPermissions getPermissions() throws PDFException {
		throw new UnsupportedOperationException();
	}

	public boolean hasOpenPassword() throws PDFException {
		throw new UnsupportedOperationException();
	}

	public boolean hasPermissionsPassword() throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return true if the password is the owner password, which then grants
	 *         all permissions
	 */
	public boolean usePermissionsPassword(String password) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Decrypts a string or stream of the given object.
	 */
	public byte[] decrypt(byte[] data, int objectNumber, int generationNumber, boolean stream) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Encrypts a string or stream of the given object.
	 */
	public byte[] encrypt(byte[] data, int objectNumber, int generationNumber, boolean stream) {
		throw new UnsupportedOperationException();
	}
}
