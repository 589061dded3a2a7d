/*
 * Holds a status string, null until set, and an int status code, 0 until set, with plain
 * accessors.
 */
package com.evrorex.biblimags.models;

public class UserFollow {
    private String status;
    private int statuscode;

    public String getStatus ()
    {
        return status;
    }

    public int getStatuscode ()
    {
        return statuscode;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public void setStatuscode (int statuscode) {
        this.statuscode = statuscode;
    }
}
