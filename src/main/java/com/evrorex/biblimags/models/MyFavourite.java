/*
 * Models a favourites response as a status string plus a list of Msg entries, each carrying lud
 * and uid strings and a Mid. Both top-level fields stay null until set.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class MyFavourite {
    private List<Msg> msg;

    private String status;

    public List<Msg> getMsg() {
        return msg;
    }

    public void setMsg(List<Msg> msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Msg is a non-static inner class, so each instance holds a hidden reference to a MyFavourite
     * and a plain new Msg() needs an enclosing instance.
     */
    public  class Msg{
        private String lud;

        private Mid mid;

        private String uid;

        public String getLud() {
            return lud;
        }

        public void setLud(String lud) {
            this.lud = lud;
        }

        public Mid getMid() {
            return mid;
        }

        public void setMid(Mid mid) {
            this.mid = mid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
