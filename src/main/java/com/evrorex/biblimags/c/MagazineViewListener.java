/*
 * Callbacks a magazine screen implements so loading code can toggle progress, show articles, user
 * details, errors, messages, dialogs and purchase options, and open issues.
 */
package com.evrorex.biblimags.c;

import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.UserDetails;

import java.util.ArrayList;

public interface MagazineViewListener {
    void showProgressBar();

    void hideProgressBar();

    void refreshContent();

    void resetView();

    /**
     * Receives the count already formatted as text together with the position it belongs to.
     */
    void updateCount(String count, int pos);

    void showArticles(int flag, ArrayList<GetDetailedArticles.Articles> articles);

    void showError();

    /**
     * The position is passed as a string, alongside the reading language and display mode flags.
     */
    void openIssue(Issues issue, String readLang, String position, boolean showFontOption, boolean isSlideMode);

    void onLoginRequired();

    void onLoadStarted();

    void onLoadFinished();

    void showUserDetails(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData getMagData, String selmag);

    void openIssueAt(String action, Issues issue, boolean showFontOption);

    void showMessage(String message);

    void showDialog(String issueCode, String msg, String narr);

    /**
     * The price arrives as text, ready for display, with the issue code it applies to.
     */
    void showPurchaseOptions(String issueCode, String msg, String price, String narr);
}
