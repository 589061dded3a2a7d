/*
 * Holds a language's name, code, display name and a selected flag. Sorting a list of these orders
 * it by lang.
 */
package com.evrorex.biblimags.models;

public class GetLanguages implements Comparable<GetLanguages> {
    private String lang;
    private String lang_code;
    /**
     * Starts false for every new object until setSelected changes it.
     */
    private boolean selected;
    private String display_name;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * String.compareTo orders by character code, so uppercase sorts first ("Zulu" before
     * "arabic"). lang must be non-null on both sides, or this throws NullPointerException.
     */
    @Override
    public int compareTo(GetLanguages another) {
        return this.lang.compareTo(another.lang);
    }
}
