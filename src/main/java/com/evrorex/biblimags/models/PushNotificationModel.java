/*
 * Holds one push notification as nine string fields: an id, a type, media, a message, a data
 * payload, a title, a read status, and two fields named pd and ed. Access is through plain getters
 * and setters with no defaults, so every field is null until set. No field is parsed or checked
 * here, and readStatus is kept as text rather than a boolean.
 */
package com.evrorex.biblimags.models;

public class PushNotificationModel {
    private String uniqId;
    private String type;
    private String media;
    private String message;
    /**
     * data is one string. Any structure it carries has to be decoded by whoever reads it.
     */
    private String data;
    private String pd;
    private String ed;
    private String title;
    private String readStatus;

    public String getData() {
        return data;
    }

    public String getEd() {
        return ed;
    }

    public String getMedia() {
        return media;
    }

    public String getMessage() {
        return message;
    }

    public String getPd() {
        return pd;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUniqId() {
        return uniqId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqId(String uniqId) {
        this.uniqId = uniqId;
    }
}
