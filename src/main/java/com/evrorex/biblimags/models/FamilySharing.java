/*
 * Read-only is_parent and type strings plus childs and kids arrays, returned by reference, so a
 * caller's edits reach this object.
 */
package com.evrorex.biblimags.models;

public class FamilySharing {
    private String[] childs;
    private String is_parent;
    private String[] kids;
    private String type;

    public String[] getChilds() {
        return childs;
    }

    public String getIs_parent() {
        return is_parent;
    }

    public String[] getKids() {
        return kids;
    }

    public String getType() {
        return type;
    }
}
