/*
 * Loads a magazine's issues from the issues endpoint into the local DAO on a background thread,
 * then returns every issue the DAO has stored for that magazine. One of the init methods must run
 * before `execute()`, because `doInBackground` uses the DAO they create. The activity path
 * (`fullRefresh`) reloads the whole list and reports the stored list through `ResultListener` in
 * `onPostExecute`. The fragment paths fetch only issues after the date in `params[1]`. They attach
 * prices and the edition ids covered by subscriptions, and push that bundle to `ProgressListener`
 * through a progress update. `params[0]` is always the magazine id.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.IssueVersionNew;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.IssuesNew;
import com.evrorex.biblimags.models.SingleIssuePrice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class IssuesLoadTask extends AsyncTask<String, IssuesLoadTask.ProgressData, ArrayList<Issues>> {

    /**
     * Set only by `initForActivity`, so fragment-started tasks skip the final callback.
     */
    private ResultListener listener;
    private ProgressListener fragmentListener;
    private MagazineDao database;
    /**
     * Only `initForActivity` sets this, so fragment tasks always take the incremental path.
     */
    private boolean fullRefresh = false;
    private boolean specialIssues = false;

    /**
     * Full reload: maps every edition from the response into the local `Issues` model and saves
     * them under flag "0". It returns null on any failure; the caller ignores the return value.
     */
    private ArrayList<Issues> fetchIssues(String magId, String gmtDate) {
        HashMap<String, String> data;
        ArrayList<Issues> issuesList;
        try {
            ApiServices service = ApiServiceFactory.createMagServicesProdService();
            data = new HashMap<>();
            data.put("mid", magId);
            if(specialIssues) {
                data.put("isSpecialIssue", "1");
            }
            Call<IssueVersionNew> getIssues = service.getMagIssues(data);

            IssueVersionNew issuesResponse = getIssues.execute().body();

            // An empty date means a full reload, so stored issues under flag "1" are deleted
            // first; `doInBackground` always passes "".
            if(gmtDate == null || gmtDate.isEmpty()) {
                database.deleteIssues(magId, "1");
            }
            issuesList = new ArrayList<>();
            for(IssuesNew issue: issuesResponse.getEdtDetails()) {
                Issues issues = new Issues();
                issues.setEditionName(issue.getEditionName());
                issues.setEditionImage(issue.getEditionImage());
                issues.setEditionId(issue.getEditionId());
                issues.setEditionDescription(issue.getEditionDescription());
                issues.setEditionPrice(issue.getEditionPrice());
                issues.setEditionPriceIdentifier(issue.getEditionPriceIdentifier());
                issues.setEditionPriceIdentifierNewsstand(issue.getEditionPriceIdentifierNewsstand());
                // Publication time and page count arrive as non-string values and are stored as
                // their `String.valueOf` text, for example 1500 becomes "1500".
                issues.setEditionPublished(String.valueOf(issue.getEditionPublished()));
                issues.setFormat_type(issue.getFormatType());
                issues.setNumber_pages(String.valueOf(issue.getNumberPages()));
                issuesList.add(issues);
            }

            database.saveIssues(magId, "0", issuesList);

            return issuesList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Incremental fetch: asks only for issues after `gmtDate` (sent as `lst_dt`), saves them, and
     * returns them, or null if the request or mapping throws.
     */
    private ArrayList<Issues> fetchIssuesSince(String magId, String gmtDate) {
        HashMap<String, String> data;
        ArrayList<Issues> issuesList = null;
        try {
            ApiServices service = ApiServiceFactory.createMagServicesProdService();
            data = new HashMap<>();
            data.put("mid", magId);
            data.put("lst_dt", gmtDate);
            if(specialIssues) {
                data.put("isSpecialIssue", "1");
            }
            Call<IssueVersionNew> getIssues = service.getMagIssues(data);

            IssueVersionNew issuesResponse = getIssues.execute().body();

            issuesList = new ArrayList<>();
            for(IssuesNew issue: issuesResponse.getEdtDetails()) {
                Issues issues = new Issues();
                issues.setEditionName(issue.getEditionName());
                issues.setEditionImage(issue.getEditionImage());
                issues.setEditionId(issue.getEditionId());
                issues.setEditionDescription(issue.getEditionDescription());
                issues.setEditionPrice(issue.getEditionPrice());
                issues.setEditionPriceIdentifier(issue.getEditionPriceIdentifier());
                issues.setEditionPriceIdentifierNewsstand(issue.getEditionPriceIdentifierNewsstand());
                issues.setEditionPublished(String.valueOf(issue.getEditionPublished()));
                issues.setFormat_type(issue.getFormatType());
                issues.setNumber_pages(String.valueOf(issue.getNumberPages()));
                // Unlike the full reload, this path tags each mapped issue as special when the
                // task was set up for special issues.
                if(specialIssues) {
                    issues.setIsSpecialIssue("1");
                }
                issuesList.add(issues);
            }

            database.saveIssues(magId, "0", issuesList);

            return issuesList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ArrayList<Issues> doInBackground(String... params) {
        // The DAO is opened for writing here because the fetch helpers save into it and the final
        // read follows.
        database.openWritableDatabase();
        if(fullRefresh) {
            fetchIssues(params[0], "");
        } else {
            ArrayList<Issues> issues  = fetchIssuesSince(params[0], params[1]);
            if(issues != null && issues.size() > 0) {
                IssuePriceMapper priceMapper = new IssuePriceMapper();
                // Builds the price list and the subscription-covered edition ids for only the
                // newly fetched issues, so the fragment can update just those rows.
                ArrayList<SingleIssuePrice> priceList = priceMapper.buildPrices(issues);
                SubscriptionIssueFilter subFilter = new SubscriptionIssueFilter();
                ArrayList<String> inSubscriptionEditionIDs = subFilter.getEditionIdsInSubscriptions(database, issues, params[0]);
                ProgressData data = new ProgressData();
                data.setIssues(issues);
                data.setPrices(priceList);
                data.setKeywords(inSubscriptionEditionIDs);
                publishProgress(data);
            } else {
                // Passing an array holding null makes `values[0]` null in `onProgressUpdate`, so
                // the fragment is told that nothing new arrived.
                publishProgress(new ProgressData[]{null});
            }
        }
        // The result is read back from the DAO rather than taken from the fetch, so a failed fetch
        // still yields whatever was stored before.
        return database.getIssues(params[0], "0", "");
    }

    @Override
    protected void onPostExecute(ArrayList<Issues> issues) {
        super.onPostExecute(issues);
        if(listener != null) {
            listener.onIssuesLoaded(issues);
        }
    }

    @Override
    protected void onProgressUpdate(ProgressData... values) {
        super.onProgressUpdate(values);
        if(fragmentListener != null && values != null) {
            fragmentListener.onIssuesUpdated(values[0]);
        }
    }

    /**
     * Casts the context, so the activity must implement `ResultListener` or a ClassCastException
     * is thrown.
     */
    public void initForActivity(Context context, boolean fullRefresh) {
        this.listener = (ResultListener) context;
        this.database = new MagazineDao(context);
        this.fullRefresh = fullRefresh;
    }

    /**
     * The fragment must implement `ProgressListener`, and its activity backs the DAO.
     */
    public void initForFragment(Fragment fragment) {
        this.fragmentListener = (ProgressListener)fragment;
        this.database = new MagazineDao(fragment.getActivity());
    }

    /**
     * Same as `initForFragment`, plus the special-issue flag that adds `isSpecialIssue=1` to
     * requests.
     */
    public void initForSpecialFragment(Fragment fragment, boolean specialIssues) {
        this.specialIssues = specialIssues;
        this.fragmentListener = (ProgressListener)fragment;
        this.database = new MagazineDao(fragment.getActivity());
    }

    public interface ResultListener {
        void onIssuesLoaded(ArrayList<Issues> list);
    }

    public interface ProgressListener {
        void onIssuesUpdated(ProgressData data);
    }

    /**
     * Non-static inner class, so each instance holds a reference to its task. The lists start
     * empty, so the getters return non-null unless a setter was given null; `keywords` carries the
     * edition ids found in subscriptions.
     */
    public class ProgressData {
        private ArrayList<Issues> issues;
        private ArrayList<SingleIssuePrice> prices;
        private ArrayList<String> keywords;

        public ProgressData() {
            this.issues = new ArrayList<>();
            this.prices = new ArrayList<>();
            this.keywords = new ArrayList<>();
        }

        public ArrayList<Issues> getIssues() {
            return issues;
        }

        public ArrayList<SingleIssuePrice> getPrices() {
            return prices;
        }

        public ArrayList<String> getKeywords() {
            return keywords;
        }

        public void setIssues(ArrayList<Issues> issues) {
            this.issues = issues;
        }

        public void setPrices(ArrayList<SingleIssuePrice> prices) {
            this.prices = prices;
        }

        public void setKeywords(ArrayList<String> keywords) {
            this.keywords = keywords;
        }
    }
}
