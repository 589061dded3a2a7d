/*
 * Receives one highlight entry from Gson, with value, matchLevel and matchedWords each bound by
 * @SerializedName to the key of the same name.
 */
package com.evrorex.biblimags.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Highlight data for a magazine name; Serializable, like HighlightResult, which holds it.
 */
public class MagName implements Serializable {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("matchLevel")
    @Expose
    private String matchLevel;
    /**
     * Because the type is List<Object>, Gson fills it with its default element types, String for
     * JSON strings and Double for numbers. The list stays null when the key is absent.
     */
    @SerializedName("matchedWords")
    @Expose
    private List<Object> matchedWords = null;

    public String getMatchLevel() {
        return matchLevel;
    }

    public void setMatchLevel(String matchLevel) {
        this.matchLevel = matchLevel;
    }

    public List<Object> getMatchedWords() {
        return matchedWords;
    }

    public void setMatchedWords(List<Object> matchedWords) {
        this.matchedWords = matchedWords;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
