/*
 * Mutable record of four string fields: lud, status, startDate and endDate. All are null until
 * set, and no parsing is done.
 */
package com.evrorex.biblimags.models;

public class GoldLiteResult {

    private String lud;
    private String status;
    private String startDate;
    private String endDate;

    public String getLud() {
        return lud;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
