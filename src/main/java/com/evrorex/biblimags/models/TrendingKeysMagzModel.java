package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class TrendingKeysMagzModel {
    private ArrayList suggestions;

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(ArrayList suggestions) {
        this.suggestions = suggestions;
    }
}
