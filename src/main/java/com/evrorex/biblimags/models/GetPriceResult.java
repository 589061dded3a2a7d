/*
 * Carries a list of SingleIssuePrice entries together with a start and end position and a
 * special-issue flag. It only stores these values; callers set each one.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class GetPriceResult {

    /**
     * Null until setPriceArrayList is called. The getter returns the same list instance that was
     * stored.
     */
    private ArrayList<SingleIssuePrice> priceArrayList;
    private boolean isSpecialIssue;
    private int startPosition,endPosition;

    /**
     * Leaves the positions at 0, the flag at false and the list at null until the setters run.
     */
    public GetPriceResult() {
    }

    public boolean isSpecialIssue() {
        return isSpecialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        isSpecialIssue = specialIssue;
    }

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

    public ArrayList<SingleIssuePrice> getPriceArrayList() {
        return priceArrayList;
    }

    public void setPriceArrayList(ArrayList<SingleIssuePrice> priceArrayList) {
        this.priceArrayList = priceArrayList;
    }

}
