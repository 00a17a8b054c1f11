/*
 * Builds the rating payload, which holds the customer code, rating time, rating value and the
 * rated request's id under the EXTERNALREFERENCE key.
 */
package com.rennovio.request.model.request;

import com.google.gson.annotations.SerializedName;

public class RatingRequest {
	@SerializedName("CUSTOMERCODE")
	private String customerCode;
	@SerializedName("RATINGDATETIME")
	private String date;
	@SerializedName("RATING")
	private String rating;
	@SerializedName("EXTERNALREFERENCE")
	private String requestId;

	public String getCustomerCode() {
		return this.customerCode;
	}

	public String getDate() {
		return this.date;
	}

	public String getRating() {
		return this.rating;
	}

	public String getRequestId() {
		return this.requestId;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Stores the number as decimal text, so a rating of 4 is kept and sent as the JSON string "4".
	 */
	public void setRating(int rating) {
		this.rating = "" + rating;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
