/*
 * A speaker record filled by Gson from the GET_SPEAKERS answer, and also nested in each
 * programme's speaker list. RestDownloadService inserts each speaker and removes those missing
 * from the answer. Programmes point to speakers only by id, through the links made in
 * storeProgram. Only @Expose fields are read from the JSON, and their names must match its keys.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Speaker extends DatabaseObject implements Serializable {

    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String salutation;
    @Expose
    private String email;
    @Expose
    private String country;
    @Expose
    private String countryCode;
    @Expose
    private String city;
    @Expose
    private String institution;
    @Expose
    private String position;
    @Expose
    private String photo;
    @Expose
    private String location;
    @Expose
    private String fullName;

    /**
     * The arguments follow the order of the fields; the id is passed on to DatabaseObject.
     */
    public Speaker(String id, String firstName, String lastName, String salutation, String email, String country,
                   String countryCode, String city, String institution, String position, String photo,
                   String location, String fullName) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.salutation = salutation;
        this.email = email;
        this.country = country;
        this.countryCode = countryCode;
        this.city = city;
        this.institution = institution;
        this.position = position;
        this.photo = photo;
        this.location = location;
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSalutation() {
        return salutation;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getInstitution() {
        return institution;
    }

    public String getPosition() {
        return position;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLocation() {
        return location;
    }

    public String getFullName() {
        return fullName;
    }
}
