/*
 * Collects what the app needs to show a magazine's purchase state for a signed-in user: the
 * favourite flag, individually bought issue ids, issue ids covered by subscriptions, gold status
 * and the user record. All lookups run against the local MagazineDao on the background thread,
 * with strings[0] as the magazine id. The result goes to the creating Context, which must
 * implement PurchaseNotifyListener.
 */
package com.evrorex.biblimags.task;

import android.content.Context;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.PurchaseNotifyModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;

public class PurchaseNotifyTask extends BaseAsyncTask<String, Void, PurchaseNotifyModel> {

    private PurchaseNotifyListener listener;
    private MagazineDao database;

    public interface PurchaseNotifyListener {
        void onPurchaseNotified(PurchaseNotifyModel pnModel);
    }

    public PurchaseNotifyTask(Context context) {
        listener = (PurchaseNotifyListener) context;
        database = new MagazineDao(context);
    }

    @Override
    protected PurchaseNotifyModel doInBackground(String... strings) {
        // The DAO is opened here, on the background thread, not in the constructor.
        database.openWritableDatabase();
        UserDetails userDetails = database.getUserDetails();
        PurchaseNotifyModel purchaseNotifyModel = null;
        // A missing user, a null or empty user id, or the id "0" all yield null, and the listener
        // is still called with that null.
        if (userDetails != null) {
            if (userDetails.getUserID() != null) {
                if (!userDetails.getUserID().isEmpty()) {
                    if (!userDetails.getUserID().equals("0")) {
                        ArrayList<String> singleIssuePurchaseEdiids = database.getIssueIdsByMagId(strings[0]);
                        SubscriptionIssueFilter subscriptionIssueFilter = new SubscriptionIssueFilter();
                        // Subscriptions are matched against the magazine's issues as returned by
                        // getIssues with "0" and "". See SubscriptionIssueFilter for the date
                        // rule.
                        ArrayList<String> subscribedIssuesList = subscriptionIssueFilter.getEditionIdsInSubscriptions(database, database.getIssues(strings[0], "0", ""), strings[0]);
                        purchaseNotifyModel = new PurchaseNotifyModel();
                        purchaseNotifyModel.setIsFavourite(database.isFavorite(strings[0]));
                        purchaseNotifyModel.setSingleIssuePurchase(singleIssuePurchaseEdiids);
                        purchaseNotifyModel.setSubscribedIssueList(subscribedIssuesList);
                        purchaseNotifyModel.setUserDetails(userDetails);
                        GoldStatusChecker goldStatusChecker = new GoldStatusChecker();
                        // Uses the user's uuid, not the user id checked above.
                        String status = goldStatusChecker.getGoldStatus(database, strings[0], userDetails.getUuID());
                        purchaseNotifyModel.setGoldStatus(status);
                    } else {
                        purchaseNotifyModel = null;
                    }
                } else {
                    purchaseNotifyModel = null;
                }
            } else {
                purchaseNotifyModel = null;
            }
        } else {
            purchaseNotifyModel = null;
        }
        return purchaseNotifyModel;
    }

    @Override
    protected void onPostExecute(PurchaseNotifyModel pn) {
        super.onPostExecute(pn);
        if (listener != null) {
            listener.onPurchaseNotified(pn);
        }
    }

}
