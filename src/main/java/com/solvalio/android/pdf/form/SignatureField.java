package com.solvalio.android.pdf.form;

import com.solvalio.android.pdf.SignatureInfo;
import com.solvalio.android.pdf.SignatureValidity;

/**
 * A signature field.
 */
public interface SignatureField extends FormField {

	/**
	 * @return the signer's name, reason, location and contact information;
	 *         null if the field is not signed
	 */
	SignatureInfo getSignatureInfo();

	/**
	 * @return the result of verifying the signature when the document was
	 *         opened; null if the field was not signed then
	 */
	SignatureValidity getValidity();
}
