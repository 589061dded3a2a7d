/*
 * Plain holder for a list of location records. The outer object owns a list of `data` entries.
 * Each entry carries text fields, one int and an optional Loc, whose coordinates are a three-level
 * nested list of Double values plus a type string. There is no logic beyond getters and setters,
 * so every check, parse and default is left to callers. Both data and Loc are inner (non-static)
 * classes, so creating one needs an enclosing GeoModel instance, as in model.new data().
 */
package com.evrorex.biblimags.geofencing.mylocation;

import java.util.ArrayList;
import java.util.List;

public class GeoModel {

    /**
     * Starts as an empty list, so getData returns an empty list rather than null unless setData is
     * given null.
     */
    ArrayList<data> data = new ArrayList<>();

    public ArrayList<data> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getData.
     */
    public void setData(ArrayList<data> data) {
        this.data = data;
    }

    /**
     * One record in the list. Every String field starts as null and time_access as 0 until a
     * setter runs, and none of the setters check or trim their input.
     */
    public class data {

        Loc loc;
        /**
         * lat and lng are kept as strings, so code that needs numbers must parse them and handle
         * null or malformed text itself.
         */
        String _id, access_type, country, created_by, description, end_time, floor_name, icon_url, image_url, lat, lib_code;
        String lib_id, lng, loc_addr, loc_name, notification, passcode, ref_name, start_time, status, type, total_time, welcome, thankmsg;
        /**
         * The only numeric field of the record. An unset value reads as 0, which callers cannot
         * tell apart from an explicit 0.
         */
        int time_access;

        public String getAccess_type() {
            return access_type;
        }

        public String getCountry() {
            return country;
        }

        public String getCreated_by() {
            return created_by;
        }

        public String getDescription() {
            return description;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getFloor_name() {
            return floor_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getLat() {
            return lat;
        }

        public String getLib_code() {
            return lib_code;
        }

        public String getLib_id() {
            return lib_id;
        }

        public String getLng() {
            return lng;
        }

        public Loc getLoc() {
            return loc;
        }

        public String getLoc_addr() {
            return loc_addr;
        }

        public String getLoc_name() {
            return loc_name;
        }

        public String getNotification() {
            return notification;
        }

        public String getPasscode() {
            return passcode;
        }

        public String getRef_name() {
            return ref_name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getStatus() {
            return status;
        }

        public String getThankmsg() {
            return thankmsg;
        }

        public int getTime_access() {
            return time_access;
        }

        public String getTotal_time() {
            return total_time;
        }

        public String getType() {
            return type;
        }

        public String getWelcome() {
            return welcome;
        }

        public String get_id() {
            return _id;
        }

        public void setAccess_type(String access_type) {
            this.access_type = access_type;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCreated_by(String created_by) {
            this.created_by = created_by;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setFloor_name(String floor_name) {
            this.floor_name = floor_name;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLib_code(String lib_code) {
            this.lib_code = lib_code;
        }

        public void setLib_id(String lib_id) {
            this.lib_id = lib_id;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        /**
         * setLoc accepts null, so getLoc may return null; check it before calling getCoordinates
         * on the result.
         */
        public void setLoc(Loc loc) {
            this.loc = loc;
        }

        public void setLoc_addr(String loc_addr) {
            this.loc_addr = loc_addr;
        }

        public void setLoc_name(String loc_name) {
            this.loc_name = loc_name;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        public void setPasscode(String passcode) {
            this.passcode = passcode;
        }

        public void setRef_name(String ref_name) {
            this.ref_name = ref_name;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setThankmsg(String thankmsg) {
            this.thankmsg = thankmsg;
        }

        public void setTime_access(int time_access) {
            this.time_access = time_access;
        }

        public void setTotal_time(String total_time) {
            this.total_time = total_time;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWelcome(String welcome) {
            this.welcome = welcome;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * Coordinates nest three lists, so one Double is read as
     * getCoordinates().get(i).get(j).get(k), each index counted from 0.
     */
    public class Loc {

        /**
         * Starts empty rather than null, so iterating it on a fresh Loc runs zero times instead of
         * throwing.
         */
        ArrayList<List<List<Double>>> coordinates = new ArrayList<>();
        String type;

        public class coordinates {

        }

        public ArrayList<List<List<Double>>> getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }

        /**
         * Keeps the given list reference without copying it, like setData on the outer class.
         */
        public void setCoordinates(ArrayList<List<List<Double>>> coordinates) {
            this.coordinates = coordinates;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
