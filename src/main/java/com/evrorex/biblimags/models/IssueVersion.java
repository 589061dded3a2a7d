/*
 * Pairs a list of Issues under edt_details with a mag_iss_ver string; both are read-only and stay
 * null unless reflection fills them.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class IssueVersion {
    private ArrayList<Issues> edt_details;
    private String mag_iss_ver;

    public ArrayList<Issues> getEdt_details() {
        return edt_details;
    }

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }
}
