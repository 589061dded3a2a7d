/*
 * Pairs a language name with a selection flag that starts false, so a new Language is unselected
 * until setSelected(true) is called; toString shows both values.
 */
package com.evrorex.biblimags.search.model;

import java.io.Serializable;

public class Language implements Serializable {
    private String languageName;
    private boolean isSelected = false;

    public String getLanguageName() {
        return languageName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "Language{" +
                "languageName='" + languageName + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
