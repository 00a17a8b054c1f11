/*
 * Registers a device for push messages by sending brand, device token and platform under
 * upper-case keys. The same object also carries the SUCCESS and ERROR fields a reply can fill in.
 */
package com.rennovio.request.model.request;

import com.google.gson.annotations.SerializedName;
import com.rennovio.request.model.response.ErrorResponse;

public class PushNotificationRegister {
	@SerializedName("BRAND")
	private String brand;
	@SerializedName("DEVICETOKEN")
	private String dev_token;
	/**
	 * No setter exists for this field, so it only gets a value when Gson fills it from JSON.
	 */
	@SerializedName("ERROR")
	private ErrorResponse error;
	@SerializedName("PLATFORM")
	private String platform;
	/**
	 * Starts as true and keeps that value when the JSON has no SUCCESS key, so a missing flag
	 * reads as success.
	 */
	@SerializedName("SUCCESS")
	private boolean success = true;

	public String getBrand() {
		return this.brand;
	}

	public String getDev_token() {
		return this.dev_token;
	}

	public ErrorResponse getError() {
		return this.error;
	}

	public String getPlatform() {
		return this.platform;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setDev_token(String dev_token) {
		this.dev_token = dev_token;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
