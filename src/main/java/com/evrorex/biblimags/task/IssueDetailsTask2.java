/*
 * Builds everything an issue-details screen needs for one magazine from the local database on a
 * background thread, then hands it to the fragment on the main thread. params[0] is the magazine
 * id and params[1] an optional cap on how many issues to keep. The holder collects user details,
 * metadata, the trimmed issues with their prices, ownership and gold status, and a currency block.
 * Favourite, purchase and subscription lookups only happen for a signed-in user.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.IssueDetailsHolder;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.UserDetails;

import java.util.ArrayList;
import java.util.Collections;

public class IssueDetailsTask2 extends AsyncTask<String, Void, IssueDetailsHolder> {
    private IssueDetailsListener listener;
    private MagazineDao dbHelper;
    private Context context;

    public interface IssueDetailsListener {
        void onIssueDetailsLoaded2(IssueDetailsHolder data);
    }

    /**
     * The fragment must implement IssueDetailsListener and still be attached, since its activity
     * supplies both the DAO and the resources.
     */
    public IssueDetailsTask2(Fragment fragment) {
        this.listener = (IssueDetailsListener) fragment;
        this.dbHelper = new MagazineDao(fragment.getActivity());
        this.context = fragment.getActivity();
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        dbHelper.openWritableDatabase();

        IssueDetailsHolder holder = new IssueDetailsHolder();

        UserDetails userDetails = dbHelper.getUserDetails();
        holder.setUserDetails(userDetails);

        ArrayList<GetMagazineData> metaData = dbHelper.getMagazineMetadata(params[0]);
        if (metaData != null && metaData.size() > 0) {
            // Only the first metadata row is used.
            holder.setMetaData(metaData.get(0));
        }

        ArrayList<Issues> issues = dbHelper.getIssues(params[0], "0", "");
        ArrayList<Issues> trimmedIssues = new ArrayList<>();

        if (issues != null && issues.size() > 0) {
            if (params[1] != null && !params[1].isEmpty()) {
                try {
                    // Example: a cap of "3" with 5 issues keeps the first 3, and "10" keeps all 5;
                    // a non-numeric or negative cap throws and falls back to the full list.
                    int issueCount = Integer.parseInt(params[1]);
                    int end = issueCount > issues.size() ? issues.size() : issueCount;
                    trimmedIssues.addAll(issues.subList(0, end));
                } catch (Exception e) {
                    e.printStackTrace();
                    trimmedIssues.addAll(issues);
                }
            } else {
                trimmedIssues.addAll(issues);
            }

            holder.setIssueList(trimmedIssues);
            // Prices are built from the trimmed list, so they line up with the issues actually
            // shown.
            holder.setIssuePriceList(new IssuePriceMapper().buildPrices(trimmedIssues));
        }
        // A user counts as signed in only with a non-null, non-empty id other than "0"; anyone
        // else gets gold status checked with an empty uuid.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            holder.setIsFavourite(dbHelper.isFavorite(params[0]));
            holder.setSingleIssuePurchasedList(dbHelper.getIssueIdsByMagId(params[0]));
            holder.setSubscribedIssueListArray(new SubscriptionIssueFilter().getEditionIdsInSubscriptions(dbHelper, trimmedIssues, params[0]));
            holder.setGoldStatus(new GoldStatusChecker().getGoldStatus(dbHelper, params[0], userDetails.getUuID()));
        }else{
            holder.setGoldStatus(new GoldStatusChecker().getGoldStatus(dbHelper, params[0], ""));
        }



        String[] codeArray = context.getResources().getStringArray(R.array.currencycode);
        String[] signArray = context.getResources().getStringArray(R.array.currencysign);

        ArrayList<String> currencyCodes = new ArrayList<>();
        ArrayList<String> currencySigns = new ArrayList<>();

        // Each resource entry may hold several comma-separated values, which are flattened into
        // one list per array.
        for (String code : codeArray) Collections.addAll(currencyCodes, code.split(","));
        for (String sign : signArray) Collections.addAll(currencySigns, sign.split(","));

        ArrayList<Forex> forexList = dbHelper.getForexRates(userDetails.getCountry_Code());
        // Defaults used when no forex row exists or reading it fails.
        String currencyCode = "USD", forexPrice = "1",dcr="1";

        try {
            if (forexList != null && forexList.size() != 0) {
                if (forexList.size() > 0) {
                    currencyCode = forexList.get(0).getCurrencyCode();
                    forexPrice = forexList.get(0).getRate();
                    // VND uses a fixed dcr value in place of the one stored with the rate.
                    if(currencyCode.equalsIgnoreCase("VND")){
                        dcr="0.000044";
                    }else {
                        dcr = forexList.get(0).getDcr();
                    }
                }
            }
        } catch (Exception e) {
            currencyCode = "USD";
            forexPrice = "1";
            dcr = "1";
            e.printStackTrace();
        }

        // Unknown currencies fall back to USD
        if (currencyCodes.indexOf(currencyCode) < 0) {
            currencyCode = "USD";
            forexPrice = "1";
            dcr = "1";
        }

        // The sign is taken at the code's index, so the two resource arrays must split into lists
        // of the same order and length.
        String currencySymbol = currencySigns.get(currencyCodes.indexOf(currencyCode));

        ForexPrice forex = new ForexPrice();
        forex.setCurrencySymbol(currencySymbol);
        forex.setCurrencyCodes(currencyCode);
        forex.setForexDcr(dcr);
        forex.setForexPrice(forexPrice);

        holder.setForexPrice(forex);

        return holder;
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder issueDetailsHolder) {
        super.onPostExecute(issueDetailsHolder);
        if (listener != null) {
            listener.onIssueDetailsLoaded2(issueDetailsHolder);
        }
    }
}
