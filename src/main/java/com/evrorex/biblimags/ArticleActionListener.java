/*
 * Callback contract for closing, and for selecting or removing an item by its integer id.
 */
package com.evrorex.biblimags;

public interface ArticleActionListener {

    void onClose();
    void onItemSelected(int id);
    void onItemRemoved(int id);
}
