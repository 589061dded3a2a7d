/*
 * Holds a start and end value as longs parsed from strings. Both start at 0.
 */
package com.evrorex.biblimags.models;

public class GetSubscribedIssues {
    Long startDate,endDate;

    public GetSubscribedIssues() {
        this.startDate = 0L;
        this.endDate = 0L;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Long getStartDate() {
        return startDate;
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-numeric input, for
     * example "12a". Because of that, the getters never return null.
     */
    public void setEndDate(String endDate) {
        this.endDate = Long.parseLong(endDate);
    }

    public void setStartDate(String startDate) {
        this.startDate = Long.parseLong(startDate);
    }
}
