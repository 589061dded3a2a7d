/*
 * Callback contract reporting a move from one page index to another, plus refresh and reset
 * signals.
 */
package com.evrorex.biblimags;

public interface ArticlePageListener {
    void onItemChanged(int originalPage,int newpage);
    void onRefresh();
    void onReset();
}
