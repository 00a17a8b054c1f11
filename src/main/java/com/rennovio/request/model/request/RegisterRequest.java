/*
 * Gson turns this object into the register call's JSON body under the upper-case keys. There are
 * only setters, so values leave only through serialization, and a field never set stays null,
 * which Gson leaves out by default.
 */
package com.rennovio.request.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Registration payload. ACTIVATIONCODE is the customer's registration code from the form.
 */
public class RegisterRequest {
	@SerializedName("ACTIVATIONCODE")
	private String activationCode;
	@SerializedName("EMAIL")
	private String email;
	@SerializedName("FIRSTNAME")
	private String firstName;
	@SerializedName("LASTNAME")
	private String lastName;
	@SerializedName("PHONENUMBER")
	private String phoneNumber;

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
