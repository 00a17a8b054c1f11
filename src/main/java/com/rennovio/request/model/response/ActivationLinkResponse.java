/*
 * Reads the reply that carries an activation link, plus the usual SUCCESS flag and optional ERROR.
 */
package com.rennovio.request.model.response;

import com.google.gson.annotations.SerializedName;

public class ActivationLinkResponse {
	@SerializedName("ACTIVATIONLINK")
	private String activationLink;
	@SerializedName("ERROR")
	private ErrorResponse error;
	/**
	 * Stays true when the reply has no SUCCESS key.
	 */
	@SerializedName("SUCCESS")
	private boolean success = true;

	public String getActivationLink() {
		return this.activationLink;
	}

	public ErrorResponse getError() {
		return this.error;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setActivationLink(String activationLink) {
		this.activationLink = activationLink;
	}
}
