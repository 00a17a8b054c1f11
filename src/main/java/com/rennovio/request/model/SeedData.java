/*
 * Gson model of seed data: customer code, locations, a contact and problem codes, plus a
 * code-to-name lookup built lazily from the problem codes.
 */
package com.rennovio.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class SeedData {
    @SerializedName("CustomerCode")
    private String customerCode;

    @SerializedName("Location")
    private List<Location> locations;

    @SerializedName("Contact")
    private Contact contact;

    @SerializedName("ProblemCodes")
    private List<ProblemCode> problemCodes;

    /**
     * Null until the first lookup or a prepareCodeNames call; after that, lookups never rebuild
     * it.
     */
    private HashMap<String,String> codeNames;

    public SeedData() {
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Rebuilds the map from scratch, and a duplicated code keeps the last name. Call it again
     * after the problem codes change, since getProblemCodeName reuses the old map.
     */
    public void prepareCodeNames() {
        List<ProblemCode> codes = getProblemCodes();
        codeNames = new HashMap<>();
        for (ProblemCode code: codes) {
            codeNames.put(code.getCode(), code.getName());
        }
    }

    public String getProblemCodeName(String code, String defVal) {
        if (codeNames == null) {
            prepareCodeNames();
        }
        String name = codeNames.get(code);
        // With codes [LE → Leak], ("LE", "Other") gives Leak and ("XX", "Other") gives Other; a
        // listed code with a null name maps to an empty string, so it never yields defVal.
        return (name != null ? name : defVal);
    }

    public List<ProblemCode> getProblemCodes() {
        return problemCodes;
    }

}
