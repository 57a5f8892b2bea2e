/*
 * Holds one pending user's id, names, email and company, set once by the constructor and never
 * changed; the id is stored but has no getter, so callers can read only the other four fields.
 */
package com.model;

/**
 * One user waiting for approval, as listed by user/pending.
 */
public class PendingUserModel {
    private String id, firstName, lastName, email, company;

    public PendingUserModel(String id, String firstName, String lastName, String email, String company) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.company = company;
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

    public String getCompany() {
        return company;
    }
}
