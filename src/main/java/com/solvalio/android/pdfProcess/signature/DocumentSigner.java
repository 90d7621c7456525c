/*
 * Builds the signature dictionary that a signature field points to, and does the two signing steps
 * around it. createAppearance lays out the widget's visible appearance from the certificate's
 * subject and the appearance settings. sign turns the bytes it is given into a detached CMS
 * signature, using the private key and the certificate chain. A single date, taken at
 * construction, serves both as the M entry and as the appearance's date line.
 */
package com.solvalio.android.pdfProcess.signature;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.SignatureAppearance;
import com.solvalio.android.pdf.SignatureAppearance.Position;
import com.solvalio.android.pdf.SigningInformation;
import com.solvalio.android.pdf.annotations.impl.WidgetAnnotation;
import com.solvalio.android.pdf.form.impl.FieldImpl;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.PDFPath;
import com.solvalio.android.pdfProcess.content.ColorResourceKey;
import com.solvalio.android.pdfProcess.content.ContentCanvas;
import com.solvalio.android.pdfProcess.content.DocumentInformation;
import com.solvalio.android.pdfProcess.content.ImageXObject;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The signature dictionary of a document being signed. Until the document
 * is written its byte range and contents are placeholders, wide enough for
 * the values the store fills in.
 */
public class DocumentSigner extends PdfDictionary {

	/**
	 * Bytes reserved for the CMS signature
	 */
	private static final int SIGNATURE_SIZE = 8192;

	/**
	 * Pairs of subject attribute and label, in the same order as the visible flags in
	 * createAppearance; changing the order of one without the other shows the wrong attributes.
	 */
	private static final Object[][] DN = { { BCStyle.CN, "CN" }, { BCStyle.OU, "OU" }, { BCStyle.O, "O" },
			{ BCStyle.L, "L" }, { BCStyle.ST, "ST" }, { BCStyle.C, "C" }, { BCStyle.E, "E" } };

	private final SigningInformation info;
	private final Date date = new Date();

	/**
	 * A signature dictionary for the signing information, its byte range and
	 * contents placeholders until the document is signed.
	 */
	public DocumentSigner(SigningInformation info) {
		this.info = info;
		put("Type", new PdfName("Sig"));
		put("Filter", new PdfName("Adobe.PPKLite"));
		put("SubFilter", new PdfName("adbe.pkcs7.detached"));
		// Each placeholder number is the largest int, ten digits wide, so any real offset or
		// length fits in the space written.
		put("ByteRange", PdfNumbers.toArray(0, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));
		// The hex string reserves 8192 zero bytes, written as 16384 hex digits; the signature
		// returned by sign has to fit in this space.
		put("Contents", new PdfString(new byte[SIGNATURE_SIZE], PdfString.TYPE_HEX));
		put("M", new PdfString(DocumentInformation.formatDate(date)));
		putText("Reason", info.getReason());
		putText("Location", info.getLocation());
		putText("ContactInfo", info.getContactInformation());
		// Custom properties go in last, so one named Reason or Location overrides the value put
		// above.
		if (info.getCustomProperties() != null)
			for (Map.Entry<String, String> e : info.getCustomProperties().entrySet())
				putText(e.getKey(), e.getValue());
	}

	private void putText(String key, String text) {
		put(key, text == null ? null : new PdfString(text));
	}

	/**
	 * @return the detached CMS signature of the content, SHA-256 digested,
	 *         with the signer's certificate chain
	 */
	public byte[] sign(byte[] content) throws PDFException {
		try {
			PrivateKey key = info.getPrivateKey();
			// "RSA" gives SHA256withRSA and "EC" gives SHA256withECDSA; other algorithm names are
			// used as they are.
			String alg = "SHA256with" + (key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm());
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(alg).build(key), (X509Certificate) info.getSignerCertificate()));
			// Without a chain, only the signer's certificate is embedded.
			gen.addCertificates(new JcaCertStore(info.getCertificateChain() != null ? Arrays.asList(info.getCertificateChain())
					: Arrays.asList(info.getSignerCertificate())));
			// false leaves the content out of the CMS, which makes the signature detached; the
			// result is DER encoded.
			return gen.generate(new CMSProcessableByteArray(content), false).getEncoded("DER");
		} catch (Exception e) {
			// Any failure, such as a missing key or a certificate that is not X.509, surfaces as a
			// PDFException carrying only the message.
			throw new PDFException("Unable to sign the document: " + e.getMessage());
		}
	}

	/**
	 * Creates the appearance of the signature field's widget: at the left the
	 * signer's gesture, or name, and the left text; at the right the lines
	 * the appearance makes visible (who signed, the certificate's subject,
	 * the date, reason and location) and the right text. The appearance's
	 * image lies under them.
	 * 
	 * @param resources
	 *            the resources to give the appearance, null for new ones
	 * @return the appearance stream of the signature field's widget, null
	 *         without an appearance to show
	 */
	public PdfDictionary createAppearance(PDFDocument doc, SignatureFieldImpl field, SignatureAppearance appearance,
			PdfDictionary resources) throws PDFException, IOException {
		if (appearance == null)
			return null;
		// Only the first widget is laid out, and its Rect gives the box.
		PdfDictionary widget = ((WidgetAnnotation) field.getWidgets().get(0)).getDictionary();
		RectF r = PdfNumbers.toRect((PdfArray) widget.get("Rect"));
		PdfObject mk = widget.get("MK");
		int rotation = mk instanceof PdfDictionary ? PdfNumbers.getInt(((PdfDictionary) mk).get("R"), 0) : 0;
		// A rotation of 90 or 270 swaps the sides: a 200 x 50 Rect with R 90 gives w 50 and h 200,
		// and the Matrix set below turns the drawing.
		float w = rotation % 180 == 0 ? r.width() : r.height(), h = rotation % 180 == 0 ? r.height() : r.width();
		X500Name subject;
		try {
			subject = new JcaX509CertificateHolder((X509Certificate) info.getSignerCertificate()).getSubject();
		} catch (Exception e) {
			throw new PDFException("Invalid signer certificate: " + e.getMessage());
		}
		String cn = rdn(subject, BCStyle.CN);
		PDFPath gesture = appearance.getCustomGesturePDF();
		Vector<String> left = new Vector<String>(), right = new Vector<String>();
		// The name goes on the left only when there is no gesture, and a display name wins over
		// the certificate's CN.
		if (gesture == null && appearance.isVisibleName())
			left.add(appearance.getDisplayName() != null ? appearance.getDisplayName() : cn);
		lines(left, appearance.getTextLeft());
		if (appearance.isVisibleDigitallySigned())
			right.add("Digitally signed by " + cn);
		boolean[] visible = { appearance.isVisibleCommonName(), appearance.isVisibleOrgUnit(), appearance.isVisibleOrgName(),
				appearance.isVisibleLocal(), appearance.isVisibleState(), appearance.isVisibleCountry(),
				appearance.isVisibleEmail() };
		// visible[i] pairs with DN[i]; an attribute missing from the subject adds no line.
		for (int i = 0; i < DN.length; i++)
			if (visible[i] && rdn(subject, (ASN1ObjectIdentifier) DN[i][0]) != null)
				right.add(DN[i][1] + " = " + rdn(subject, (ASN1ObjectIdentifier) DN[i][0]));
		if (appearance.isVisibleDate())
			right.add("Date: " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z", Locale.US).format(date));
		if (appearance.isVisibleMisc()) {
			if (info.getReason() != null)
				right.add("Reason: " + info.getReason());
			if (info.getLocation() != null)
				right.add("Location: " + info.getLocation());
		}
		lines(right, appearance.getTextRight());
		// With neither a gesture nor left lines, the right column takes the whole width; otherwise
		// each column gets half, so for w 200 the left runs from 0 to 100 and the right from 100
		// to 200.
		float split = gesture != null || !left.isEmpty() ? w / 2 : 0;
		StringBuilder content = new StringBuilder();
		PdfDictionary res = resources != null ? resources : new PdfDictionary();
		Bitmap image = appearance.getImage();
		// The image is written first, so the gesture and text painted after it lie on top.
		if (image != null)
			drawImage(doc, content, res, appearance, image, w, h);
		if (gesture != null)
			drawGesture(content, appearance, gesture, split, h);
		drawText(content, left, 0, split, h);
		drawText(content, right, split, w - split, h);

		// Adding the font after drawImage keeps the XObject and ExtGState entries it put in res; a
		// res passed in by the caller is changed in place.
		ContentCanvas.putHelvetica(res);
		PdfDictionary stream = FieldImpl.createAppearance(w, h, res, content.toString());
		if (rotation != 0) {
			// Rounding makes the cosine and sine exact integers; at 90 degrees Math.cos gives a
			// tiny nonzero value, which rounds to 0 and gives the matrix 0 1 -1 0 0 0.
			int cos = (int) Math.round(Math.cos(Math.toRadians(rotation))), sin = (int) Math.round(Math.sin(Math.toRadians(rotation)));
			stream.put("Matrix", PdfNumbers.toRealArray(cos, sin, -sin, cos, 0, 0));
		}
		return stream;
	}

	/**
	 * @return the value of the first attribute of the type in the name, null
	 *         if there is none
	 */
	private static String rdn(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		// Only the first attribute of the first RDN of the type is used, converted to its string
		// form.
		return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	private static void lines(Vector<String> lines, String text) {
		// Empty text adds nothing, and split drops trailing empty strings, so text ending in a
		// line break adds no empty last line.
		if (text.length() > 0)
			lines.addAll(Arrays.asList(text.split("\n")));
	}

	/**
	 * Writes the lines in Helvetica, as large as fits the column up to 24
	 * points, from its top down.
	 */
	private static void drawText(StringBuilder content, Vector<String> lines, float x, float width, float height) {
		if (lines.isEmpty() || width <= 0)
			return;
		// longest starts at 1 so that lines which are all empty cannot cause a division by zero.
		int longest = 1;
		for (String l : lines)
			longest = Math.max(longest, l.length());
		// Each line takes 1.15 sizes of height and each char 0.52 sizes of width. Three lines in a
		// 100 x 50 column, the longest 20 chars, give min(24, 46 / 3.45 = 13.33, 96 / 10.4 = 9.23)
		// = 9.23.
		float size = Math.min(24, Math.min((height - 4) / (lines.size() * 1.15f), (width - 4) / (longest * 0.52f)));
		// The first baseline sits one size below a 2-point top margin; each Tj is followed by T*,
		// which moves down by the TL leading.
		content.append("BT 0 g /Helv ").append(PdfNumbers.toOperands(size)).append("Tf ").append(PdfNumbers.toOperands(size * 1.15f))
				.append("TL ").append(PdfNumbers.toOperands(x + 2, height - 2 - size)).append("Td");
		for (String l : lines)
			content.append(' ').append(new String(PdfString.toLiteral(new PdfString(l).getBytes()), StandardCharsets.ISO_8859_1))
					.append("Tj T*");
		content.append(" ET\n");
	}

	/**
	 * Draws the image, an XObject of the resources, as large as fits its part
	 * of the box and centred in it: the whole box for CENTER, else the half
	 * the position names; filled with the appearance's transparency as alpha.
	 */
	private static void drawImage(PDFDocument doc, StringBuilder content, PdfDictionary res,
			SignatureAppearance appearance, Bitmap image, float w, float h) throws IOException {
		Position p = appearance.getImagePosition();
		// LEFT and RIGHT get half the width, TOP and BOTTOM half the height, and any other
		// position, CENTER included, gets the whole box.
		float aw = p == Position.LEFT || p == Position.RIGHT ? w / 2 : w, ah = p == Position.TOP || p == Position.BOTTOM ? h / 2 : h;
		// The smaller ratio keeps the aspect: a 400 x 100 bitmap in a 100 x 50 area gives s 0.25
		// and a 100 x 25 image.
		float s = Math.min(aw / image.getWidth(), ah / image.getHeight()), iw = s * image.getWidth(), ih = s * image.getHeight();
		PdfDictionary xobjects = new PdfDictionary(), states = new PdfDictionary();
		// A new image object is added to the store on every call; the dpi and quality passed here
		// do not change its Flate data.
		xobjects.put("Img", doc.getObjectStore().addObject(new ImageXObject(image, 72, 72, PDFPage.COMPRESSION_DEFLATE, 100)));
		// One transparency serves as both the fill and the stroke alpha.
		states.put("GS0", new ColorResourceKey(appearance.getImageTransparency(), appearance.getImageTransparency(), null));
		// These replace any XObject or ExtGState entries the resources already had.
		res.put("XObject", xobjects);
		res.put("ExtGState", states);
		// An image fills the unit square, so cm scales it to iw by ih. TOP shifts it up by h / 2,
		// since PDF's y grows upwards, and RIGHT shifts it by w / 2. The spare room is split
		// evenly, (50 - 25) / 2 = 12.5 in the example above.
		content.append("q /GS0 gs ").append(PdfNumbers.toOperands(iw, 0, 0, ih, (p == Position.RIGHT ? w / 2 : 0) + (aw - iw) / 2,
				(p == Position.TOP ? h / 2 : 0) + (ah - ih) / 2)).append("cm /Img Do Q\n");
	}

	/**
	 * Strokes the gesture, whose y axis points down, scaled to fit the left
	 * column and centred in it.
	 */
	private static void drawGesture(StringBuilder content, SignatureAppearance appearance, PDFPath path, float width,
			float height) {
		// The bounding box of all points of all strokes, used for scaling and centring.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Vector<PointF> stroke : appearance.getCustomGesture())
			for (PointF p : stroke) {
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
			}
		// Each span is at least 1, so a single dot or a straight line cannot cause a division by
		// zero; subtracting 4 leaves a 2-unit margin on each side.
		float s = Math.min((width - 4) / Math.max(1, maxX - minX), (height - 4) / Math.max(1, maxY - minY));
		// The matrix flips y with -s and centres the box: x from 10 to 110 and y from 20 to 70, in
		// a 100 x 50 column, give s 0.92, x from 4 to 96 and y from 2 to 48. The path's line width
		// is scaled by s too.
		content.append("q 0 G ").append(PdfNumbers.toOperands(s, 0, 0, -s, (width - s * (minX + maxX)) / 2, (height + s * (minY + maxY)) / 2))
				.append("cm\n").append(path.getOperators()).append("S Q\n");
	}
}
