package com.evrorex.biblimags.models;

import java.util.ArrayList;
import java.util.List;

public class MagDataResponse {
    private Fact fact;
    private ArrayList<MagData> hits;
    private int nbPages;
    private int page;

    public Fact getFact() {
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

    /** Facets of the result: collections, categories and languages with their codes. */
    public static class Fact {
        private List<CollectionsData> collections;
        private List<CatData> cat;
        private List<LangData> lang;

        public List<CollectionsData> getCollections() {
            return collections;
        }

        public List<CatData> getCat() {
            return cat;
        }

        public List<LangData> getLang() {
            return lang;
        }
    }
}
