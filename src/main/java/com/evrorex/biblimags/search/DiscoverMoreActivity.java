/*
 * Shows the pages of one magazine issue that match a search term, and opens the page the user
 * taps. onCreate reads the country, query and issue id from the launching Intent, opens the local
 * MagazineDao and reads the CleverTap id. fetchDiscoverMore then requests matching pages and fills
 * the list from the first hit of the response. A page tap builds a MagLog click record, then
 * checks the local database for that issue off the main thread to choose the screen to open.
 * Fields set in onCreate (dataStore, userDetails, countryCode, searchQuery, cleverTapId) are read
 * again when a page is tapped.
 */
package com.evrorex.biblimags.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.search.adapters.DiscoverMoreAdapter;
import com.evrorex.biblimags.search.model.MagLog;
import com.evrorex.biblimags.search.model.PostMagLog;
import com.evrorex.biblimags.search.model.discoverpages.DiscoverResponse;
import com.evrorex.biblimags.search.model.discoverpages.Hit;
import com.evrorex.biblimags.search.model.discoverpages.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverMoreActivity extends AppCompatActivity implements DiscoverMoreAdapter.OnPageClickListener {

    private RecyclerView discoverRecycler;
    private LinearLayout closeButton;
    private ProgressBar progressBar;
    private String countryCode, searchQuery, cleverTapId;
    private DiscoverMoreAdapter discoverAdapter;
    private GridLayoutManager gridLayoutManager;
    private MagazineDao dataStore;
    private UserDetails userDetails;
    private TextView magazineNameText;
    private int issueId;


    /**
     * If the SDK call throws, the exception is only printed and cleverTapId keeps its previous
     * value, which is null on first use. That value is then passed on as the ctp value.
     */
    private void loadCleverTapId() {
        try {
            CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(this);
            cleverTapId = cleverTap.getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database is opened before the user details are read; onPageClick later needs those
     * details for the user id.
     */
    private void initDataStore() {
        dataStore = new MagazineDao(this);
        if (dataStore != null) {
            dataStore.openWritableDatabase();
            userDetails = dataStore.getUserDetails();
        }
    }

    /**
     * Shows the progress bar, then sends the four query parameters asynchronously. Both callbacks
     * hide the bar again, whatever the outcome.
     */
    private void fetchDiscoverMore(String searchTerm, Integer issueId) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("q", searchTerm);
        params.put("iss", String.valueOf(issueId));
        params.put("ctp", cleverTapId);
        params.put("country", countryCode);

        Call<DiscoverResponse> response = ApiServiceFactory.createMagSearchClientService().getDiscoverMorePages(params);

        Log.v("DiscoverMoreActivity", "DiscoverMore URL" + response.request().url());

        response.request().url();

        response.enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(Call<DiscoverResponse> call, Response<DiscoverResponse> response) {

                Log.v("DiscoverMoreActivity", "DiscoverMore Response Code" + response.code());

                // A null body or an empty hit list leaves the list and title unchanged. Otherwise
                // only the first hit is used: its pages fill the list, and its magazine and issue
                // names form the title, e.g. magazine "Mode" with issue "Issue 12" gives "Mode -
                // Issue 12".
                if (response.body() != null && !response.body().getHits().isEmpty()) {
                    List<Hit> hits = response.body().getHits();
                    List<Page> pages = hits.get(0).getPages();
                    magazineNameText.setText(hits.get(0).getMagDetails().getMagName() + " - " + hits.get(0).getIssue().getIssName());
                    // The adapter keeps the magazine id, issue id and name so that a page tap can
                    // report them back through onPageClick.
                    discoverAdapter = new DiscoverMoreAdapter(pages, hits.get(0).getMagDetails().getMagId(),
                            hits.get(0).getIssue().getIssId(), hits.get(0).getMagDetails().getMagName(),
                            DiscoverMoreActivity.this);
                    discoverRecycler.setAdapter(discoverAdapter);
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DiscoverResponse> call, Throwable t) {
                Log.v("DiscoverMoreActivity", "DiscoverMore Failed" + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        this.requestWindowFeature(1);
        window.setFlags(1024, 1024);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_discover_more);

        discoverRecycler = (RecyclerView) findViewById(R.id.discoverMoreRecyclerView);
        closeButton = (LinearLayout) findViewById(R.id.btn_close_discover_more);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_discover_more);
        magazineNameText = (TextView) findViewById(R.id.discover_magazine_name);
        // A grid with a span count of 1 lays the pages out as a single column.
        gridLayoutManager = new GridLayoutManager(this, 1);
        discoverRecycler.setLayoutManager(gridLayoutManager);
        discoverRecycler.setHasFixedSize(true);
        // The database and the CleverTap id are set up before the fetch below, which reads
        // cleverTapId, and before any page tap.
        initDataStore();
        loadCleverTapId();

        if (getIntent() != null) {
            countryCode = getIntent().getStringExtra("country");
            searchQuery = getIntent().getStringExtra("q");
            // A missing issueid extra falls back to 0, which is sent as "0" in the iss parameter.
            issueId = getIntent().getIntExtra("issueid", 0);

            fetchDiscoverMore(searchQuery, issueId);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds a discover click record for the tapped magazine, then chooses where to open the page.
     * The ad field carries the user id, or "0" when the id is null, empty or already "0".
     */
    @Override
    public void onPageClick(String magazineId, String magazineName, String issueId, String pageNumber) {
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(magazineId);
        magLog.setType("discover");
        magLog.setMn("");

        if(userDetails.getUserID() != null && !userDetails.getUserID().equals("")
                && !userDetails.getUserID().equals("0")) {
            magLog.setAd(userDetails.getUserID());
        } else {
            magLog.setAd("0");
        }

        magLog.setCt(countryCode);
        magLog.setPt("android");
        magLog.setQ(searchQuery);
        magLog.setCtp(cleverTapId);

        PostMagLog postMagLog = new PostMagLog(magLog);

        // The lookup runs on the thread pool. The four arguments arrive in doInBackground in call
        // order: params[0] is the magazine id, params[1] the issue id, params[2] the page number
        // and params[3] the magazine name.
        new AsyncTask<String, Void, Intent>() {

            @Override
            protected Intent doInBackground(String... params) {
                ArrayList<Issues> issues = dataStore.getIssues(params[0], "",
                        params[1]);
                Intent galleryIntent;

                // If the issue is already stored locally, the PDF viewer opens at the page, marked
                // as a bookmark selection. Otherwise IssueActivityNew receives the same ids and
                // page under its own extra keys.
                if (issues != null && issues.size() > 0) {
                    galleryIntent = new Intent(DiscoverMoreActivity.this,
                            PDFActivity.class);
                    galleryIntent.putExtra("magazineName", params[3]);
                    galleryIntent.putExtra("magazineId", params[0]);
                    galleryIntent.putExtra("editionId", params[1]);
                    galleryIntent.putExtra("page", params[2]);
                    galleryIntent.putExtra("user_selected", "bookmark");
                    galleryIntent.setAction(Intent.ACTION_VIEW);
                    galleryIntent
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    galleryIntent = new Intent(DiscoverMoreActivity.this,
                            IssueActivityNew.class);
                    galleryIntent.putExtra("magazine_id", params[0]);
                    galleryIntent.putExtra("issueId", params[1]);
                    galleryIntent.putExtra("pNo", params[2]);
                }

                return galleryIntent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                // The intent arrives after a database query, so the activity may already be
                // closing; no screen is started in that case.
                if (!isFinishing() && intent != null)
                    startActivity(intent);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId,
                issueId, pageNumber, magazineName);
    }
}
