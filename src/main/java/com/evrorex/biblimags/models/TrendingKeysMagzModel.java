package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class TrendingKeysMagzModel {
    private ArrayList<Magazines> suggestions = new ArrayList<>();

    public ArrayList<Magazines> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(ArrayList<Magazines> suggestions) {
        this.suggestions = suggestions;
    }
}
