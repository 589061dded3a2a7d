/*
 * Records one downloaded issue on the device: download progress, format, issue and magazine
 * identifiers, images and the time it was last read, all as strings. compareTo orders records by
 * lastReadMilliSec with the most recent first, so sorting a list puts the latest-read issue at the
 * top.
 */
package com.evrorex.biblimags.models;

public class OnMyDevice implements Comparable {

    /**
     * Every field starts as "". In compareTo, a record whose lastReadMilliSec was never set fails
     * to parse.
     */
    private String downloadPercentage = "", formatType = "", lastreadissue = "", en = "", eid = "", mid = "", authour = "", setMn = "", lastReadMilliSec = "";

    private String downloadType = "", libId = "", highResolutionImage = "", issueImage = "";

    public OnMyDevice() {
    }

    /**
     * Sets nine of the thirteen fields; downloadType, libId, highResolutionImage and issueImage
     * stay "". The parameter order differs from the field order, with setMn and lastReadMilliSec
     * before authour, which comes last.
     */
    public OnMyDevice(String downloadPercentage, String formatType, String lastreadissue, String en, String eid, String mid, String setMn, String lastReadMilliSec, String authour) {
        this.downloadPercentage = downloadPercentage;
        this.formatType = formatType;
        this.lastreadissue = lastreadissue;
        this.en = en;
        this.eid = eid;
        this.mid = mid;
        this.setMn = setMn;
        this.lastReadMilliSec = lastReadMilliSec;
        this.authour = authour;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getLastreadissue() {
        return lastreadissue;
    }

    public void setLastreadissue(String lastreadissue) {
        this.lastreadissue = lastreadissue;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAuthour() {
        return authour;
    }

    public void setAuthour(String authour) {
        this.authour = authour;
    }

    /**
     * This pair of accessors reads and writes the field named setMn.
     */
    public String getMn() {
        return setMn;
    }

    public void setMn(String setMn) {
        this.setMn = setMn;
    }

    public String getLastReadMilliSec() {
        return lastReadMilliSec;
    }

    public void setLastReadMilliSec(String lastReadMilliSec) {
        this.lastReadMilliSec = lastReadMilliSec;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public String getHighResolutionImage() {
        return highResolutionImage;
    }

    public void setHighResolutionImage(String highResolutionImage) {
        this.highResolutionImage = highResolutionImage;
    }

    public String getIssueImage() {
        return issueImage;
    }

    public void setIssueImage(String issueImage) {
        this.issueImage = issueImage;
    }

    /**
     * Compares the other record's value against this one, so a larger lastReadMilliSec sorts
     * first. With this at 5 and another at 9, 9000 is compared with 5000, and the positive result
     * places this after another. An empty or non-numeric value throws NumberFormatException, and
     * any argument that is not an OnMyDevice compares as equal.
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof OnMyDevice) {
            Long d = Long.parseLong(((OnMyDevice) another).getLastReadMilliSec())*1000;
            return  d.compareTo(Long.parseLong(lastReadMilliSec)*1000);
        }
        return  0;
    }
}
