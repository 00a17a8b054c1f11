/*
 * Holds one work-log entry whose annotated fields Gson fills from the NOTE, SUBJECT, WORKLOGID and
 * NOTEDATETIME keys. The date arrives as text and is turned into a Date only on demand by
 * getNoteDate, which parses through returnDate and keeps the result in noteDate.
 */
package com.rennovio.request.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WorkLog {
    /**
     *
     * @return date or null if unable to parse date
     */
    private Date returnDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Accepts only the pattern with milliseconds, read as UTC. Strings without milliseconds
            // give null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // Without UTC the literal 'Z' carries no zone, so the time would be read in the
            // device's default zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getNote() {
        return note;
    }

    /**
     * A successful parse is cached, but a null result is not, so an unparsable or missing string
     * is parsed again on every call.
     */
    public Date getNoteDate() {
        if (noteDate != null) {
            return noteDate;
        }

        //attempt to get date for the first time
        noteDate = returnDate(noteDateString);
        return noteDate;
    }

    public String getNoteDateString() {
        return noteDateString;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getSubject() {
        return subject;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @SerializedName("WORKLOGID")
    String noteId;

    @SerializedName("SUBJECT")
    String subject;

    @SerializedName("NOTEDATETIME")
    String noteDateString;

    /**
     * Set here only by getNoteDate, from noteDateString.
     */
    Date noteDate;

    @SerializedName("NOTE")
    String note;
}
