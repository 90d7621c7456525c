package com.solvalio.android.pdf;

import com.solvalio.android.resources.Messages;

/**
 * Checks start as valid, but tested and trustedChain start false, so a new instance is never all
 * valid.
 */
public class SignatureValidity {
	private boolean tested = false;
	private boolean validSignatureObject = true;
	private boolean validSignatureHash = true;
	private boolean validRevocationList = true;
	private boolean validExpiration = true;
	private boolean validTimestamp = true;
	private boolean validCertificateChain = true;
	private boolean trustedChain = false;

	private boolean contentAppended = false;

	private Throwable exception;
	private String exceptionMessage;

	/**
	 * Returns the exception that caused a verification error, if any.
	 * 
	 * @return the exception that caused a verification error.
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * Returns the text from the thrown exception, if any.
	 * 
	 * @return the exception that caused a verification error.
	 */

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public String getValidityText() {
		StringBuffer buf = new StringBuffer();
		// The heading is "valid" only if isAllValid holds. It is "unknown" when object, hash,
		// revocation and chain pass but something else fails, such as trust, expiry, timestamp or
		// appended content. Otherwise it is "not valid". An exception alone does not lower the
		// heading below "unknown".
		buf.append(isAllValid() ? Messages.getString("SignatureIsValid") : (validSignatureObject
				&& validSignatureHash && validRevocationList && validCertificateChain) ? Messages
				.getString("SignatureValidityIsUnknown") : Messages.getString("SignatureIsNotValid"));
		buf.append(": ");

		// An untested signature shows only this line and no details.
		if (!tested) {
			buf.append("\n- " + Messages.getString("SignatureNotTested"));
		} else {
			// An invalid signature object hides the hash result. A valid hash is split by whether
			// content was added after signing.
			buf.append(!validSignatureObject ? "\n-"
					+ Messages.getString("SignatureObjectIsInvalid") : (validSignatureHash ? "\n- "
					+ (contentAppended ? Messages.getString("OriginalContentNotModifiedButContentAdded") : Messages.getString("DocumentNotModified"))
					: "\n- " + Messages.getString("DocumentModified")));

			if (!validCertificateChain) {
				buf.append("\n- " + Messages.getString("InvalidCertificatesInChain"));
			}

			if (!validRevocationList) {
				buf.append("\n- " + Messages.getString("OneOfCertificatesRevoked"));
			}
			if (!validExpiration) {
				buf.append("\n- " + Messages.getString("CertificateExpiredOrNotValid"));
			}
			if (!validTimestamp) {
				buf.append("\n- " + Messages.getString("SignatureTimestampNotSecure"));
			}
			// The unverifiable identity note appears only when the chain itself is valid.
			if (validCertificateChain && !trustedChain) {
				buf.append("\n- " + Messages.getString("SignersIdentityNotVerifiable"));
			}
		}

		return buf.toString();
	}

	/**
	 * Appended content or an untrusted root makes this false even when isValidWithWarning is true.
	 */
	public boolean isAllValid() {
		return exception == null && tested && !contentAppended && validSignatureObject && validCertificateChain
				&& validRevocationList && validSignatureHash && validExpiration && validTimestamp && trustedChain;
	}

	public boolean isContentAppended() {
		return contentAppended;
	}

	/**
	 * This is exactly the negation of isValidWithWarning. Expiry, timestamp, trust, testing and
	 * appended content do not count here.
	 */
	public boolean isNotValid() {
		return exception != null || !validSignatureObject || !validSignatureHash || !validRevocationList
				|| !validCertificateChain;
	}

	/**
	 * Returns whether the signature was tested.
	 * 
	 * @return whether the signature was tested.
	 */
	public boolean isTested() {
		return tested;
	}

	/**
	 * Returns whether the root certificate is trusted.
	 * 
	 * @return whether the root certificate is trusted.
	 */
	public boolean isTrustedChain() {
		return trustedChain;
	}

	/**
	 * Returns whether all certificates in the chain are valid.
	 * 
	 * @return whether all certificates in the chain are valid.
	 */
	public boolean isValidCertificateChain() {
		return validCertificateChain;
	}

	/**
	 * Returns whether the signature has not expired.
	 * 
	 * @return whether the signature has not expired.
	 */
	public boolean isValidExpiration() {
		return validExpiration;
	}

	/**
	 * Returns whether no certificate in the chain has been revoked.
	 * 
	 * @return whether no certificate in the chain has been revoked.
	 */
	public boolean isValidRevocationList() {
		return validRevocationList;
	}

	/**
	 * Returns whether the hash from the signature dictionary matches the hash
	 * of the current document ranges.
	 * 
	 * @return whether the hash from the signature dictionary matches the hash
	 *         of the current document ranges.
	 */
	public boolean isValidSignatureHash() {
		return validSignatureHash;
	}

	/**
	 * Returns whether the signature object is valid.
	 * 
	 * @return whether the signature object is valid.
	 */
	public boolean isValidSignatureObject() {
		return validSignatureObject;
	}

	/**
	 * Returns whether the signature timestamp is valid.
	 * 
	 * @return whether the signature timestamp is valid.
	 */
	public boolean isValidTimestamp() {
		return validTimestamp;
	}

	/**
	 * Returns whether the signature is valid, but with warnings. That is, the
	 * signature is not tested, or it has expired.
	 * 
	 * @return whether the signature is valid, but with warnings.
	 */
	public boolean isValidWithWarning() {
		// Ignores tested, expiration, timestamp, trust and appended content.
		return exception == null && validSignatureObject && validSignatureHash && validRevocationList
				&& validCertificateChain;
	}

	public void setContentAppended(boolean v) {
		contentAppended = v;
	}

	/**
	 * Sets the exception that caused a verification error.
	 * 
	 * @param e
	 */
	public void setException(Throwable e, String exceptionMessage) {
		// The message is stored separately from the Throwable and is not taken from it.
		exception = e;
		this.exceptionMessage = exceptionMessage;
	}

	/**
	 * Sets whether the signature was tested.
	 * 
	 * @param v
	 *            whether the signature was tested.
	 */
	public void setTested(boolean v) {
		tested = v;
	}

	/**
	 * Sets whether the root certificate is trusted.
	 * 
	 * @param v
	 *            whether the root certificate is trusted.
	 */
	public void setTrustedChain(boolean v) {
		trustedChain = v;
	}

	/**
	 * Sets whether all certificates in the chain are valid.
	 * 
	 * @param v
	 *            whether all certificates in the chain are valid.
	 */
	public void setValidCertificateChain(boolean v) {
		validCertificateChain = v;
	}

	/**
	 * Sets whether the signature has not expired.
	 * 
	 * @param v
	 *            whether the signature has not expired.
	 */
	public void setValidExpiration(boolean v) {
		validExpiration = v;
	}

	/**
	 * Sets whether no certificate in the chain has been revoked.
	 * 
	 * @param v
	 *            whether no certificate in the chain has been revoked.
	 */
	public void setValidRevocationList(boolean v) {
		validRevocationList = v;
	}

	/**
	 * Sets whether the hash from the signature dictionary matches the hash of
	 * the current document ranges.
	 * 
	 * @param v
	 *            whether the hash from the signature dictionary matches the
	 *            hash of the current document ranges.
	 */
	public void setValidSignatureHash(boolean v) {
		validSignatureHash = v;
	}

	/**
	 * Sets whether the signature object is valid.
	 * 
	 * @param v
	 *            whether the signature object is valid.
	 */
	public void setValidSignatureObject(boolean v) {
		validSignatureObject = v;
	}

	/**
	 * Sets whether the signature timestamp is valid.
	 * 
	 * @param v
	 *            whether the signature timestamp is valid.
	 */
	public void setValidTimestamp(boolean v) {
		validTimestamp = v;
	}
}
