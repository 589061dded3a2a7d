package com.evrorex.biblimags.models;

/**
 * Sorts by name, so Collections.sort orders a list of languages by name.
 */
public class NewsLanguageModel implements Comparable<NewsLanguageModel> {
    private String name , language_code , letter;

    public String getLanguage_code() {
        return language_code;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Empty strings mean compareTo cannot hit a null name on a fresh instance.
     */
    public NewsLanguageModel() {
        this.name = "";
        this.language_code ="";
        this.letter ="";
    }

    /**
     * Uses case-sensitive String.compareTo, so "English" sorts before "arabic" because uppercase
     * letters have lower code points. A null name stored through setName throws
     * NullPointerException here.
     */
    @Override
    public int compareTo(NewsLanguageModel another) {
        return name.compareTo(another.name);
    }
}
