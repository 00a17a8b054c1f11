package com.rennovio.request.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Reactivation payload: the e-mail the account was registered with.
 */
public class ReactivationRequest {
	@SerializedName("EMAIL")
	private String email;

	public void setEmail(String email) {
		this.email = email;
	}
}
