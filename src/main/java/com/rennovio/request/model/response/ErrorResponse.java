/*
 * Holds a server error code and message, and lets the caller choose a string resource to show and
 * decide whether to stop retrying.
 */
package com.rennovio.request.model.response;

import com.google.gson.annotations.SerializedName;
import com.rennovio.request.R;

public class ErrorResponse {
	@SerializedName("CODE")
	public int code;
	@SerializedName("MESSAGE")
	public String message;

	public int getMessageId() {
		// Codes other than the six listed, including 5009, fall through to the generic server
		// error string.
		switch (this.code) {
			case 5001:
				return R.string.error_auth_token;
			case 5002:
				return R.string.error_connection;
			case 5003:
				return R.string.error_access;
			case 5004:
				return R.string.error_not_found;
			case 5005:
				return R.string.error_session;
			case 5007:
				return R.string.error_invalid_data;
			default:
				return R.string.error_server;
		}
	}

	/**
	 * Only these four codes count as unrecoverable. A code such as 5002 gets its own message but
	 * is still treated as recoverable.
	 */
	public boolean isUnrecoverable() {
		return this.code == 5009 || this.code == 5005 || this.code == 5003 || this.code == 5001;
	}
}
