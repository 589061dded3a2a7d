/*
 * Holds sixteen String properties, each with a getter and a setter and no logic between them.
 * Nothing is parsed, converted or cross-checked, so every value stays the exact text that was set
 * or mapped in, and any unset field stays null.
 */
package com.evrorex.biblimags.models;

public class Interactive {
    private String adafter;
    private String aid;
    private String campfq;
    private String campid;
    private String devicesupported;
    private String ed;
    private String impval;
    private String interfq;
    private String interid;
    private String page;
    private String path;
    private String pread;
    private String st;
    private String thumb;
    private String title;
    private String type;

    /**
     * Each getter returns the stored String unchanged, or null if nothing ever set it.
     */
    public String getAdafter() {
        return adafter;
    }

    /**
     * Setters overwrite without any check; passing null clears the value.
     */
    public void setAdafter(String adafter) {
        this.adafter = adafter;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCampfq() {
        return campfq;
    }

    public void setCampfq(String campfq) {
        this.campfq = campfq;
    }

    public String getCampid() {
        return campid;
    }

    public void setCampid(String campid) {
        this.campid = campid;
    }

    /**
     * Free text; nothing here limits it to a known set of values.
     */
    public String getDevicesupported() {
        return devicesupported;
    }

    public void setDevicesupported(String devicesupported) {
        this.devicesupported = devicesupported;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public String getImpval() {
        return impval;
    }

    public void setImpval(String impval) {
        this.impval = impval;
    }

    public String getInterfq() {
        return interfq;
    }

    public void setInterfq(String interfq) {
        this.interfq = interfq;
    }

    public String getInterid() {
        return interid;
    }

    public void setInterid(String interid) {
        this.interid = interid;
    }

    /**
     * page is text, so code that uses it as a page number must parse it and handle null or
     * non-numeric input.
     */
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPread() {
        return pread;
    }

    public void setPread(String pread) {
        this.pread = pread;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Compared, if at all, as text by callers; this class applies no normalisation such as
     * trimming or case folding.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
