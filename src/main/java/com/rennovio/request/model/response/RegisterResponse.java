package com.rennovio.request.model.response;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RegisterResponse {
	@SerializedName("DATETIME")
	private String dateTime;
	@SerializedName("ERROR")
	private ErrorResponse error;
	@SerializedName("SUCCESS")
	private boolean success = true;
	@SerializedName("TOKEN")
	private String token;

	/**
	 * Expects the millisecond pattern in UTC and returns null when the text does not parse. A new
	 * formatter per call keeps instances unshared.
	 */
	public Date getDate() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(this.dateTime);
		} catch (ParseException e) {
			return null;
		}
	}

	public ErrorResponse getError() {
		return this.error;
	}

	public String getToken() {
		return this.token;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
