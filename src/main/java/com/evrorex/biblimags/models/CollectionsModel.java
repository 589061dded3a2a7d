/*
 * Tree node with name, code and child collections, read only through getCollections and toString.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class CollectionsModel {
    private ArrayList<CollectionsModel> collections;
    private String name;
    private String code;

    public ArrayList<CollectionsModel> getCollections() {
        return collections;
    }

    /** Home's collections rail shows and hands on each collection by its name. */
    @Override
    public String toString() {
        // Null when no name has been set.
        return name;
    }
}
