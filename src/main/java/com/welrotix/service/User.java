package com.welrotix.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, or an anonymous one that only holds a session id. The address fields are
 * filled later from the account.
 */
public class User {

    private int uid = 0;
    private String emailid = "";
    private String firstname = "";
    private String lastname = "";
    private String street1 = "";
    private String street2 = "";
    private String city = "";
    private String state = "";
    private int stateId = 0;
    private String zipcode = "";
    private String phone = "";
    private String sessionID;
    private boolean hasTrialed = false;

    public User() {
    }

    /**
     * Reads the user object of a login answer: "uid" and "mail" are required, "state" may be
     * absent.
     */
    public User(JSONObject user) throws JSONException {
        uid = user.getInt("uid");
        emailid = user.getString("mail");
        state = user.optString("state");
    }

    public int getUid() {
        return uid;
    }

    public String getEmailid() {
        return emailid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHasTrialed(boolean hasTrialed) {
        this.hasTrialed = hasTrialed;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
}
