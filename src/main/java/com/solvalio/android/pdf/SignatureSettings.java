/*
 * Keeps one process-wide table of trusted X.509 certificates, keyed by an identifier built from
 * subject and serial number. The table is created on first use and then filled from the platform's
 * default trust store when CA certificates are enabled. addKeyStore and addX509Certificate add
 * further entries. Rebuilding the table, through reloadTrustedCertificates or a change in
 * setCaCertsEnabled, drops every entry added by hand.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.pdf.util.PageRotation;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SignatureSettings {

	/**
	 * Holds the last key store given to addKeyStore, along with its aliases enumeration. The loop
	 * there consumes that enumeration, so it is exhausted afterwards.
	 */
	static KeyStore keyStore;
	static Enumeration aliases;

	private static Hashtable<String, X509Certificate> trustedCertificates;
	private static boolean caCertsEnabled = true;
	private SignatureSettings() { }

	public static Vector<SignatureInfo> SIG_INFOS = new Vector<SignatureInfo>();

	/**
	 * Add trusted key store, and loads it in an enumeration
	 * 
	 * @param newKS
	 * @throws KeyStoreException 
	 */
	public static void addKeyStore(KeyStore newKS) throws KeyStoreException {
		if (newKS == null)
			throw new IllegalArgumentException("KeyStore cannot be null");
		
		Enumeration e = newKS.aliases();
		aliases = e;
		keyStore = newKS;

		while (e.hasMoreElements()) {
			Certificate certificate = keyStore.getCertificate((String) e
					.nextElement());

			// Aliases without a certificate and non-X.509 certificates are skipped; a certificate
			// whose identifier is already present replaces the earlier one.
			if (certificate != null && certificate instanceof X509Certificate){
				X509Certificate trustedRootCert = (X509Certificate) certificate;
				getTrustedCertificates().put(getUniqueIdentifier(trustedRootCert), certificate);
			}


		}
	}
	
	public static void addX509Certificate(X509Certificate cert) {
		getTrustedCertificates().put(getUniqueIdentifier(cert), cert);
	}
	
	/**
	 * Loads the CA certificates trusted by the platform's default trust manager.
	 */
	private static void  loadDefaultTrustedCertificates(){
		TrustManagerFactory tmFactory;
		try {
			tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust material, and
			// only the first trust manager is read.
			tmFactory.init((KeyStore) null);

			TrustManager trustManager = tmFactory.getTrustManagers()[0];
			X509TrustManager baseTrustManager = (X509TrustManager) trustManager;
			X509Certificate[] certs = baseTrustManager.getAcceptedIssuers();
			for (X509Certificate cert : certs) {
				// Uses the field directly, since this runs only from getTrustedCertificates after
				// the table has been created.
				trustedCertificates.put(getUniqueIdentifier(cert), cert);
			}
		} catch (KeyStoreException e) {
			// default CA certificates are not available
		} catch (NoSuchAlgorithmException e) {
			// default CA certificates are not available
		}
	}

	public static Hashtable getTrustedCertificates(){
		if (trustedCertificates == null){
			trustedCertificates = new Hashtable<String, X509Certificate>();
			if (caCertsEnabled){
				loadDefaultTrustedCertificates();
			}
		}
		return trustedCertificates;
	}
	

	public static String getUniqueIdentifier(X509Certificate cert){
		// Two certificates with the same subject and serial number get the same key, so the later
		// one overwrites the earlier.
		return PageRotation.toIdentifier(cert.getSubjectX500Principal() + cert.getSerialNumber().toString());
	}
	
	/**
	 * Reloads the certificates trusted by the verifier.
	 */
	public static void reloadTrustedCertificates() {
		if (trustedCertificates != null)
			trustedCertificates = null;
		getTrustedCertificates();
	}

	public static void setCaCertsEnabled(boolean enabled) {
		// Skips the rebuild when nothing changes.
		if (enabled == caCertsEnabled) return;
		caCertsEnabled = enabled;
		reloadTrustedCertificates();
	}

} /* end: SignatureSettings */
