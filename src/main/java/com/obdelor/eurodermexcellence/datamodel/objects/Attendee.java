/*
 * An attendee record filled by Gson from the GET_ATTENDEES answer. RestDownloadService inserts
 * each one and removes the attendees whose ids are not in the answer. Its id is the uuid kept by
 * DatabaseObject, and only its @Expose fields are read from the JSON.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Attendee extends DatabaseObject implements Serializable {

    /**
     * The JSON keys must match these field names, since no serialized names are given.
     */
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String email;
    @Expose
    private String country;
    @Expose
    private String city;
    @Expose
    private String currentHospital;
    @Expose
    private String mobile;
    @Expose
    private String fullName;

    public Attendee(String id, String firstName, String lastName, String email, String country, String city,
                    String currentHospital, String mobile, String fullName) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.country = country;
        this.city = city;
        this.currentHospital = currentHospital;
        this.mobile = mobile;
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the currentHospital field; the getter name differs from the JSON key.
     */
    public String getInstitution() {
        return currentHospital;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFullName() {
        return fullName;
    }
}
