package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class MagDataResponse {
    private String fact;
    private ArrayList<MagData> hits;
    private int nbPages;
    private int page;

    public String getFact() {
        return fact;
    }

    public ArrayList<MagData> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }
}
