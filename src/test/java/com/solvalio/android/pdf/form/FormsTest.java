/*
 * Builds small PDFs from object strings, writes each to its own temporary file and opens it with
 * PDFDocument, then checks form handling. The checks cover listing the fields, detecting an empty
 * required field, saving values and reading them back, flattening, and adding and signing a
 * signature field. Tests that call saveDocument reopen the same path, so the assertions see what
 * was written to disk rather than what is held in memory. The signing test uses the key store and
 * certificate made once in createKeyStore. It adds that certificate to SignatureSettings only
 * after it has checked the untrusted result.
 */
package com.solvalio.android.pdf.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.SignatureAppearance;
import com.solvalio.android.pdf.SignatureSettings;
import com.solvalio.android.pdf.SignatureValidity;
import com.solvalio.android.pdf.SigningInformation;
import com.solvalio.android.pdf.annotations.impl.WidgetAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.store.ObjectStoreTest;
import com.solvalio.android.pdf.util.StreamUtils;
import com.solvalio.android.pdfProcess.PDFDocument;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Forms and signatures through PDFDocument and PDFPage: a hand-written form
 * is listed, filled, flattened, given a signature field and signed.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	/**
	 * Appearance dictionary whose normal appearance is the object number passed in. Objects are
	 * numbered from 1 in argument order, so 13 is the form drawing a red 5x5 square and 14 is the
	 * empty form.
	 */
	private static final String AP = "/AP<</N %d 0 R>>";
	/**
	 * PKCS12 file holding one key under alias "me", with "pw" as both store and key password.
	 */
	private static File keyStore;
	/**
	 * Self-signed certificate of that key, given to SignatureSettings late in the signing test to
	 * make the chain trusted.
	 */
	private static X509Certificate cert;

	/**
	 * A page holding a required text field, a check box, a radio group of two
	 * buttons, a choice, a push button, an empty signature field, and a text
	 * field whose widgets are not printable and hidden; and a text field
	 * that only the page lists.
	 */
	private static byte[] formPdf() {
		// Widget prefix with F 4 and an open Rect; each use appends four coordinates and the
		// closing bracket.
		String w = "/Type/Annot/Subtype/Widget/F 4/Rect[";
		// Fields lists 4, 5, 6, 9, 10, 11 and 12. Objects 7, 8, 15 and 16 are reached only as
		// kids, and 17 only through the page's Annots.
		return pdf("<</Type/Catalog/Pages 2 0 R/AcroForm<</Fields[4 0 R 5 0 R 6 0 R 9 0 R 10 0 R 11 0 R 12 0 R]"
				+ "/DR<</Font<</Helv<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>/DA(/Helv 0 Tf 0 g)>>>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 300]/Annots[4 0 R 5 0 R 7 0 R 8 0 R 9 0 R 10 0 R 11 0 R 15 0 R 16 0 R 17 0 R]>>",
				"<</FT/Tx/T(name)/Ff 2/V()" + w + "10 250 150 270]" + String.format(AP, 13) + ">>",
				"<</FT/Btn/T(agree)/V/Off/AS/Off" + w + "10 220 30 240]/AP<</N<</Yes 13 0 R/Off 14 0 R>>>>>>",
				"<</FT/Btn/T(pick)/Ff 32768/V/B/Kids[7 0 R 8 0 R]>>",
				"<<" + w + "10 190 30 210]/Parent 6 0 R/AS/Off/AP<</N<</A 13 0 R/Off 14 0 R>>>>>>",
				"<<" + w + "40 190 60 210]/Parent 6 0 R/AS/B/AP<</N<</B 13 0 R/Off 14 0 R>>>>>>",
				"<</FT/Ch/T(color)/Opt[[(r)(Red)](g)]/V(r)" + w + "10 160 150 180]" + String.format(AP, 13) + ">>",
				"<</FT/Btn/T(go)/Ff 65536" + w + "10 130 60 150]" + String.format(AP, 14) + ">>",
				"<</FT/Sig/T(sig)" + w + "10 20 150 60]>>",
				"<</FT/Tx/T(more)/V(x)/Kids[15 0 R 16 0 R]>>",
				"<</Type/XObject/Subtype/Form/BBox[0 0 20 20]/Length 19>>stream\n1 0 0 rg 0 0 5 5 re f\nendstream",
				"<</Type/XObject/Subtype/Form/BBox[0 0 20 20]/Length 0>>stream\n\nendstream",
				"<</Type/Annot/Subtype/Widget/F 0/Rect[160 250 290 270]/Parent 12 0 R" + String.format(AP, 13) + ">>",
				"<</Type/Annot/Subtype/Widget/F 6/Rect[160 220 290 240]/Parent 12 0 R" + String.format(AP, 13) + ">>",
				"<</FT/Tx/T(orphan)/V(o)" + w + "160 160 290 180]" + String.format(AP, 13) + ">>");
	}

	static byte[] pdf(String... objects) {
		// ISO-8859-1 maps each char to one byte, so the stream text and its Length values stay
		// consistent.
		return ObjectStoreTest.file(objects).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static File write(byte[] bytes) throws Exception {
		// Every call makes a new file, so a save in one test cannot affect another.
		File f = File.createTempFile("form", ".pdf");
		f.deleteOnExit();
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static PDFDocument open(File f) throws Exception {
		return new PDFDocument(f.getPath(), null);
	}

	/**
	 * Runs once before all tests in the class.
	 */
	@BeforeClass
	public static void createKeyStore() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		// Subject and issuer are the same name, which makes the certificate self-signed.
		X500Name name = new X500Name("CN=Test Signer,O=Solvalio,C=DE");
		// Valid from 86400000 ms (one day) before now to one day after, so the test run always
		// falls inside the validity period.
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L), name,
				pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty key store; this must happen before setKeyEntry.
		ks.load(null, null);
		// The alias and both passwords are the ones signatureFieldIsAddedAndSigned passes to
		// SigningInformation.
		ks.setKeyEntry("me", pair.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		keyStore = File.createTempFile("keys", ".p12");
		keyStore.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(keyStore)) {
			ks.store(out, "pw".toCharArray());
		}
	}

	/**
	 * Writes one line per field in getFieldList order: name, type, flags, value, widget count and
	 * options. A null value prints as "null" and an empty one leaves two spaces, as in "name Tx 2
	 * 1 []".
	 */
	private static String fields(AcroForm form) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object o : form.getFieldList()) {
			FormField f = (FormField) o;
			sb.append(f.getName()).append(' ').append(f.getType()).append(' ').append(f.getFlags()).append(' ')
					.append(f.getValue()).append(' ').append(f.getWidgets().size()).append(' ').append(f.getOptions())
					.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void formListsItsFields() throws Exception {
		PDFDocument doc = open(write(formPdf()));
		// The radio group's options [A, B] are the non-Off states of its kids, and the choice's
		// options are the export values r and g.
		String listed = "name Tx 2  1 []\nagree Btn 0 Off 1 [Yes]\npick Btn 32768 B 2 [A, B]\ncolor Ch 0 r 1 [r, g]\n"
				+ "go Btn 65536 null 1 []\nsig Sig 0 null 1 []\nmore Tx 0 x 2 []\n";
		assertEquals(listed, fields(doc.getAcroForm()));
		// Reading the page's annotations adds the widget that only the page lists, so the second
		// listing gains orphan at the end. This call must come between the two listings.
		assertEquals(10, doc.getPage(0).getAnnotations().size());
		assertEquals(listed + "orphan Tx 0 o 1 []\n", fields(doc.getAcroForm()));
		// a field under a parent field is named by both, parent first
		AcroForm nested = open(write(pdf("<</Type/Catalog/Pages 2 0 R/AcroForm<</Fields[4 0 R]>>>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 300]/Annots[5 0 R]>>",
				"<</T(addr)/Kids[5 0 R]>>", "<</FT/Tx/T(street)/V(Main)/Parent 4 0 R/Type/Annot/Subtype/Widget/Rect[10 10 90 30]>>"))).getAcroForm();
		// A field under a parent gets a dotted name, parent first.
		assertEquals("Main", nested.getField("addr.street").getValue());
	}

	@Test
	public void requiredFieldMustHaveAValue() throws Exception {
		PDFDocument doc = open(write(formPdf()));
		// name has Ff 2 and an empty V, so it counts as mandatory and empty. Setting a value
		// clears this without any save.
		assertTrue(doc.hasEmptyMandatoryField());
		doc.getAcroForm().getField("name").setValue("Ann");
		assertFalse(doc.hasEmptyMandatoryField());
	}

	@Test
	public void valuesAreWrittenOnSaveAndReadBack() throws Exception {
		File f = write(formPdf());
		PDFDocument doc = open(f);
		AcroForm form = doc.getAcroForm();
		// The parentheses check that the generated appearance escapes them as \( and \).
		form.getField("name").setValue("Ann (A)");
		form.getField("agree").setValue("Yes");
		form.getField("pick").setValue("A");
		form.getField("color").setValue("g");
		doc.saveDocument();
		form = open(f).getAcroForm();
		// startsWith, because the fields after color are unchanged.
		assertTrue(fields(form).startsWith("name Tx 2 Ann (A) 1 []\nagree Btn 0 Yes 1 [Yes]\npick Btn 32768 A 2 [A, B]\n"
				+ "color Ch 0 g 1 [r, g]\n"));
		Vector widgets = form.getField("pick").getWidgets();
		// Choosing A sets the first kid's AS to A and turns the second kid, which was B, to Off.
		assertEquals("A Off", state(widgets.get(0)) + " " + state(widgets.get(1)));
		assertEquals("Yes", state(form.getField("agree").getWidgets().get(0)));
		PdfStream ap = (PdfStream) ((WidgetAnnotation) form.getField("name").getWidgets().get(0)).getAppearance();
		// The rebuilt appearance uses size 12 even though the DA asks for 0 Tf.
		assertTrue(new String(ap.getDecodedData()).contains("/Helv 12 Tf 0 g 2 5.32 Td (Ann \\(A\\)) Tj"));
	}

	private static String state(Object widget) throws Exception {
		// AS holds the widget's current appearance state name.
		return ((WidgetAnnotation) widget).getDictionary().get("AS").toString();
	}

	@Test
	public void flattenDrawsTheChosenWidgets() throws Exception {
		// Each flag set draws one more appearance: 6 with neither, 7 with the first flag, 8 with
		// both.
		assertEquals(6, flattened(false, false));
		assertEquals(7, flattened(true, false));
		assertEquals(8, flattened(true, true));
	}

	/**
	 * @return the number of appearances drawn on the page after flattening
	 *         and saving
	 */
	private static int flattened(boolean optional, boolean nonPrintable) throws Exception {
		File f = write(formPdf());
		PDFDocument doc = open(f);
		doc.flattenFields(optional, nonPrintable);
		doc.saveDocument();
		doc = open(f);
		// Flattening removes the form and every widget from the page.
		assertNull(doc.getAcroForm());
		assertEquals(0, doc.getPage(0).getAnnotations().size());
		// Splitting on " Do\n" and subtracting one counts the XObjects drawn, provided text
		// follows the last one, since split drops trailing empty pieces.
		return new String(StreamUtils.readAll(doc.getPage(0).getContentStream())).split(" Do\n").length - 1;
	}

	@Test
	public void signatureFieldIsAddedAndSigned() throws Exception {
		// This file has no AcroForm, so addSignatureField must create one.
		File f = write(pdf("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 300]>>"));
		PDFDocument doc = open(f);
		doc.getPage(0).addSignatureField("Signature1", new RectF(20, 200, 220, 260));
		doc.saveDocument();
		doc = open(f);
		SignatureField field = (SignatureField) doc.getAcroForm().getField("Signature1");
		// A new signature field is empty and carries no signature information.
		assertTrue(field.isEmpty() && field.getSignatureInfo() == null);
		SigningInformation si = new SigningInformation(keyStore.getPath(), "pw", "me", "pw");
		si.setReason("Approved");
		si.getSignatureAppearance().setVisibleDate(false);
		Vector<PointF> stroke = new Vector<PointF>(Arrays.asList(new PointF(0, 0), new PointF(10, 5)));
		si.getSignatureAppearance().setCustomGesture(new Vector<Vector<PointF>>(Arrays.asList(stroke)));
		Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		si.getSignatureAppearance().setImage(image);
		si.getSignatureAppearance().setImagePosition(SignatureAppearance.Position.RIGHT);
		// signDocument writes the signed file to the same path; the tag comes back as "Tester".
		doc.signDocument(field, si, "Tester");

		doc = open(f);
		SignatureField signed = (SignatureField) doc.getAcroForm().getField("Signature1");
		assertEquals("Tester Approved", signed.getSignatureInfo().getTag() + " " + signed.getSignatureInfo().getReason());
		SignatureValidity v = signed.getValidity();
		assertTrue(v.getExceptionMessage(), v.isTested() && v.isValidWithWarning() && !v.isContentAppended());
		assertFalse(v.isTrustedChain());
		WidgetAnnotation widget = (WidgetAnnotation) signed.getWidgets().get(0);
		assertEquals(new RectF(20, 200, 220, 260), widget.getRectangle());
		String text = new String(((PdfStream) widget.getAppearance()).getDecodedData());
		assertTrue(text, text.contains("(Digitally signed by Test Signer)Tj T* (CN = Test Signer)Tj T* (O = Solvalio)Tj"
				+ " T* (C = DE)Tj T* (Reason: Approved)Tj T* ET"));
		assertTrue(text, text.contains(" cm\n0 w\n0 0 m\n10 5 l\nS Q"));
		// With the image on the RIGHT, the 200x60 box gives the image the right half, 100 wide.
		// The 8x4 image is twice as wide as high, so it becomes 100x50 at x 100, centred in the
		// height 60 with 5 to spare above and below.
		assertTrue(text, text.startsWith("q /GS0 gs 100 0 0 50 100 5 cm /Img Do Q\n"));
		PdfDictionary res = (PdfDictionary) ((PdfStream) widget.getAppearance()).get("Resources");
		assertTrue(((PdfDictionary) ((PdfDictionary) res.get("XObject")).get("Img")).get("Subtype").nameEquals("Image"));

		// Once the certificate is added, a fresh open finds the chain trusted and everything
		// valid.
		SignatureSettings.addX509Certificate(cert);
		v = ((SignatureField) open(f).getAcroForm().getField("Signature1")).getValidity();
		assertTrue(v.isTrustedChain() && v.isAllValid());

		byte[] bytes = Files.readAllBytes(f.toPath());
		// Bytes appended after the signed file leave the hash intact but are reported as appended
		// content.
		Files.write(f.toPath(), (new String(bytes, "ISO-8859-1") + "% appended\n").getBytes("ISO-8859-1"));
		v = ((SignatureField) open(f).getAcroForm().getField("Signature1")).getValidity();
		assertTrue(v.isValidSignatureHash() && v.isContentAppended());
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// Overwriting one byte near the start of the file changes signed bytes, so the hash no
			// longer matches.
			raf.seek(10);
			raf.write('x');
		}
		v = ((SignatureField) open(f).getAcroForm().getField("Signature1")).getValidity();
		assertTrue(v.isTested() && !v.isValidSignatureHash() && v.isNotValid());
	}
}
