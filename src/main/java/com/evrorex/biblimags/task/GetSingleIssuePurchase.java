/*
 * Runs as a background job that makes sure every locally recorded single-issue purchase has its
 * edition stored in the local issue list. For each purchase from the DAO's purchase group "8", it
 * checks the magazine's stored issues for the purchased edition id. If the edition is missing, it
 * pages backwards through the server's issue list, saving each page to the DAO. Paging stops once
 * a page ends at or before the magazine's first-issue date, or when a page is empty. The Retrofit
 * calls use `execute()`, so they block the JobIntentService worker thread one after another.
 */
package com.evrorex.biblimags.task;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.IssueVersion;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.Purchases;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Job worker: `onHandleWork` is called on a background thread for each enqueued intent, and all
 * work here is synchronous inside it.
 */
public class GetSingleIssuePurchase extends JobIntentService {

    private MagazineDao database;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.v("Readora","Handle intent ");

        // A new DAO is built on each run from the service context, and it is opened below only
        // when the first `openDatabase()` call reports a closed database.
        database = new MagazineDao(GetSingleIssuePurchase.this);

        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        // Purchases are read under the fixed key "8", and a null or empty list ends the job
        // without creating the API client.
        ArrayList<Purchases> single_issues = database.getSubscriptions("8").purchases;

        // Publication time of the last edition on the current page, parsed as a long; it is
        // declared outside the loops, so it carries over between purchases.
        Long last_issue_pub_time;
        if (single_issues != null && single_issues.size() > 0) {
            ApiServices service = ApiServiceFactory.createDevMobileClService();
            for (int i = 0; i < single_issues.size(); i++) {
                String issue_id = single_issues.get(i).getIssueId();
                String magID = single_issues.get(i).getMagId();

                // Magazine info supplies the first-issue date and the CDN version, and a magazine
                // with no stored info is skipped entirely.
                ArrayList<GetMagazineData> magazineData = database.getMagazineInfo(magID);
                ArrayList<Issues> issues = database.getIssues(magID, "0", "");

                if (magazineData.size() > 0) {
                    String date_first_issue = magazineData.get(0).getAnd_first_issue_date();
                    String last_issue_date = "";
                    boolean notAvailabel = true;
                    // A case-insensitive id match against the stored issues marks the edition as
                    // present, and then nothing is fetched for this purchase.
                    if(issues != null && issues.size() > 0) {
                        for(int j = 0; j < issues.size(); j++) {
                            if(issues.get(j).getEditionId().equalsIgnoreCase(issue_id)) {
                                notAvailabel = false;
                                break;
                            }
                        }
                        if(notAvailabel){
                            // When the edition is missing, the publication date of the last stored
                            // issue becomes the paging cursor; with no stored issues the cursor
                            // stays "", so the first request carries no date.
                            last_issue_date = issues.get(issues.size()-1).getEditionPublished();
                        }
                    }
                    // The purchased issue is not stored locally: fetch older issues page by page
                    // until the first issue date is reached.
                    if(notAvailabel) {
                        // Paging needs a usable first-issue date to know where to stop: null,
                        // empty or "0" skips the fetch for this purchase.
                        if (magazineData != null && magazineData.size() > 0 && date_first_issue != null &&
                                !date_first_issue.isEmpty() && !date_first_issue.equalsIgnoreCase("0")) {
                            try {
                                Long date_first_pub = Long.parseLong(date_first_issue);
                                boolean not_found = true;
                                Call<IssueVersion> getIssues;
                                do {
                                    // The cursor picks the request overload, with the date asking
                                    // for issues after that point and without it asking for the
                                    // first page.
                                    if (last_issue_date != null && !last_issue_date.isEmpty()) {
                                        getIssues = service.getIssues(single_issues.get(i).getMagId(), last_issue_date,
                                                magazineData.get(0).getMag_cdn_ver(), "android");
                                    } else {
                                        getIssues = service.getIssues(single_issues.get(i).getMagId(),
                                                magazineData.get(0).getMag_cdn_ver(), "android");
                                    }
                                    IssueVersion issuesResponse = getIssues.execute().body();

                                    ArrayList<Issues> edtIDResult = issuesResponse.getEdt_details();
                                    // Only the dateless first request stores the magazine's issue
                                    // version, so later pages leave it untouched.
                                    if (last_issue_date.isEmpty()) {
                                        database.saveIssueVersion(single_issues.get(i).getMagId(), ((IssueVersion) issuesResponse).getMag_iss_ver());
                                    }
                                    if (edtIDResult != null && edtIDResult.size() > 0) {
                                        database.saveIssues(magID, "0", edtIDResult);
                                        String last_pub_date = edtIDResult.get(edtIDResult.size() - 1).getEditionPublished();
                                        // A null or "0" publication date becomes 0, which ends the
                                        // paging below for any non-negative first-issue date.
                                        if (last_pub_date != null && !last_pub_date.equalsIgnoreCase("0")) {
                                            last_issue_pub_time = Long.parseLong(last_pub_date);
                                        } else {
                                            last_issue_pub_time = 0L;
                                        }
                                        // Loops only while the page still ends after the first
                                        // issue. For example, first issue 1000 and last item 1500
                                        // fetches another page, while a last item of 1000 or 900
                                        // stops.
                                        if (date_first_pub.compareTo(last_issue_pub_time) < 0) {
                                            not_found = true;
                                        } else {
                                            not_found = false;
                                        }
                                        // Moves the cursor to the last item of this page, so the
                                        // next request continues from there.
                                        last_issue_date = edtIDResult.get(edtIDResult.size() - 1).getEditionPublished();
                                        for (int k = 0; k < edtIDResult.size(); k++) {
                                            if (edtIDResult.get(k).getEditionId().equals(issue_id)) {
                                                break;
                                            }
                                        }
                                    } else {
                                        // An empty or missing page means nothing older exists, so
                                        // paging ends.
                                        not_found = false;
                                    }
                                } while (not_found);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
