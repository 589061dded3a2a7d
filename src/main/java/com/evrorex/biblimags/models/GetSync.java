/*
 * Builds a fixed set of 21 string values in one constructor call. No getters or setters are
 * declared, so every value is set once when the object is built.
 */
package com.evrorex.biblimags.models;

public class GetSync {
    private String Ing;
    private String dev;
    private String Token;
    private String Con;
    private String IsSub;
    private String GogId;
    private String LstUpdDate;
    private String bn;
    private String lang;
    private String Ver;
    private String Ad;
    private String time;
    private String Uuid;
    private String sel;
    private String clevertapID;
    private String os;
    private String status;
    private String Uid;
    private String limit;
    private String timezone;
    private String usr_gmt;

    /**
     * Takes 17 positional strings. Their order differs from the field declaration order, and
     * because every type is String, swapped arguments compile without error.
     */
    public GetSync(String uuid, String uid, String gogId, String os, String status, String token, String con,
        String lang, String timezone, String lstUpdDate, String usr_gmt, String time, String limit, String sel,
        String bn, String clevertapID, String ver) {
        // These four values ignore the arguments. Ad is the current epoch time in whole seconds;
        // for example, 1,234,567,890,123 ms becomes "1234567890".
        this.IsSub = "2";
        this.Ad = String.valueOf(System.currentTimeMillis() / 1000);
        this.dev = "android";
        this.Ing = "en";
        this.Uuid = uuid;
        this.Uid = uid;
        this.GogId = gogId;
        this.os = os;
        this.status = status;
        this.Token = token;
        this.Con = con;
        this.lang = lang;
        this.timezone = timezone;
        this.LstUpdDate = lstUpdDate;
        this.usr_gmt = usr_gmt;
        this.time = time;
        this.limit = limit;
        this.sel = sel;
        this.bn = bn;
        this.clevertapID = clevertapID;
        this.Ver = ver;
    }
}
