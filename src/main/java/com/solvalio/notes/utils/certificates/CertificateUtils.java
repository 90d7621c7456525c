package com.solvalio.notes.utils.certificates;

import lib.security.certs.CertificateStore;
import lib.security.keys.KeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;
import java.util.Collection;
import java.util.Vector;

/**
 * Helper class for Certificate manipulation
 */
public class CertificateUtils {

	public static final String PRNG_ALGORITHM = "SHA1PRNG";
	public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	public static final String KEY_ALGORITHM = "RSA";
	public static final int KEY_SIZE = 1024;
	public static final String KEY_ALIAS = "key_alias";
	public static final String CERT_ALIAS = "cert_alias";
	private static final String X509_TYPE = "X.509";

	/**
	 * Gets the size in bits of an RSA or DSA public key, or 0 for other keys
	 */
	public static int keySize(PublicKey publicKey) {
		BigInteger modulus;

		if (publicKey instanceof RSAKey) {
			RSAKey rsa = (RSAKey) publicKey;
			modulus = rsa.getModulus();
		} else if (publicKey instanceof DSAKey) {
			DSAKey dsa = (DSAKey) publicKey;
			// For DSA the size is the bit length of the prime p from the key's parameters.
			modulus = dsa.getParams().getP();
		} else {
			return 0;
		}

		return modulus.bitLength();
	}

	/**
	 * Gets the first certificate that matches the specified key, as a string
	 * @throws CertificateEncodingException
	 */
	public static String getFirstCertificate(CertificateStore certs, KeyIdentifier key) throws CertificateEncodingException {
		Vector<?> foundCerts = certs.getMatches(key);

		if (foundCerts != null && foundCerts.size() > 0) {
			// Returns the first match's toString() text, not its encoding; null when nothing
			// matches.
			return foundCerts.get(0).toString();
		} else {
			return null;
		}
	}

	/**
	 * Finds the next available name in the key store
	 * @param name - name to start
	 * @throws KeyStoreException
	 */
	public static String findUnusedAlias(String name, KeyStore ks) throws KeyStoreException{
		// Numbering starts at 1, so the bare name is never returned; "key" gives "key1", then
		// "key2" if that is taken.
		int aliasCount = 1;

		String alias = name + aliasCount;
		while(ks.containsAlias(alias)){
			aliasCount++;
			alias = name + aliasCount;
		}
		return alias;

	}

	/**
	 * Gets a colon separated hex fingerprint on some binary data
	 * @param digestType the digest algorithm name
	 * @return the fingerprint, or null if the algorithm is not available
	 */
	public static String getDigestFingerprint(byte[] data, String digestType) {
		MessageDigest msgDigest;
		try {
			msgDigest = MessageDigest.getInstance(digestType);
		} catch (NoSuchAlgorithmException e1) {
			return null;	// unknown digest algorithm
		}
		byte[] digest = msgDigest.digest(data);

		// a standard conversion from byte array to an uppercase hex string
		StringBuffer hexString = new StringBuffer(new BigInteger(1, digest).toString(16).toUpperCase());

		// pad out with leading 0s to two digits a byte
		while (hexString.length() < digest.length * 2) {
			hexString.insert(0, '0');
		}
		// A single byte yields two digits and no colon.
		if (hexString.length() > 2) {
			// Step is 3 because each insert lengthens the string; "ABCDEF" becomes "AB:CD:EF".
			for (int i = 2; i < hexString.length(); i += 3) {
				hexString.insert(i, ':');
			}
		}
		return hexString.toString();
	}

	/**
	 * Converts a java Certificate to an X509Certificate, as necessary
	 * @param cert certificate presumably from the assigned keystore
	 * @throws CertificateException
	 */
	public static X509Certificate toX509Certificate(Certificate cert) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance(X509_TYPE);
		// Re-parsing the encoded bytes yields a factory-built X509Certificate whatever the input's
		// class.
		ByteArrayInputStream inStream = new ByteArrayInputStream(cert.getEncoded());
		return (X509Certificate) cf.generateCertificate(inStream);
	}

	/**
	 * Loads certificates, potentially a multi-certificate chain, from a file
	 * @throws FileNotFoundException
	 * @throws CertificateException
	 */
	public static X509Certificate[] loadCertificates(File chainFile) throws FileNotFoundException, CertificateException {
		FileInputStream in = new FileInputStream(chainFile);

		CertificateFactory certFactory = CertificateFactory.getInstance(X509_TYPE);
		// Reads every certificate in the stream, so a whole chain file gives several entries.
		Collection<? extends Certificate> certs = certFactory.generateCertificates(in);
		try {
			in.close();
		} catch (IOException e) {}

		return certs.toArray(new X509Certificate[certs.size()]);
	}

	/**
	 * Converts a list of java Certificates to X509Certificates, as necessary
	 * @param certs certificates presumably from the assigned keystore
	 * @throws CertificateException
	 */
	public static X509Certificate[] toX509Certificates(Certificate[] certs) throws CertificateException {
		X509Certificate[] x509Certs = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			CertificateFactory cf = CertificateFactory.getInstance(X509_TYPE);
			ByteArrayInputStream inStream = new ByteArrayInputStream(certs[i].getEncoded());
			x509Certs[i] = (X509Certificate) cf.generateCertificate(inStream);
		}
		return x509Certs;
	}

	/**
	 * Orders a chain from the end certificate up to the self-signed root;
	 * returns the chain unchanged if it has no self-signed certificate
	 */
	public static X509Certificate[] orderCertificateChain(X509Certificate[] chain) {
		X509Certificate[] workingArray = chain.clone();
		X509Certificate[] orderedArray = new X509Certificate[chain.length];
		
		X509Certificate current = null;
		int idx = 0;
		// find the root certificate
		for (int i = 0; i < workingArray.length; i++) { 
			if (workingArray[i].getIssuerDN().equals(workingArray[i].getSubjectDN())) {
				current = workingArray[i];
				orderedArray[idx++] = current;
			}
		}
		if (current == null) {
			// Without a self-signed certificate the same array instance comes back, unordered.
			return chain;
		}
		
		boolean foundIntermediate;
		// Walks down from the root: each pass takes the first certificate issued by current's
		// subject; certificates never reached are dropped.
		do {
			foundIntermediate = false; 
			for (int i = 0; i < workingArray.length; i++) {
				if (workingArray[i].getIssuerDN().equals(current.getSubjectDN())) {
					// A self-signed root is its own issuer, so it must not match itself.
					if (workingArray[i] != current) {
						current = workingArray[i];
						orderedArray[idx++] = current;
						foundIntermediate = true;
						break;
					}
				}
			}
		} while (foundIntermediate);
		
		// Trims unused slots and reverses, so root, intermediate, leaf becomes leaf, intermediate,
		// root.
		X509Certificate[] finalArray = new X509Certificate[idx];
		System.arraycopy(orderedArray, 0, finalArray, 0, idx);
		X509Certificate[] reverseArray = new X509Certificate[idx];
		for (int i = 0; i < idx; i++) {
			reverseArray[i] = finalArray[finalArray.length - 1 - i];
		}
		return reverseArray;
	}
	
}
