/*
 * Reads a reply that lists service requests, and setters let code build an equivalent result
 * locally.
 */
package com.rennovio.request.model.response;

import com.google.gson.annotations.SerializedName;
import com.rennovio.request.model.ServiceRequest;

import java.util.List;

public class ServiceRequestsResponse {
	@SerializedName("ERROR")
	private ErrorResponse error;
	/**
	 * Stays null when the JSON has no REQUESTS key, so callers of getRequests must allow for null
	 * as well as an empty list.
	 */
	@SerializedName("REQUESTS")
	private List<ServiceRequest> requests;
	@SerializedName("SUCCESS")
	private boolean success = true;

	public ErrorResponse getError() {
		return this.error;
	}

	public List<ServiceRequest> getRequests() {
		return this.requests;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setRequests(List<ServiceRequest> requests) {
		this.requests = requests;
	}

	/**
	 * This is the only setter for the success flag in these response classes, and it lets a
	 * locally built result report failure.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
