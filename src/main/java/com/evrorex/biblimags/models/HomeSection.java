/*
 * Bundles a title, a subtitle, an integer type, a list of items and a viewAll flag, all fixed by a
 * constructor and read through getters.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class HomeSection {
    /**
     * A raw ArrayList, so the elements can be of any type; readers must cast them to whatever type
     * the creator stored.
     */
    private ArrayList sectionDataArrayList;
    private String subTitle;
    private String title;
    private int type;
    private boolean viewAll;
    private String categoryId;

    public ArrayList getSectionDataArrayList() {
        return sectionDataArrayList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isViewAll() {
        return viewAll;
    }

    /**
     * Stores the list by reference rather than copying it, so later changes by the caller show up
     * through getSectionDataArrayList.
     */
    public HomeSection(String title, String subTitle, int type, ArrayList sectionDataArrayList, boolean viewAll) {
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.sectionDataArrayList = sectionDataArrayList;
        this.viewAll = viewAll;
    }

    /**
     * Runs the five-argument constructor first and then sets categoryId. Objects built with the
     * other constructor keep categoryId null.
     */
    public HomeSection(String title, String subTitle, int type, ArrayList sectionDataArrayList, boolean viewAll, String categoryId) {
        this(title, subTitle, type, sectionDataArrayList, viewAll);
        this.categoryId = categoryId;
    }
}
