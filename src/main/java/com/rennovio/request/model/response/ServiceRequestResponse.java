/*
 * Reads a reply that returns one service request, together with a SUCCESS flag and an ERROR.
 */
package com.rennovio.request.model.response;

import com.google.gson.annotations.SerializedName;
import com.rennovio.request.model.ServiceRequest;

public class ServiceRequestResponse {
	@SerializedName("ERROR")
	private ErrorResponse error;
	@SerializedName("REQUEST")
	private ServiceRequest request;
	@SerializedName("SUCCESS")
	private boolean success = true;

	public ErrorResponse getError() {
		return this.error;
	}

	public ServiceRequest getRequest() {
		return this.request;
	}

	public boolean isSuccess() {
		return this.success;
	}
}
