/*
 * Plain holder filled through its setters and read through its getters.
 * CredentialsController.getUserDetails copies every field but email onto the cached user. It also
 * splits permissions on commas into roles, matching role names without regard to case and skipping
 * unknown names. customerId is a primitive, so an id that was never set reads as 0. The other
 * fields stay null until set.
 */
package com.brivibex.dordelix.model.cloud;

/**
 * Answer of the user details call: the profile fields AuthenticatedUser keeps, the permissions
 * (comma-separated role names) and the user's customer id.
 */
public class UserDetailsResponse {

    private String email;

    private String fullName;

    private String firstname;

    private String surname;

    private String company;

    private String permissions;

    private int customerId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
