package com.evrorex.biblimags.models;

import java.util.ArrayList;
import java.util.List;

public class TrendingKeysModel {
    private List<String> suggestions = new ArrayList<>();
    private List<String> trending = new ArrayList<>();

    public List<String> getSuggestions() {
        return suggestions;
    }

    public List<String> getTrending() {
        return trending;
    }
}
