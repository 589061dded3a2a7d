package com.evrorex.biblimags.models;

public class TrendingKeysModel {
    private String suggestions;
    private String trending;

    public String getSuggestions() {
        return suggestions;
    }

    public String getTrending() {
        return trending;
    }
}
