/*
 * Opens files encrypted with RC4 and AES through ObjectStore, once with the user password and once
 * with the owner password. It checks that strings and streams decrypt, and reads back the crypt
 * filter, the key length, both password flags and the permission bits. A wrong password, or none,
 * must be refused with PDFException.
 */
package com.solvalio.android.pdf.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.source.ByteArrayPDFSource;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdf.util.StreamUtils;

import org.junit.Test;

/**
 * Files encrypted by qpdf (user password "user", owner password "owner") from
 * a one-page file whose Info title is "Secret title" and whose content is
 * "(Hello secret) Tj". The AES-256 file's password hashes end their rounds
 * where the last byte of the block equals the round number - 32.
 */
public class EncryptionHandlerTest {

	/** fixture, crypt filter method, key length, P */
	static final Object[][] FILES = { { "rc4-40", "V2", 40, -8 }, { "rc4-128", "V2", 128, -1324 },
			{ "aes-128", "AESV2", 128, -20 }, { "aes-256", "AESV3", 256, -1028 } };

	static byte[] fixture(String name) throws Exception {
		// Reads /security/<name>.pdf from the test classpath.
		return StreamUtils.readAll(EncryptionHandlerTest.class.getResourceAsStream("/security/" + name + ".pdf"));
	}

	static ObjectStore open(byte[] bytes, String password) throws Exception {
		// A null password passes no provider at all; otherwise the lambda returns the same
		// password each time it is asked.
		return new ObjectStore(new ByteArrayPDFSource(bytes), password == null ? null : () -> password);
	}

	/** Strings and streams read as in the unencrypted file. */
	static void assertDecrypted(ObjectStore store) throws Exception {
		// Both the title string and the content stream are encrypted, so matching them tests
		// string and stream decryption separately.
		PdfDictionary info = (PdfDictionary) store.getTrailer().get("Info");
		assertEquals("Secret title", ((PdfString) info.get("Title")).getText());
		PdfDictionary pages = (PdfDictionary) ((PdfDictionary) store.getTrailer().get("Root")).get("Pages");
		PdfStream content = (PdfStream) ((PdfDictionary) ((PdfArray) pages.get("Kids")).get(0)).get("Contents");
		assertEquals("(Hello secret) Tj", new String(content.getDecodedData(), "ISO-8859-1").trim());
	}

	@Test
	public void opensEachAlgorithmWithUserAndOwnerPassword() throws Exception {
		for (Object[] f : FILES) {
			for (String password : new String[] { "user", "owner" }) {
				ObjectStore store = open(fixture((String) f[0]), password);
				assertDecrypted(store);
				EncryptionHandler handler = store.getEncryptionHandler();
				// Column 1 holds the crypt filter method and column 2 the key length in bits.
				assertEquals(f[1], handler.getCryptFilter().getName());
				assertEquals(f[2], handler.getKeyLength());
				assertTrue(handler.hasOpenPassword());
				assertTrue(handler.hasPermissionsPassword());
				PDFPermissions perms = handler.getPermissions();
				// Only the owner password should mark the owner as entered; the message names the
				// fixture and the password for a failing case.
				assertEquals(f[0] + " " + password, password.equals("owner"), perms.ownerPasswordEntered());
				// The owner gets all of 0xF3C. The user gets P masked by 0xF3C: for rc4-40, -8 is
				// 0xFFFFFFF8, which gives 0xF38.
				assertEquals(password.equals("owner") ? 0xF3C : (Integer) f[3] & 0xF3C, perms.getPermFlag());
			}
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		for (String name : new String[] { "rc4-40", "aes-256" }) {
			try {
				open(fixture(name), "wrong");
				fail(name);
			} catch (PDFException e) {
				// A wrong password must give exactly this message.
				assertEquals("The password is incorrect.", e.getMessage());
			}
			try {
				// A missing password must also throw; its message is not checked.
				open(fixture(name), null);
				fail(name);
			} catch (PDFException e) {
				// no password given for a file that has a user password
			}
		}
	}
}
