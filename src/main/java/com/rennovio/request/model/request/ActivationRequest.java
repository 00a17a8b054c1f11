/*
 * Carries the activation code, language and token that Gson writes under upper-case JSON keys for
 * an activation call, along with a reload flag that is set and read only through the accessors.
 */
package com.rennovio.request.model.request;

import com.google.gson.annotations.SerializedName;

public class ActivationRequest {
	@SerializedName("ACTIVATIONCODE")
	private String activationCode;
	@SerializedName("LANGUAGE")
	private String language;
	private boolean reload;
	@SerializedName("TOKEN")
	private String token;

	public String getActivationCode() {
		return this.activationCode;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getToken() {
		return this.token;
	}

	public boolean isReload() {
		return this.reload;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
