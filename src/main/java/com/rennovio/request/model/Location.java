/*
 * Gson- and Java-serializable model of a site location: codes, description, address and a nested
 * Coordinates pair whose values stay as strings. Lists of locations sort by description through
 * compareTo.
 */
package com.rennovio.request.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location implements Comparable<Location>, Serializable {

    /**
     * Each SerializedName gives the JSON key Gson reads and writes, which differs in case from the
     * field name.
     */
    @SerializedName("SiteID")
    private String siteID;
    @SerializedName("ParentCode")
    private String parentCode;
    @SerializedName("LocationCode")
    private String locationCode;
    @SerializedName("Description")
    private String description;
    @SerializedName("Address")
    private String address;
    @SerializedName("Coordinates")
    private Coordinates coordinates;


    public String getAddress() {
        return address;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }
    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }
    /**
     * Must be Serializable itself, since Java serialization of a Location with non-null
     * coordinates would otherwise throw NotSerializableException.
     */
    public static class Coordinates implements Serializable {

        @SerializedName("Latitude")
        private String latitude;

        /**
         * Gson maps this field to the JSON key Longitude; the field and its accessors keep their
         * own spelling.
         */
        @SerializedName("Longitude")
        private String longtitude;


        public String getLatitude() {
            return latitude;
        }

        public String getLongtitude() {
            return longtitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongtitude(String longtitude) {
            this.longtitude = longtitude;
        }
    }

    /**
     * Uses String.compareTo, so order is case-sensitive by char value: "Lobby" sorts before
     * "atrium" because 'L' is 76 and 'a' is 97.
     */
    @Override
    public int compareTo(Location location) {
        return description.compareTo(location.description);
    }
}
