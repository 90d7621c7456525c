/*
 * Stand-in for the outside lib.security library, which cannot be had: a set
 * of certificates searched by key identifier.
 */
package lib.security.certs;

import lib.security.keys.KeyIdentifier;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Vector;

/**
 * A set of certificates.
 */
public class CertificateStore {

	private final Vector<X509Certificate> certificates;

	public CertificateStore(Collection<X509Certificate> certificates) {
		this.certificates = new Vector<X509Certificate>(certificates);
	}

	/**
	 * @return the certificates whose key has the identifier, in the order
	 *         they were given
	 */
	public Vector<X509Certificate> getMatches(KeyIdentifier key) {
		Vector<X509Certificate> found = new Vector<X509Certificate>();
		for (X509Certificate c : certificates)
			if (key.matches(c))
				found.add(c);
		return found;
	}
}
