/*
 * Gathers everything the issue-details screen needs in one background pass and hands it to the
 * fragment as a single holder. The constructor stores the listener, context and MagazineDao, then
 * immediately starts the task with the magazine id, the literal "android" and the optional
 * special-issue limit. The background step reads metadata and special issues from the database,
 * filling the database from the magazine service when nothing is cached. It then trims the list to
 * the limit, adds prices, purchase, download and gold data, and resolves which currency to show.
 * Any exception aborts the whole pass, and onPostExecute turns the null result into
 * onIssueDetailsFailed.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.IssueDetailsHolder;
import com.evrorex.biblimags.models.IssueVersionNew;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.IssuesNew;
import com.evrorex.biblimags.models.SingleIssuePrice;
import com.evrorex.biblimags.models.UserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds an IssueDetailsHolder for a magazine: metadata, special issues (fetched
 * from the server when not cached), prices, purchase, download and gold status,
 * and the forex rate for the user's country.
 *
 * The fragment implements IssueDetailsListener and receives the populated IssueDetailsHolder.
 */
public class IssueDetailsTask extends AsyncTask<String, Void, IssueDetailsHolder> {

    /**
     * Exactly one of these two methods is called per task, on the main thread.
     */
    public interface IssueDetailsListener {
        /** Called on main thread with the built holder. */
        void onIssueDetailsLoaded(IssueDetailsHolder holder);
        /**
         * Called when any step threw, including a special-issue fetch that returned no body.
         */
        void onIssueDetailsFailed();
    }

    @Override
    protected IssueDetailsHolder doInBackground(String... params) {
        try {
            appDatabase.openWritableDatabase();
            IssueDetailsHolder holder = new IssueDetailsHolder();
            UserDetails userDetails = appDatabase.getUserDetails();

            // 1. Metadata
            ArrayList<GetMagazineData> magData = appDatabase.getMagazineMetadata(params[0]);
            // Only the first metadata row is used; without one the holder's metadata stays unset.
            if (magData != null && magData.size() > 0) {
                holder.setMetaData(magData.get(0));
            }

            // 2. Special issues from local DB
            ArrayList<Issues> issueDetailsArrayList = appDatabase.getIssues(params[0], "1", "");

            // 3. Special issues — fetch from server if not cached
            ArrayList<Issues> specialIssuesArraylist = new ArrayList<>();
            ArrayList<Issues> allIssueDetailsArraylist;

            // The server is contacted only when the database has no special issues for this
            // magazine. A null body from getMagIssues throws and fails the whole load.
            if (issueDetailsArrayList == null || issueDetailsArrayList.size() == 0) {
                ApiServices services = ApiServiceFactory.createMagServicesProdService();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mid", params[0]);
                hashMap.put("isSpecialIssue", "1");

                IssueVersionNew issueVersionNew = services.getMagIssues(hashMap).execute().body();
                // Each server edition is copied field by field into the database model, with
                // published date and page count stored as strings.
                allIssueDetailsArraylist = new ArrayList<>();
                for (IssuesNew edt : issueVersionNew.getEdtDetails()) {
                    Issues issues = new Issues();
                    issues.setEditionName(edt.getEditionName());
                    issues.setEditionImage(edt.getEditionImage());
                    issues.setEditionId(edt.getEditionId());
                    issues.setEditionDescription(edt.getEditionDescription());
                    issues.setEditionPrice(edt.getEditionPrice());
                    issues.setEditionPriceIdentifier(edt.getEditionPriceIdentifier());
                    issues.setEditionPriceIdentifierNewsstand(edt.getEditionPriceIdentifierNewsstand());
                    issues.setEditionPublished(String.valueOf(edt.getEditionPublished()));
                    issues.setFormat_type(edt.getFormatType());
                    issues.setNumber_pages(String.valueOf(edt.getNumberPages()));
                    allIssueDetailsArraylist.add(issues);
                }
                appDatabase.saveIssues(params[0], "1", allIssueDetailsArraylist);
                // Re-reading after saveIssues means the rest of the method works on the database's
                // copy of the issues, not on the raw response.
                issueDetailsArrayList = appDatabase.getIssues(params[0], "1", "");
            }

            // Limit the number of special issues if params[2] is set
            if (params[2] != null && !params[2].isEmpty()) {
                try {
                    // Examples with 5 cached issues: "3" keeps the first 3 and shows View All, "5"
                    // keeps all 5 and still shows it, and "8" is clamped to 5 and hides it.
                    int specialIssueNumber = Integer.parseInt(params[2]);
                    if (specialIssueNumber > issueDetailsArrayList.size()) {
                        specialIssueNumber = issueDetailsArrayList.size();
                        holder.setHasToShowSpecialIssueViewAll(false);
                    } else {
                        holder.setHasToShowSpecialIssueViewAll(true);
                    }

                    // A limit of "0" gives an empty sublist, so the else branch falls back to the
                    // full list. A negative number makes subList throw, and the catch also falls
                    // back to the full list.
                    allIssueDetailsArraylist = new ArrayList<>(issueDetailsArrayList.subList(0, specialIssueNumber));
                    if (allIssueDetailsArraylist != null && allIssueDetailsArraylist.size() > 0) {
                        specialIssuesArraylist.addAll(allIssueDetailsArraylist);
                    } else {
                        specialIssuesArraylist.addAll(issueDetailsArrayList);
                    }
                } catch (Exception ex) {
                    // A non-numeric limit lands here too, and in that case the View All flag is
                    // never set.
                    ex.printStackTrace();
                    specialIssuesArraylist.addAll(issueDetailsArrayList);
                }
            } else {
                specialIssuesArraylist.addAll(issueDetailsArrayList);
            }

            // The issue list, prices and user details are set only when at least one special issue
            // exists; for a magazine without any they stay unset.
            if (specialIssuesArraylist.size() > 0) {
                IssuePriceMapper mapper = new IssuePriceMapper();
                ArrayList<SingleIssuePrice> singleIssuePriceList = mapper.buildPrices(specialIssuesArraylist);

                holder.setSpecialIssueList(specialIssuesArraylist);
                holder.setSpecialIssuePriceList(singleIssuePriceList);
                holder.setUserDetails(userDetails);

                if (userDetails != null && userDetails.getUserID() != null &&
                        !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                    // Purchased issue ids are looked up only for a logged-in user, meaning a
                    // non-empty user id other than "0".
                    holder.setSingleIssuePurchasedList(appDatabase.getIssueIdsByMagId(params[0]));
                }
            }

            // Downloaded edition ids are loaded for every user, logged in or not.
            holder.setDownloadingArrayList(appDatabase.getDownloadedEditionIds(params[0], "1"));

            // Gold status
            if (userDetails != null && userDetails.getUserID() != null &&
                    !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                GoldStatusChecker goldChecker = new GoldStatusChecker();
                // A logged-in user is checked by UuID, and anyone else with an empty id.
                holder.setGoldStatus(goldChecker.getGoldStatus(appDatabase, params[0],
                        userDetails.getUuID()));
            } else {
                GoldStatusChecker goldChecker = new GoldStatusChecker();
                holder.setGoldStatus(goldChecker.getGoldStatus(appDatabase, params[0], ""));
            }

            // Forex rate
            String[] currencyCodeArr = context.getResources().getStringArray(R.array.currencycode);
            String[] currencySignArr = context.getResources().getStringArray(R.array.currencysign);

            ArrayList<String> currencyCodeList = new ArrayList<>();
            ArrayList<String> currencySignList = new ArrayList<>();

            for (String currencyCode : currencyCodeArr) {
                // Each resource entry may hold several comma-separated values, which are flattened
                // into one list, e.g. entries "A,B" and "C" give [A, B, C]. Codes and signs are
                // matched by index, so both arrays must split into the same order.
                Collections.addAll(currencyCodeList, currencyCode.split(","));
            }
            for (String currencySign : currencySignArr) {
                Collections.addAll(currencySignList, currencySign.split(","));
            }

            // Rates are looked up by the stored user's country code, and only the first row
            // returned is used.
            ArrayList<Forex> forexArrayList = appDatabase.getForexRates(userDetails.getCountry_Code());

            // Defaults used when no rate is stored or reading it throws: USD with rate 1 and dcr
            // 1.
            String cCode   = "USD";
            String price   = "1";
            String dcr     = "1";

            if (forexArrayList != null && forexArrayList.size() != 0) {
                try {
                    if (forexArrayList.size() > 0) {
                        cCode = forexArrayList.get(0).getCurrencyCode();
                        price = forexArrayList.get(0).getRate();
                        dcr   = forexArrayList.get(0).getDcr();
                        // VND always gets this fixed dcr, whatever value is stored.
                        if (cCode.equalsIgnoreCase("VND")) {
                            dcr = "0.000044";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cCode = "USD";
                    price = "1";
                    dcr   = "1";
                }
            }

            // A code with no entry in the resource list is replaced by the USD defaults before the
            // sign lookup below.
            if (currencyCodeList.indexOf(cCode) < 0) {
                price = "1";
                cCode = "USD";
                dcr   = "1";
            }
            // The sign is taken from the same position the code holds in the flattened code list.
            String cSign = currencySignList.get(currencyCodeList.indexOf(cCode));
            ForexPrice forexPrice = new ForexPrice();
            forexPrice.setCurrencySymbol(cSign);
            forexPrice.setCurrencyCodes(cCode);
            forexPrice.setForexDcr(dcr);
            forexPrice.setForexPrice(price);
            holder.setForexPrice(forexPrice);

            return holder;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(IssueDetailsHolder holder) {
        super.onPostExecute(holder);
        if (holder != null) {
            if (listener != null) listener.onIssueDetailsLoaded(holder);
        } else {
            if (listener != null) listener.onIssueDetailsFailed();
        }
    }

    private IssueDetailsListener listener;
    private Context context;
    private MagazineDao appDatabase;

    /**
     * @param fragment      fragment implementing IssueDetailsListener.
     * @param magId         magazine ID.
     * @param specialNumber maximum number of special issues to show (may be blank).
     */
    public IssueDetailsTask(Fragment fragment, String magId, String specialNumber) {
        // The cast fails when the fragment does not implement IssueDetailsListener. All fields are
        // assigned before executeOnExecutor, so the background step sees them set.
        this.listener = (IssueDetailsListener) fragment;
        this.context  = fragment.getActivity();
        this.appDatabase = new MagazineDao(fragment.getActivity());
        // params[0] is the magazine id, params[1] the fixed "android" and params[2] the
        // special-issue limit.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId, "android", specialNumber);
    }
}
