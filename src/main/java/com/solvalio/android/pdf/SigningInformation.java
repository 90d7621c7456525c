package com.solvalio.android.pdf;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Hashtable;

public class SigningInformation {
	protected Certificate signerCertificate;
	protected Certificate[] certificateChain;
	private PrivateKey privateKey;
	
	private String reason;
	private String location;
	private String contactInformation;	
	private Hashtable<String, String> customProperties;

	private SignatureAppearance signatureAppearance;

	/**
	 * Leaves the key, certificate and chain null for subclasses to fill in.
	 */
	protected SigningInformation(){
		// Create the default signature appearance
		signatureAppearance = new SignatureAppearance();
	}

	public SigningInformation(String pfxPath, String pfxPassword, String keyAlias, String keyPassword) throws GeneralSecurityException, IOException, PDFException{
		signatureAppearance = new SignatureAppearance();

		FileInputStream pfx = new FileInputStream(pfxPath);

		// The file is always read as PKCS12, whatever its name.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(pfx, pfxPassword.toCharArray());	
		pfx.close();
		
		// Checking the alias first gives a PDFException instead of a null key or certificate.
		if (!keyStore.containsAlias(keyAlias))
			throw new PDFException("Invalid signature alias.");
		
		if (!keyStore.isKeyEntry(keyAlias))
			throw new PDFException("Signature alias is not a key entry.");
		
		// The key password can differ from the store password; a wrong one throws a
		// GeneralSecurityException. A secret-key entry also passes isKeyEntry and would fail this
		// cast with ClassCastException.
		privateKey = (PrivateKey) keyStore.getKey(keyAlias, keyPassword.toCharArray());
		signerCertificate = keyStore.getCertificate(keyAlias);        
		// KeyStore returns null when the entry holds no certificate chain.
		certificateChain = keyStore.getCertificateChain(keyAlias);
	}

	/**
	 * Constructor
	 * 
	 * 
	 * @param keyStore		the keystore to be used for signing
	 * @param alias			the key alias
	 * @param password		the password for the key with this alias
	 * @throws GeneralSecurityException 
	 */
	public SigningInformation( KeyStore keyStore , String alias, String password) throws GeneralSecurityException, PDFException   {
		signatureAppearance = new SignatureAppearance();

		if (!keyStore.containsAlias(alias))
			throw new PDFException("Invalid signature alias.");
		
		if (!keyStore.isKeyEntry(alias))
			throw new PDFException("Signature alias is not a key entry.");
		
		// Same checks and retrieval as the file-based constructor, on a store the caller has
		// already loaded.
		privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		signerCertificate = keyStore.getCertificate(alias);
		certificateChain = keyStore.getCertificateChain(alias);
	}


	/**
	 * Certificate chain
	 * @return
	 */
	public Certificate[] getCertificateChain() {
		return certificateChain;
	}
	
	/**
	 * 	Gives some information of how to contact the signer.
	 * @return
	 */
	public String getContactInformation() {
		return contactInformation;
	}
	
	/**
	 * Gets the custom signature properties.
	 */
	public Hashtable<String, String> getCustomProperties() {
		return customProperties;
	}
	
	/**
	 * The location where the document is signed.
	 * @return
	 */
	public String getLocation() {
		return location;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
	
	/**
	 * Gets the custom signature property.
	 */
	public String getProperty( String name ) {
		// Returns null when no property has been set or the name is absent.
		return (customProperties != null)? customProperties.get( name ) : null;
	}

	/**
	 * The reason the document is signed.
	 * @return
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * Get Signature appearance
	 * @return
	 */
	public SignatureAppearance getSignatureAppearance(){
		return signatureAppearance;
	}
	
	/**
	 * Signer certificate
	 * @return
	 */
	public Certificate getSignerCertificate() {
		return signerCertificate;
	}
	
	/**
	 * 	Gives some information of how to contact the signer.
	 * @param contactInformation text
	 */ 
	public void setContactInformation( String contactInformation ) {
		this.contactInformation = contactInformation;
	}

	/**
	 * Sets a custom signature property.
	 * @param name
	 * @param value
	 * @throws PDFException 
	 */
	public void setCustomProperty( String name, String value ) throws PDFException {
		// The table is created on the first property. Hashtable throws NullPointerException for a
		// null name or value, and an existing name is overwritten.
		if (customProperties == null)
			customProperties = new Hashtable<String, String>();
		customProperties.put( name, value );            
	}

	/**
	 * The location where the document is signed.
	 * @param location text
	 */
	public void setLocation( String location ) {
		this.location = location;
	}
	
	/**
	 * The reason the document is signed.
	 * @param reason text
	 */
	public void setReason( String reason ) {
		this.reason = reason;
	}

	/**
	 * Set Signature appearance to be used when signing
	 * @param appearance
	 */
	public void setSignatureAppearance(SignatureAppearance appearance) {
		// Replaces the default appearance created by the constructors, and null is accepted.
		this.signatureAppearance = appearance;
	}

}
