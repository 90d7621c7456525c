/*
 * Holds a signature tag with its reason, location and contact text. Only the tag is set at
 * construction, and the other three stay null until their setters run.
 */
package com.solvalio.android.pdf;

public class SignatureInfo {
	private String tag;
	private String reason;
	private String location;
	private String contactInfo;

	public SignatureInfo(String tag){
		this.tag = tag;
	}
	
	public String getContactInfo() {
		return contactInfo;
	}

	public String getLocation() {
		return location;
	}

	public String getReason() {
		return reason;
	}

	public String getTag() {
		return tag;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
