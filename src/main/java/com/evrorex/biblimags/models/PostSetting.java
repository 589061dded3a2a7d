/*
 * Holds a group id, a notification status and a user id. A fresh instance has the literal strings
 * "groupId" and "userId" in the two id fields and an empty notification status until the setters
 * replace them.
 */
package com.evrorex.biblimags.models;

public class PostSetting {

    private String grp_id = "groupId", notification_status = "", usr_id = "userId";

    public String getGrp_id() {
        return grp_id;
    }

    public void setGrp_id(String grp_id) {
        this.grp_id = grp_id;
    }

    public String getNotification_status() {
        return notification_status;
    }

    public void setNotification_status(String notification_status) {
        this.notification_status = notification_status;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }
}
