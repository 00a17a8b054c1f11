/*
 * Reads the seed data reply, which holds a SeedData object together with a SUCCESS flag and an
 * optional ERROR.
 */
package com.rennovio.request.model.response;

import com.google.gson.annotations.SerializedName;
import com.rennovio.request.model.SeedData;

public class SeedDataResponse {
	@SerializedName("ERROR")
	private ErrorResponse error;
	private SeedData SeedData;
	@SerializedName("SUCCESS")
	private boolean success = true;

	public ErrorResponse getError() {
		return this.error;
	}

	public SeedData getSeedData() {
		return this.SeedData;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSeedData(SeedData seedData) {
		this.SeedData = seedData;
	}
}
