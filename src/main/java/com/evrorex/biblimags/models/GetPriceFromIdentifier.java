/*
 * Groups a start and end position, a special-issue flag and a list of Issues objects into one
 * value. It only stores these values and derives nothing from them.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class GetPriceFromIdentifier {

    private int startPosition;
    private int endPosition;
    private boolean isSpecialIssue;
    /**
     * Null until setIssuesArrayList is called. The getter returns the stored list itself, so
     * changes made to it by callers are visible here.
     */
    private ArrayList<Issues> issuesArrayList;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return isSpecialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        isSpecialIssue = specialIssue;
    }

    public ArrayList<Issues> getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }

}
