/*
 * Checks PDFDocument security end to end: an encrypted fixture is opened with its user password
 * and its restrictions are tested, then the owner password unlocks it. The loop then writes new
 * security at each key length, saves and reopens the copy, and clears the security again. The
 * helpers open and save form the round trip: save writes a copy into memory, and open parses those
 * bytes with an optional password supplier. Each pass hands its plain result on as the document
 * for the next pass, so passes depend on their order.
 */
package com.solvalio.android.pdfProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.android.pdf.PDFPermissionException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.source.ByteArrayPDFSource;
import com.solvalio.android.pdf.util.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * Security through the document: permissions of an encrypted file, the owner
 * password, new security written and read again, security cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFDocumentSecurityTest {

	/**
	 * A null password passes no supplier at all; otherwise a lambda returning the given string is
	 * the supplier.
	 */
	static PDFDocument open(byte[] bytes, String password) throws Exception {
		return new PDFDocument(new ByteArrayPDFSource(bytes), password == null ? null : () -> password);
	}

	static byte[] save(PDFDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveCopy(out);
		return out.toByteArray();
	}

	@Test
	public void permissionsOwnerPasswordAndNewSecurity() throws Exception {
		// qpdf --encrypt user owner 128 --use-aes=n --modify=none: no assembly for the user
		PDFDocument doc = open(StreamUtils.readAll(getClass().getResourceAsStream("/security/rc4-128.pdf")), "user");
		assertTrue(doc.isEncrypted());
		assertEquals("V2", doc.getEncryptionAlgorithm());
		assertEquals(128, doc.getEncryptionLength());
		try {
			doc.deletePage(0);
			fail();
		} catch (PDFPermissionException e) {
			// the file's permissions forbid it
		}
		// The user password carries no owner rights and is refused; only the owner password lifts
		// the restriction that made deletePage throw.
		assertFalse(doc.usePermissionsPassword("user"));
		assertTrue(doc.usePermissionsPassword("owner"));
		assertTrue(doc.getPermissions().hasAllPermissions());
		// Inserting at index 1 shows that editing is now allowed, and it gives the two pages that
		// every pass of the loop expects.
		doc.insertNewPage(100, 100, 1);

		// Each pair is a key length and the filter version the saved copy must report: 40 gives
		// V2, 128 gives AESV2 and 256 gives AESV3.
		for (Object[] f : new Object[][] { { 40, "V2" }, { 128, "AESV2" }, { 256, "AESV3" } }) {
			PDFPermissions perms = new PDFPermissions(true);
			perms.setPrintAllowed(false);
			// an encrypted document is first authenticated with the algorithm argument
			doc.setSecurity("", "secret", perms, doc.isEncrypted() ? "owner" : null, (Integer) f[0]);
			PDFDocument secured = open(save(doc), null);
			assertEquals(2, secured.getPageCount());
			assertEquals("Secret title", secured.getDocumentInfo().getTitle());
			String content = new String(StreamUtils.readAll(secured.getPage(0).getContentStream()), "ISO-8859-1");
			assertTrue(content.contains("(Hello secret) Tj"));
			assertEquals(f[1], secured.getEncryptionAlgorithm());
			assertFalse(secured.hasOpenPassword());
			assertTrue(secured.hasPermissionsPassword());
			assertFalse(secured.getPermissions().isPrintAllowed());
			assertTrue(secured.getPermissions().isChangeDocumentAllowed());
			// Opening the same bytes with "secret" reports owner rights, which the passwordless
			// open above does not have.
			assertTrue(open(save(doc), "secret").getPermissions().ownerPasswordEntered());

			// The cleared copy, saved and parsed again, is unencrypted and becomes the document
			// the next pass encrypts.
			secured.clearSecurity("");
			PDFDocument plain = open(save(secured), null);
			assertFalse(plain.isEncrypted());
			assertEquals(2, plain.getPageCount());
			doc = plain;
		}
	}
}
