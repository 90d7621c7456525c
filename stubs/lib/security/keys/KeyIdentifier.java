/*
 * Stand-in for the outside lib.security library, which cannot be had: a key
 * identifier as RFC 5280 makes it, the SHA-1 hash of a public key's bits,
 * computed with BouncyCastle.
 */
package lib.security.keys;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Identifies a public key by the SHA-1 hash of its bits.
 */
public class KeyIdentifier {

	private final byte[] id;

	public KeyIdentifier(PublicKey key) throws NoSuchAlgorithmException {
		id = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(key).getKeyIdentifier();
	}

	/**
	 * @return true if the certificate's subject key identifier, or else the
	 *         identifier of its public key, is this one
	 */
	public boolean matches(X509Certificate cert) {
		try {
			byte[] ext = cert.getExtensionValue("2.5.29.14");
			byte[] other = ext != null
					? SubjectKeyIdentifier.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getKeyIdentifier()
					: new KeyIdentifier(cert.getPublicKey()).id;
			return Arrays.equals(id, other);
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
}
