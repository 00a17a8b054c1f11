package com.rennovio.request.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.rennovio.request.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A service request as read from JSON by Gson, with field names taken from the SerializedName
 * keys. Sorting orders requests by request date, newest first.
 */
public class ServiceRequest implements Comparable<ServiceRequest> {

    /**
     * Statuses are matched by substring, so any status containing one of these counts as
     * completed.
     */
    private static final String[] completedStatusList = new String[] {"RESOLVED", "CLOSED"};
    /**
     * Matched by substring, so "CANCDUP" already matches on "CAN". The longer entries are not
     * needed to match, and adding one never changes the result.
     */
    private static final String[] canceledStatusList = new String[] {"CAN", "CANC", "CANCNOENT", "CANCDUP", "CANDUP"};

    /**
     *
     * @return date or null if unable to parse date
     */
    private Date returnDate(String date) {
        if (date == null) {
            return null;
        }

        try {
            // A new formatter is built on each call because SimpleDateFormat holds mutable state.
            // This first pattern has no milliseconds and is read as UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(date);
        } catch (ParseException e) {
            //try the other format
            return returnDateWithMillis(date);
        }
    }

    private Date returnDateWithMillis(String date) {
        if (date == null) {
            return null;
        }

        try {
            // Fallback pattern with milliseconds, also read as UTC, reached only when the pattern
            // without milliseconds fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(date);
        } catch (ParseException e) {
            // Both patterns failed, so every date getter built on this returns null for the value.
            Log.w("Date", e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    /**
     * sort by request date
     */
    public int compareTo(ServiceRequest another) {
        // A request with the later date sorts before one with an earlier date, equal dates compare
        // as 0, and requests without a date sort after those with one.
        if ((requestDate != null) && (another.getRequestDate() != null)) {
            return another.getRequestDate().compareTo(requestDate);
        } else {
            return Boolean.compare(requestDate == null, another.getRequestDate() == null);
        }
    }

    /**
     * @param sr Compare this with that object
     * @return true if those objects are same
     */
    public boolean equals(ServiceRequest sr) {
        // This overloads rather than overrides Object.equals, so collections and Object-typed
        // calls never reach it. When both sides carry both IDs, the IDs alone decide.
        if ((maximoId != null) && (srID != null)) {
            if ((sr.maximoId != null) && (sr.srID != null)) {
                if (maximoId.contentEquals(sr.maximoId) && srID.contentEquals(sr.srID)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        // Fallback when IDs are incomplete: title, status and priority must all match. Requires a
        // non-null problemTitle on both sides and a non-null requestStatus on this side.
        if (problemTitle.contentEquals(sr.problemTitle))
            if (sr.requestStatus != null && requestStatus.contentEquals(sr.requestStatus))
                if (problemImpact == sr.problemImpact)
                    return true;
                else
                    return false;
            else
                return false;
        else
            return false;
    }

    /**
     * Return request attachment URL string, if there is one
     * @return URL or null if not available
     */
    public String getAttachmentURL() {
        return attachmentURL;
    }

    /**
     * Get completion date as a date object
     * @return date object or null
     */
    public Date getCompletionDate() {
        return returnDate(completionDate);
    }

    /**
     * Get complete date as a String
     * @return string to display this date
     */
    public String getCompletionDateDescription(Context context) {
        // With no completion date, the localized empty-date text is shown instead of a formatted
        // date.
        if (completionDate == null) {
            return context.getResources().getString(R.string.empty_date_title);
        }
        // Renders as MM/dd/yy, two-digit month, day and year.
        return outFormat.format(returnDate(completionDate));
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getEmail() {
        return email;
    }

    public String getExactLocation() {
        return exactLocation;
    }

    /**
     * File is set if request is saved offline and the user has selected a file, otherwise that's null.
     * @return offlineFile or null if it does not exists.
     */
    public File getFileOfflineUpload() {
        // A file that was set but later deleted from disk also gives null.
        if ((fileOfflineUpload != null) && (fileOfflineUpload.exists())) {
            return fileOfflineUpload;
        }
        return null;
    }

    /**
     * @return The external reference number.
     */
    public String getID() {
        return srID;
    }

    public Date getLastModifiedDateTime() {
        return returnDate(lastModifiedDateTime);
    }

    public Date getLastViewedDateTime() {
        return returnDate(lastViewedDateTime);
    }

    public String getLocationcode() {
        return locationcode;
    }

    public String getLocationdescription() {
        return locationdescription;
    }

    @SerializedName("INTERNALREFERENCE")
    private String maximoId;

    public String getMaximoId() {
        return maximoId;
    }

    /**
     * Return the maximo ID as a string or "new request" string.
     * @return maximo ID or new request text
     */
    public String getMaximoIdString(Context context) {
        // A request not yet given an internal reference shows the localized "new request" text.
        if ((maximoId == null) || (maximoId.isEmpty())) {
            return context.getResources().getString(R.string.new_request);
        }

        return maximoId;
    }

    public String getName() {
        return name;
    }

    public String getOfflineId() {
        return offlineId;
    }

    public String getPhone() {
        return phone;
    }

    public String getProblemCodeString() {
        return problemCodeString;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public int getProblemImpact() {
        return problemImpact;
    }

    public String getProblemImpactDescription(Context context) {
        // PRIORITY 0 and 1 both show as low and 2 as medium. Every other value, including
        // negatives, shows as high.
        switch (problemImpact) {
            case 0:
            case 1:
                return context.getResources().getString(R.string.low);
            case 2:
                return context.getResources().getString(R.string.medium);
            default:
                return context.getResources().getString(R.string.high);
        }
    }

    /**
     * Return problem location, building it from the location fields if not set yet
     * @return location
     */
    public Location getProblemLocation() {
        // Built once and cached. Later changes to the location fields do not show here unless
        // setProblemLocation replaces it.
        if (problemLocation != null) {
            return problemLocation;
        }

        problemLocation = new Location();
        problemLocation.setDescription(locationdescription);
        problemLocation.setSiteID(siteid);
        problemLocation.setLocationCode(locationcode);
        return problemLocation;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public String getRequestID(Context context) {
        if ((srID == null) || (srID.isEmpty())) {
            return context.getResources().getString(R.string.new_request);
        }

        return srID;
    }

    /**
     * Request ID returns external reference ID.
     * @return external reference ID or "New request" string if not available.
     */
    public String getRequestIdString(Context context) {
        if ((srID == null) || (srID.isEmpty())) {
            return context.getResources().getString(R.string.new_request);
        }

        return srID;
    }

    /**
     * return rating. If not exists, return -1
     */
    public int getRequestRating() {
        // A missing rating gives -1. A non-numeric string throws NumberFormatException.
        if (requestRating == null) {
            return -1;
        }

        //"RATING":"5"
        return Integer.parseInt(requestRating);
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    /**
     * Get the requestor's contact info, building it from the request data if not set yet.
     * @return The requestor
     */
    public Contact getRequestor() {
        //check if we started requestor
        if (requestor != null) {
            return requestor;
        }

        // Cached after the first call, so later changes to name, email or phone do not show.
        // Requires a non-null name.
        requestor = new Contact();

        //attempt to create from other data
        String[] names = name.split(" ");
        // Split on single spaces. "X" gives an empty first name and last name "X". "X Y Z" gives
        // first "X" and last "Y", and "Z" is dropped.
        if (names.length < 2) {
            requestor.setFirstName("");
            requestor.setLastName(name);
        } else {
            requestor.setFirstName(names[0]);
            requestor.setLastName(names[1]);
        }
        requestor.setEmail(email);
        requestor.setContactNumber(phone);
        return requestor;
    }

    public String getSiteid() {
        return siteid;
    }

    public Date getStatusCompletionDate() {
        return returnDate(completionDate);
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getStatusDescriptionString(Context context) {
        if (statusDescription == null) {
            return context.getResources().getString(R.string.unknown);
        }

        //look up in resources first
        Resources resources = context.getResources();
        // A status description of "In Progress" looks up the string resource "in_progress".
        String sdesc = statusDescription.toLowerCase().replaceAll(" ", "_");
        int rid = resources.getIdentifier(sdesc, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, so the raw server text is shown.
        if (rid == 0) {
            return statusDescription;
        }

        String desc = resources.getString(rid);
        if (desc != null) {
            return desc;
        }
        return statusDescription;
    }

    public Date getTargetCompletionDate() {
        return returnDate(targetCompletionDate);
    }

    public String getTargetCompletionDateDescription(Context context) {
        if (targetCompletionDate == null) {
            return context.getResources().getString(R.string.empty_date_title);
        }
        return outFormat.format(returnDate(targetCompletionDate));
    }

    public List<WorkLog> getWorkLogs() {
        if (workLogs == null) {
            workLogs = new ArrayList<>();
        }

        return workLogs;
    }

    public boolean isCanceled() {
        for (String s : canceledStatusList) {
            // Requires a non-null requestStatus.
            if (requestStatus.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if request is completed.
     * @return true if it is.
     */
    public boolean isCompleted() {
        for (String s : completedStatusList) {
            if (requestStatus.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether this request was set offline
     * @return true if yes.
     */
    public boolean isOffline() {
        // A request saved offline stays PENDING and has no external reference until the server
        // assigns one.
        if ((requestStatus.contentEquals("PENDING")) && (srID == null)) {
            return true;
        }

        return false;
    }

    /**
     * If we still haven't seen this request
     * @return true if we haven't seen it
     */
    public boolean isUnread() {
        Date lastViewed = getLastViewedDateTime();
        Date lastModified = getLastModifiedDateTime();

        // A request never viewed is unread.
        if (lastViewed == null) {
            return true;
        }

        // A modification date that is missing or unparseable never marks the request unread on its
        // own.
        if ((lastModified != null) && (lastModified.after(lastViewed))) {
            return true;
        }

        return false;
    }

    /**
     * Does this request contain some string?
     * @param searchTerm What we're looking for.
     * @return true if found, otherwise not
     */
    public boolean search(String searchTerm, Context context) {
        // Matching is case-insensitive in the device locale. Title and description must be non-null;
        // a request without a maximoId, such as a queued one, matches on those alone.
        Locale locale = context.getResources().getConfiguration().locale;

        String localizedSearchTerm = searchTerm.toLowerCase(locale);
        String strtoSearch = problemTitle.toLowerCase(locale);
        if (strtoSearch.contains(localizedSearchTerm)) {
            return true;
        }

        strtoSearch = problemDescription.toLowerCase(locale);
        if (strtoSearch.contains(localizedSearchTerm)) {
            return true;
        }

        if (maximoId == null) {
            return false;
        }
        strtoSearch = maximoId.toLowerCase(locale);
        if (strtoSearch.contains(localizedSearchTerm)) {
            return true;
        }

        return false;
    }

    public void setAttachmentURL(String attachmentURL) {
        this.attachmentURL = attachmentURL;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }

    public void setFileOfflineUpload(File fileOfflineUpload) {
        // Replaces any server attachment URL with the local path. A null file throws.
        this.attachmentURL = fileOfflineUpload.getPath();
        this.fileOfflineUpload = fileOfflineUpload;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public void setLastViewedDateTime(String lastViewedDateTime) {
        this.lastViewedDateTime = lastViewedDateTime;
    }

    public void setLocationcode(String locationcode) {
        this.locationcode = locationcode;
    }

    public void setLocationdescription(String locationdescription) {
        this.locationdescription = locationdescription;
    }

    public void setMaximoId(String maximoId) {
        this.maximoId = maximoId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfflineId(String offlineId) {
        this.offlineId = offlineId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProblemCodeString(String problemCodeString) {
        this.problemCodeString = problemCodeString;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }

    public void setProblemImpact(int problemImpact) {
        this.problemImpact = problemImpact;
    }

    public void setProblemLocation(Location location) {
        this.problemLocation = location;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * Saves request rating given as int. Uses string internally.
     * @param requestRating rating value
     */
    public void setRequestRating(int requestRating) {
        //"RATING":"5"
        this.requestRating = "" + requestRating;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setRequestor(Contact requestor) {
        this.requestor = requestor;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public void setSrID(String srID) {
        this.srID = srID;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setTargetCompletionDate(String targetCompletionDate) {
        this.targetCompletionDate = targetCompletionDate;
    }

    public void setWorkLogs(List<WorkLog> workLogs) {
        this.workLogs = workLogs;
    }

    private static SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Shared by all instances for display output.
     */
    private static SimpleDateFormat outFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);

    /**
     * this is the file to upload to service request
     */
    private File fileOfflineUpload;

    @SerializedName("CUSTOMERCODE")
    private String customerCode;

    @SerializedName("STATUS")
    private String requestStatus;

    @SerializedName("STATUSDESCRIPTION")
    private String statusDescription;

    @SerializedName("CLASSIFICATIONDESCRIPTION")
    private String problemTitle;

    @SerializedName("REQUESTSHORTDESCRIPTION")
    private String problemDescription;

    /**
     * When PRIORITY is absent, Gson leaves the int at 0, which displays as low.
     */
    @SerializedName("PRIORITY")
    private int problemImpact;

    @SerializedName("CLASSIFICATIONCODE")
    private String problemCodeString;

    /**
     * Also backs getStatusCompletionDate, so both getters return the same date.
     */
    @SerializedName("STATUSDATETIME")
    private String completionDate;

    @SerializedName("EXTERNALREFERENCE")
    private String srID;

    @SerializedName("REQUESTEDFORNAME")
    private String name;
    @SerializedName("REQUESTEDFOREMAIL")
    private String email;
    @SerializedName("REQUESTEDFORPHONE")
    private String phone;

    //name of the building/location
    @SerializedName("LOCATIONDESCRIPTION")
    private String locationdescription;
    //this is the unique code for the location
    @SerializedName("LOCATIONCODE")
    private String locationcode;
    @SerializedName("EXACTLOCATION")
    private String exactLocation;
    @SerializedName("SITEID")
    private String siteid;

    /**
     * this is the date we created this request
     */
    @SerializedName("REQUESTDATETIME")
    private Date requestDate;

    /**
     * use this when the request record was created for offline manipulation
     */
    @SerializedName("OFFLINEID")
    private String offlineId;

    /**
     * This is the score given by the user, stored as a string.
     */
    @SerializedName("RATING")
    private String requestRating;

    /**
     * It indicates the time we last viewed this record.
     * We compare this against 'lastModifiedDateTime' in order to determine update state.
     */
    @SerializedName("LASTVIEWEDDATETIME")
    private String lastViewedDateTime;

    /**
     * Compared against lastViewedDateTime in isUnread.
     */
    @SerializedName("LASTMODIFIEDDATETIME")
    private String lastModifiedDateTime;

    @SerializedName("TARGETCOMPLETIONDATETIME")
    private String targetCompletionDate;

    /**
     * URL or path of the request attachment.
     */
    @SerializedName("ATTACHMENT")
    private String attachmentURL;

    /**
     * All worklogs
     */
    @SerializedName("WORKLOGNOTES")
    private List<WorkLog> workLogs;

    //problem location built at runtime from the location fields
    private Location problemLocation;
    //contact info of the requestor built at runtime from the request data
    private Contact requestor;
}
