/*
 * Holds the reply to a user validation: a status and message, the user's first and last name,
 * email and mobile, a token string, and an isPassword flag kept as text. Every field is null until
 * set, and nothing is checked or parsed here.
 */
package com.evrorex.biblimags.models;

public class SRZValidateUserResponse {

    private String status;
    private String message;

    private String fname;
    private String lname;
    private String email;
    private String mobile;
    /**
     * The token is stored as an opaque string. This class neither decodes nor checks it.
     */
    private String jwtoken;
    /**
     * isPassword is a String, not a boolean, so callers must compare its text to learn its
     * meaning.
     */
    private String isPassword;

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public String getIsPassword() {
        return isPassword;
    }

    public String getJwtoken() {
        return jwtoken;
    }

    public String getLname() {
        return lname;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setIsPassword(String isPassword) {
        this.isPassword = isPassword;
    }

    public void setJwtoken(String jwtoken) {
        this.jwtoken = jwtoken;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
