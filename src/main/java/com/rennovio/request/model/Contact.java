/*
 * A plain Gson model: each field maps to the JSON key in its annotation, and the getters feed the
 * requestor row of a request's details.
 */
package com.rennovio.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person's contact details: the customer's contact in the seed data, or a request's requestor.
 */
public class Contact {
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Email")
    private String email;
    /**
     * Has a setter but no getter, so it leaves the object only when Gson serializes the fields.
     */
    @SerializedName("ContactNumber")
    private String contactNumber;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
