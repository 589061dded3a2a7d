/*
 * Pairs a wrapper name with a list of string values; both stay null until set, so callers must
 * check getValues before iterating.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class Mid {
    private String wrapperName;
    private List<String> values;

    public Mid(){}

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public String getWrapperName() {
        return wrapperName;
    }

    public void setWrapperName(String wrapperName) {
        this.wrapperName = wrapperName;
    }

}
