/*
 * Tests the static helpers of CertificateUtils: hex fingerprints, free key-store aliases, chain
 * ordering, key sizes, lookup of a certificate by key and loading a PEM file. A three-level RSA
 * chain is built once before all tests and shared through static fields: a self-signed root, an
 * intermediate signed by the root and a leaf signed by the intermediate. The tests only read
 * these, so their order does not matter.
 */
package com.solvalio.notes.utils.certificates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import lib.security.certs.CertificateStore;
import lib.security.keys.KeyIdentifier;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

public class CertificateUtilsTest {

	static KeyPair rootKey, interKey, leafKey;
	static X509Certificate root, inter, leaf;

	/**
	 * The serial is the current time in milliseconds, and the certificate is valid for one day
	 * (86400000 ms). The issuer's name is passed as a string, so it matches the issuer
	 * certificate's subject only because the callers pass the same name. The builder adds no
	 * extensions, so no certificate carries a subject key identifier.
	 */
	static X509Certificate issue(String subject, KeyPair subjectKey, String issuer, KeyPair issuerKey) throws Exception {
		Date now = new Date();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now.getTime()),
				now, new Date(now.getTime() + 86400000L), new X500Name(subject), subjectKey.getPublic());
		return new JcaX509CertificateConverter()
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey.getPrivate())));
	}

	@BeforeClass
	public static void chain() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// 1024 bits, the size keySizeOfRsaAndOtherKeys expects from the leaf.
		g.initialize(1024);
		rootKey = g.generateKeyPair();
		interKey = g.generateKeyPair();
		leafKey = g.generateKeyPair();
		root = issue("CN=Root", rootKey, "CN=Root", rootKey);
		inter = issue("CN=Inter", interKey, "CN=Root", rootKey);
		leaf = issue("CN=Leaf", leafKey, "CN=Inter", interKey);
	}

	@Test
	public void fingerprintIsColonSeparatedUpperHex() {
		// Uppercase hex byte pairs joined by colons.
		assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D",
				CertificateUtils.getDigestFingerprint("abc".getBytes(), "SHA-1"));
		// as openssl dgst -sha1 -c gives it, two digits a byte
		assertEquals("00:05:B6:C1:36:89:E1:57:6B:79:F4:FB:9D:83:1B:83:6F:B4:8F:59",
				CertificateUtils.getDigestFingerprint("abc468".getBytes(), "SHA-1"));
		// An unknown algorithm yields null rather than an exception.
		assertNull(CertificateUtils.getDigestFingerprint("abc".getBytes(), "NO-SUCH-DIGEST"));
	}

	@Test
	public void unusedAliasCountsFromOne() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A PKCS12 key store must be loaded before use; null, null gives an empty one.
		ks.load(null, null);
		assertEquals("key1", CertificateUtils.findUnusedAlias("key", ks));
		ks.setCertificateEntry("key1", root);
		ks.setCertificateEntry("key2", inter);
		// key1 and key2 are taken, so numbering goes on to key3.
		assertEquals("key3", CertificateUtils.findUnusedAlias("key", ks));
	}

	@Test
	public void chainIsOrderedFromLeafToRoot() throws Exception {
		X509Certificate[] ordered = CertificateUtils.orderCertificateChain(new X509Certificate[] { inter, leaf, root });
		// Mixed input comes back ordered leaf, intermediate, root.
		assertArrayEquals(new X509Certificate[] { leaf, inter, root }, ordered);
		X509Certificate[] noRoot = { leaf, inter };
		// Without a self-signed root, the very same array comes back, not a copy.
		assertSame(noRoot, CertificateUtils.orderCertificateChain(noRoot));
	}

	@Test
	public void keySizeOfRsaAndOtherKeys() throws Exception {
		assertEquals(1024, CertificateUtils.keySize(leaf.getPublicKey()));
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(256);
		// A 256-bit EC key reports 0, so non-RSA keys get no size.
		assertEquals(0, CertificateUtils.keySize(ec.generateKeyPair().getPublic()));
	}

	@Test
	public void firstCertificateIsFoundByKey() throws Exception {
		// The store is given out of chain order; the match is expected to be the leaf, returned as
		// its toString text.
		CertificateStore store = new CertificateStore(Arrays.asList(root, leaf, inter));
		assertEquals(leaf.toString(), CertificateUtils.getFirstCertificate(store, new KeyIdentifier(leafKey.getPublic())));
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		// A fresh key that no stored certificate holds gives null.
		assertNull(CertificateUtils.getFirstCertificate(store, new KeyIdentifier(g.generateKeyPair().getPublic())));
	}

	@Test
	public void chainFileLoadsEveryCertificate() throws Exception {
		File f = File.createTempFile("chain", ".pem");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		for (X509Certificate c : new X509Certificate[] { leaf, inter, root })
			out.write(("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(c.getEncoded())
					+ "\n-----END CERTIFICATE-----\n").getBytes());
		out.close();
		X509Certificate[] loaded = CertificateUtils.loadCertificates(f);
		// Certificates compare by their encoding, so this checks that all three were loaded in
		// file order.
		assertArrayEquals(new X509Certificate[] { leaf, inter, root }, CertificateUtils.toX509Certificates(loaded));
	}
}
