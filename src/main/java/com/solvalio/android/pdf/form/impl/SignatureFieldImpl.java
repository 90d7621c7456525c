/*
 * Signature field that is filled by signing, not by setValue, and counts as signed when V resolves
 * to a signature dictionary. Checking runs in two calls in a fixed order: readSignedContent parses
 * the CMS data in Contents, digests the ByteRange spans of the file and keeps the result in
 * signed; verify then checks the signature against that digest and walks the certificate chain.
 * Both record their findings in the shared validity object, which readSignedContent creates anew
 * on each call.
 */
package com.solvalio.android.pdf.form.impl;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.SignatureInfo;
import com.solvalio.android.pdf.SignatureSettings;
import com.solvalio.android.pdf.SignatureValidity;
import com.solvalio.android.pdf.annotations.impl.AnnotationBase;
import com.solvalio.android.pdf.annotations.impl.SignatureWidget;
import com.solvalio.android.pdf.annotations.impl.WidgetAnnotation;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.store.RandomAccessFactory;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.document.LayerContext;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * A signature field. A signed field's signature is verified in two steps:
 * the form digests the bytes its byte range covers, then its widget checks
 * the signature and the signer's certificates.
 */
public class SignatureFieldImpl extends FieldImpl implements SignatureField {

	private SignatureValidity validity;
	/**
	 * Signed data with the digest of the covered bytes; null until a read succeeds, which makes
	 * verify do nothing.
	 */
	private CMSSignedData signed;

	SignatureFieldImpl(PdfDictionary dict) {
		super(dict);
	}

	/**
	 * Creates an empty signature field with one widget at the rectangle.
	 */
	public static SignatureFieldImpl create(AcroFormImpl form, FieldImpl parent, String name, RectF rect, float flipOffset,
			int rotation) throws PDFException {
		// The dictionary is field and widget in one, so it carries the annotation keys Type,
		// Subtype and F next to FT and T.
		PdfDictionary dict = new PdfDictionary();
		dict.put("FT", new PdfName("Sig"));
		dict.put("T", new PdfString(name));
		dict.put("Type", new PdfName("Annot"));
		dict.put("Subtype", new PdfName("Widget"));
		dict.put("F", new PdfNumber(AnnotationBase.FLAG_PRINT));
		// The MK rotation is written only for a rotated widget.
		if (rotation != 0) {
			PdfDictionary mk = new PdfDictionary();
			mk.put("R", new PdfNumber(rotation));
			dict.put("MK", mk);
		}
		SignatureFieldImpl field = new SignatureFieldImpl(dict);
		SignatureWidget widget = new SignatureWidget(field, dict, flipOffset, null);
		widget.setRectangle(rect);
		field.widgets.add(widget);
		return field;
	}

	@Override
	protected WidgetAnnotation newWidget(PdfDictionary widgetDict, LayerContext lc) {
		return new SignatureWidget(this, widgetDict, 0, lc);
	}

	/**
	 * A signature field takes its value by signing.
	 */
	@Override
	public void setValue(String value) throws PDFException {
		throw new PDFException("A signature field is given its value by signing the document");
	}

	@Override
	public boolean isEmpty() {
		try {
			return !(dict.get("V") instanceof PdfDictionary);
		} catch (PDFException e) {
			return true;
		}
	}

	/**
	 * Sets the signature dictionary and the appearance of the widget.
	 */
	public void setSignature(PdfObjectRef signature, PdfObjectRef appearance) throws PDFException {
		// The signature is stored as a reference, and isEmpty turns false once it resolves to a
		// dictionary.
		dict.put("V", signature);
		// A null appearance leaves the first widget's appearance as it was.
		if (appearance != null) {
			PdfDictionary ap = new PdfDictionary();
			ap.put("N", appearance);
			widgets.get(0).setAppearance("AP", ap);
		}
	}

	@Override
	public SignatureInfo getSignatureInfo() {
		try {
			PdfObject v = dict.get("V");
			if (!(v instanceof PdfDictionary))
				return null;
			PdfDictionary sig = (PdfDictionary) v;
			SignatureInfo info = new SignatureInfo(PdfNumbers.getText((PdfString) sig.get("Name")));
			info.setReason(PdfNumbers.getText((PdfString) sig.get("Reason")));
			info.setLocation(PdfNumbers.getText((PdfString) sig.get("Location")));
			info.setContactInfo(PdfNumbers.getText((PdfString) sig.get("ContactInfo")));
			return info;
		} catch (PDFException e) {
			return null;
		}
	}

	@Override
	public SignatureValidity getValidity() {
		return validity;
	}

	/**
	 * Reads the signature and digests the bytes of its byte range; the
	 * content counts as appended when the range ends before the file does.
	 */
	void readSignedContent(RandomAccessFactory raf) {
		// Each call starts from a fresh validity object and drops any earlier digest, so a failure
		// here cannot leave stale results for verify.
		validity = new SignatureValidity();
		signed = null;
		try {
			PdfDictionary sig = (PdfDictionary) dict.get("V");
			PdfArray range = (PdfArray) sig.get("ByteRange");
			// the signature is followed by the zeros left of its placeholder
			ContentInfo contents = ContentInfo.getInstance(
					new ASN1InputStream(((PdfString) sig.get("Contents")).getBytes()).readObject());
			// Only the first signer of the CMS data is used.
			SignerInformation signer = new CMSSignedData(contents).getSignerInfos().getSigners().iterator().next();
			DigestCalculator digest = new JcaDigestCalculatorProviderBuilder().build().get(signer.getDigestAlgorithmID());
			long end = 0;
			// ByteRange holds start and length pairs; [0 840 960 240] digests bytes 0 to 839 and
			// 960 to 1199 in order and leaves end at 1200, and an odd last element is ignored.
			for (int i = 0; i + 1 < range.size(); i += 2) {
				long start = range.get(i).toInt();
				int length = range.get(i + 1).toInt();
				digest.getOutputStream().write(raf.read(start, length));
				end = start + length;
			}
			// With end 1200 and a 1500-byte file, content counts as appended after the signature.
			validity.setContentAppended(end < raf.length());
			// The data is rebuilt with the computed digest for the signer's algorithm, so
			// verifying it compares against the file's bytes.
			signed = new CMSSignedData(Collections.singletonMap(signer.getDigestAlgorithmID().getAlgorithm(),
					digest.getDigest()), contents);
		} catch (Exception e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, e.getMessage());
		}
	}

	/**
	 * Verifies the signature read by {@link #readSignedContent}: its digest
	 * and signature, and the chain of certificates up to a trusted one at the
	 * time of signing.
	 */
	public void verify() {
		// Returns early when no read succeeded, leaving validity as readSignedContent set it.
		if (signed == null)
			return;
		try {
			SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
			Vector<X509Certificate> certs = new Vector<X509Certificate>();
			for (X509CertificateHolder h : signed.getCertificates().getMatches(null))
				certs.add(converter.getCertificate(h));
			// The signer's certificate is the first embedded one matching the signer identifier;
			// the chain walk starts from it.
			X509Certificate cert = converter.getCertificate(
					(X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next());
			try {
				validity.setValidSignatureObject(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
			} catch (CMSSignerDigestMismatchException e) {
				validity.setValidSignatureHash(false);
			}
			Attribute time = signer.getSignedAttributes() == null ? null
					: signer.getSignedAttributes().get(CMSAttributes.signingTime);
			// Without a signed signing time, certificates are checked against the current time.
			Date when = time == null ? new Date() : Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate();
			Collection trusted = SignatureSettings.getTrustedCertificates().values();
			// The bound n <= certs.size() allows at most one step per embedded certificate plus
			// one, so issuer cycles cannot loop forever.
			for (int n = 0; cert != null && n <= certs.size(); n++) {
				try {
					cert.checkValidity(when);
				} catch (GeneralSecurityException e) {
					validity.setValidExpiration(false);
				}
				// A trusted certificate ends the walk with a trusted chain; reaching no trusted
				// one leaves that flag unset.
				if (trusted.contains(cert)) {
					validity.setTrustedChain(true);
					break;
				}
				// An issuer among the embedded certificates is preferred over one from the trusted
				// set.
				X509Certificate issuer = findIssuer(cert, certs);
				if (issuer == null)
					issuer = findIssuer(cert, trusted);
				// No issuer anywhere ends the walk without marking the chain invalid.
				if (issuer == null)
					break;
				try {
					cert.verify(issuer.getPublicKey());
				} catch (GeneralSecurityException e) {
					validity.setValidCertificateChain(false);
					break;
				}
				// A self-signed certificate is its own issuer, so cert becomes null and the loop
				// ends.
				cert = issuer.equals(cert) ? null : issuer;
			}
			// Tested is set only when the whole check ran without an exception.
			validity.setTested(true);
		} catch (Exception e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, e.getMessage());
		}
	}

	/**
	 * @return the certificate among the given that is named the issuer of
	 *         the certificate, null if none is
	 */
	private static X509Certificate findIssuer(X509Certificate cert, Collection certs) {
		// Matches only by name, subject against issuer, and returns the first such certificate.
		for (Object c : certs)
			if (((X509Certificate) c).getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
				return (X509Certificate) c;
		return null;
	}
}
