package com.evrorex.biblimags.models;

public class Magazines {
    private String an_fid;
    private String an_lid;
    private String an_lii;
    private String an_lmi;
    private String ar;
    private String lang;
    private String lud;
    private String mcv;
    private String mg;
    private String mid;
    private String miv;
    private String mmv;
    private String mn;
    private String mv;
    private String st;
    private String tpc;

    public void setAn_fid(String an_fid) {
        this.an_fid = an_fid;
    }

    public void setAn_lid(String an_lid) {
        this.an_lid = an_lid;
    }

    public String getAn_lii() {
        return an_lii;
    }

    public void setAn_lii(String an_lii) {
        this.an_lii = an_lii;
    }

    public String getAn_lmi() {
        return an_lmi;
    }

    public void setAn_lmi(String an_lmi) {
        this.an_lmi = an_lmi;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }

    public void setMcv(String mcv) {
        this.mcv = mcv;
    }

    public String getMg() {
        return mg;
    }

    public void setMg(String mg) {
        this.mg = mg;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMiv(String miv) {
        this.miv = miv;
    }

    public void setMmv(String mmv) {
        this.mmv = mmv;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setMv(String mv) {
        this.mv = mv;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setTpc(String tpc) {
        this.tpc = tpc;
    }
}
