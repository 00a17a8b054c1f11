/*
 * Moves a service request between the local ServiceRequest model and the upper-case JSON form the
 * server takes. setupRequest copies a ServiceRequest into the public fields, and toMap turns those
 * fields into a key/value map. getOfflineServiceRequest goes the other way and builds a new
 * ServiceRequest from the fields for offline storage. The two transient UTC formatters handle
 * conversion between the REQUESTDATETIME text and a Date.
 */
package com.rennovio.request.model.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rennovio.request.model.ServiceRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;
import java.util.UUID;

public class ServiceRequestRequest {
	@SerializedName("CUSTOMERCODE")
	public String customerCode;
	@SerializedName("REQUESTDATETIME")
	public String date;
	@SerializedName("REQUESTEDFOREMAIL")
	public String email;
	/**
	 * Starts empty so INTERNALREFERENCE has a string value even before setupRequest copies one in.
	 */
	@SerializedName("INTERNALREFERENCE")
	public String maximoId = "";
	@SerializedName("LOCATIONDESCRIPTION")
	public String location;
	@SerializedName("LOCATIONCODE")
	public String locationCode;
	@SerializedName("REQUESTEDFORNAME")
	public String name;
	@SerializedName("STATUSDESCRIPTION")
	public String pending = "Pending";
	@SerializedName("PRIORITY")
	public String priority;
	@SerializedName("CLASSIFICATIONCODE")
	public String problemCode;
	@SerializedName("CLASSIFICATIONDESCRIPTION")
	public String problemTitle;
	@SerializedName("SITEID")
	public String siteid;
	/**
	 * Together with the Pending description above, a new request starts as pending unless Gson or
	 * the caller overwrites these fields.
	 */
	@SerializedName("STATUS")
	public String status = "PENDING";
	@SerializedName("REQUESTSHORTDESCRIPTION")
	public String statusDescription;
	/**
	 * The quoted 'Z' is a literal letter, not a zone, so the formatters are set to UTC below. No
	 * milliseconds are written.
	 */
	private transient SimpleDateFormat requestFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	/**
	 * Both formatters are transient, so Gson leaves them out of the JSON and out of toMap. This
	 * one adds milliseconds and is used only for the last-modified stamp.
	 */
	private transient SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	{
		// The instance initializer runs for every construction, so each object's formatters are in
		// UTC before any method uses them.
		requestFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Builds a ServiceRequest from the current field values and gives it a fresh random offline id
	 * on each call, so two calls never share an id.
	 */
	public ServiceRequest getOfflineServiceRequest(File file) {
		ServiceRequest request = new ServiceRequest();
		// The problem description comes from REQUESTSHORTDESCRIPTION, and the status description
		// comes from the STATUSDESCRIPTION default.
		request.setProblemDescription(this.statusDescription);
		request.setProblemTitle(this.problemTitle);
		request.setProblemCodeString(this.problemCode);
		request.setStatusDescription(this.pending);
		request.setRequestStatus(this.status);
		request.setName(this.name);
		request.setEmail(this.email);
		request.setSiteid(this.siteid);
		request.setLocationcode(this.locationCode);
		request.setLocationdescription(this.location);
		// priority must hold digits, as setPriority and setupRequest produce, or parseInt throws
		// NumberFormatException.
		request.setProblemImpact(Integer.parseInt(this.priority));
		request.setCustomerCode(this.customerCode);
		request.setMaximoId(this.maximoId);
		// Last-modified is the current time in the millisecond UTC pattern, while the request date
		// below uses the seconds-only pattern.
		request.setLastModifiedDateTime(this.sdf.format(new Date()));
		request.setLastViewedDateTime(null);
		// Only ParseException is caught, so a date that does not match the seconds-only pattern
		// leaves the request date unset by this method.
		try {
			request.setRequestDate(this.requestFormatter.parse(this.date));
		} catch (ParseException e) {
		}
		// A file is attached only if it is given and exists on disk, so a missing file simply
		// drops the attachment.
		if (file != null && file.exists()) {
			request.setFileOfflineUpload(file);
		}
		request.setOfflineId(UUID.randomUUID().toString());
		return request;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public void setExactLocation(String location) {
		this.location = location;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setPriority(int priority) {
		this.priority = "" + priority;
	}

	public void setProblemCode(String problemCode) {
		this.problemCode = problemCode;
	}

	public void setProblemTitle(String problemTitle) {
		this.problemTitle = problemTitle;
	}

	public void setRequestDateTime(String date) {
		this.date = date;
	}

	public void setRequestedForEmail(String email) {
		this.email = email;
	}

	public void setRequestedForName(String name) {
		this.name = name;
	}

	public void setSiteId(String siteId) {
		this.siteid = siteId;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	/**
	 * Copies a ServiceRequest into the fields that are sent. siteid, status and the pending
	 * description are not touched here and keep their current values.
	 */
	public void setupRequest(ServiceRequest request) {
		this.customerCode = request.getCustomerCode();
		// getRequestDate must be non-null here. Milliseconds are dropped because this pattern
		// writes only seconds.
		this.date = this.requestFormatter.format(request.getRequestDate());
		this.name = request.getName();
		this.email = request.getEmail();
		this.statusDescription = request.getProblemDescription();
		// The value set here is overwritten two lines later by getProblemTitle, so the title is
		// what ends up in problemTitle.
		this.problemTitle = request.getProblemDescription();
		this.problemCode = request.getProblemCodeString();
		this.problemTitle = request.getProblemTitle();
		this.locationCode = request.getLocationcode();
		this.location = request.getLocationdescription();
		this.priority = Integer.toString(request.getProblemImpact());
		this.maximoId = request.getMaximoId();
	}

	public Map<String, Object> toMap() {
		return new Gson().fromJson(new Gson().toJsonTree(this), new TypeToken<Map<String, Object>>() {}.getType());
	}
}
