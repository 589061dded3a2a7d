/*
 * Runs four searches for one keyword in parallel: magazines, articles, the magazines the keyword
 * is found in, and matching pages. Each result fills and reveals its own section. Every callback,
 * success or failure, reports once to onLoaded, and onLoaded counts down a shared pending counter.
 * When the last request finishes, the progress wheel is hidden and, if the hit total is zero, the
 * no-result text is shown. Taps on magazines and pages are logged before the chosen issue opens.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.gson.Gson;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.search.adapters.ArticleHitAdapter;
import com.evrorex.biblimags.search.adapters.DiscoverAdapter;
import com.evrorex.biblimags.search.adapters.MagHitAdapter;
import com.evrorex.biblimags.search.model.MagHit;
import com.evrorex.biblimags.search.model.MagLog;
import com.evrorex.biblimags.search.model.PostMagLog;
import com.evrorex.biblimags.search.model.SearchModel;
import com.evrorex.biblimags.search.model.discoverpages.DiscoverResponse;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.MProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Results for one keyword (extra "key") chosen in SearchActivity: matching magazines, articles, the
 * magazines the keyword is found in (opens FoundinMagazines) and matching issue pages (each opens
 * its issue, "more" opens DiscoverMoreActivity). Extra "search_from" (1 article, 2 magazine,
 * 3 news) puts the articles first unless the search started from magazines.
 */
public class DetailedSearchActivity extends AppCompatActivity implements MagHitAdapter.OnMagClickListener,
        ArticleHitAdapter.OnArticleClickListener, DiscoverAdapter.OnHitClickListener {

    /**
     * Trimmed when present; it stays empty when the extra is missing.
     */
    private String key = "";
    /**
     * Defaults to 2, the magazine case, which keeps the layout's original section order.
     */
    private int searchFrom;
    private UserDetails userDetails;
    /**
     * userId stays "0" unless the stored user has a non-empty id.
     */
    private String storeId = "", countryCode = "", userId = "0", language = "", cleverTapId;
    private MProgress progressWheel;
    private TextView noResultText, foundInText;
    private LinearLayout magazinesSection, articlesSection, pagesSection;
    private RecyclerView magazinesList, articlesList, pagesList;
    /**
     * Passed to FoundinMagazines when the found-in text is tapped. It stays an empty list until
     * loadFoundIn receives results.
     */
    private ArrayList<SearchMagazinesModel.Magazines> foundIn = new ArrayList<>();
    /**
     * pending must equal the number of load calls made in onCreate, which is four. A loader added
     * without raising it would hide the wheel early.
     */
    private int pending = 4, resultCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_search);

        if (getIntent().getStringExtra("key") != null) key = getIntent().getStringExtra("key").trim();
        searchFrom = getIntent().getIntExtra("search_from", 2);

        MagazineDao store = new MagazineDao(this);
        store.openWritableDatabase();
        userDetails = store.getUserDetails();
        if (userDetails != null) {
            storeId = userDetails.getStoreID();
            countryCode = userDetails.getCountry_Code();
            // An empty stored id keeps the "0" default.
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) userId = userDetails.getUserID();
        }
        String selectedLanguage = PreferenceHelper.getInstance(this).getSelectedLanguage();
        // Only the first of the comma-separated selected languages is used, so "hi,en" searches in
        // "hi".
        if (selectedLanguage != null && !selectedLanguage.isEmpty()) language = selectedLanguage.split(",")[0];
        // If the CleverTap id cannot be read, the error is logged and cleverTapId stays null in
        // every request and log.
        try {
            cleverTapId = CleverTapAPI.getDefaultInstance(this).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.detail_search_title)).setText(key);
        findViewById(R.id.closebtn_detail_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressWheel = findViewById(R.id.detail_search_progress);
        noResultText = findViewById(R.id.detail_search_no_result);
        foundInText = findViewById(R.id.detail_search_found_in);
        magazinesSection = findViewById(R.id.detail_search_magazines_section);
        articlesSection = findViewById(R.id.detail_search_articles_section);
        pagesSection = findViewById(R.id.detail_search_pages_section);
        magazinesList = findViewById(R.id.detail_search_magazines);
        articlesList = findViewById(R.id.detail_search_articles);
        pagesList = findViewById(R.id.detail_search_pages);
        magazinesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        articlesList.setLayoutManager(new LinearLayoutManager(this));
        pagesList.setLayoutManager(new LinearLayoutManager(this));

        // For 1 or 3, the articles section is moved to the top of its parent LinearLayout, above
        // the magazines.
        if (searchFrom != 2) {
            LinearLayout sections = (LinearLayout) articlesSection.getParent();
            sections.removeView(articlesSection);
            sections.addView(articlesSection, 0);
        }

        foundInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailedSearchActivity.this, FoundinMagazines.class);
                intent.putExtra("keyword", key);
                intent.putExtra("categorymodel", foundIn);
                startActivity(intent);
            }
        });

        // All four requests start at once. Retrofit delivers their callbacks on the main thread,
        // so the shared counters need no locking.
        loadMagazines();
        loadArticles();
        loadFoundIn();
        loadPages();
    }

    /**
     * Counts finished requests; when the last one is in, the wheel goes and, with nothing found,
     * the no-result text shows.
     */
    private void onLoaded(int found) {
        // For example, hits of 3, 0, 2 and 0 arriving in any order bring pending to 0 with
        // resultCount 5, so the no-result text stays hidden.
        resultCount += found;
        if (--pending == 0) {
            progressWheel.setVisibility(View.GONE);
            if (resultCount == 0) noResultText.setVisibility(View.VISIBLE);
        }
    }

    private void loadMagazines() {
        SearchModel searchModel = new SearchModel();
        // Asks for the first page of up to 50 magazine hits for Android.
        searchModel.setHitsPerPage(50);
        searchModel.setPt("android");
        searchModel.setPage(0);
        searchModel.setQuery(key);
        searchModel.setAge_rating(userDetails != null ? userDetails.getAgeRating() : null);
        searchModel.setCountry(countryCode);
        searchModel.setAd(userId);
        searchModel.setCtp(cleverTapId);
        ApiServiceFactory.createSearchApiService().getAllMagazines(searchModel).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                List<MagHit> hits = new ArrayList<>();
                try {
                    // The body is turned back into JSON and parsed by hand. A missing "hits" array
                    // or field stops the loop, but any hits collected before that point are still
                    // shown. A missing isGold reads as 0.
                    JSONArray array = new JSONObject(new Gson().toJson(response.body())).getJSONArray("hits");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        MagHit hit = new MagHit();
                        hit.setMagName(item.getString("magName"));
                        hit.setImgPath(item.getString("imgPath"));
                        hit.setObjectID(item.getString("objectID"));
                        hit.setIsGold(item.optInt("isGold"));
                        hits.add(hit);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The section is revealed only when there is at least one hit; otherwise it keeps
                // its layout visibility.
                if (hits.size() > 0) {
                    magazinesSection.setVisibility(View.VISIBLE);
                    magazinesList.setAdapter(new MagHitAdapter(hits, DetailedSearchActivity.this));
                }
                onLoaded(hits.size());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A failed request counts as zero hits, so the countdown still completes.
                onLoaded(0);
            }
        });
    }

    private void loadArticles() {
        ApiServiceFactory.createDevService().getArticlesByKey(storeId, language, key).enqueue(new Callback<GetDetailedArticles>() {
            @Override
            public void onResponse(Call<GetDetailedArticles> call, Response<GetDetailedArticles> response) {
                int count = 0;
                // Articles are shown only for a body with a non-empty list; every other case
                // reports 0.
                if (response.body() != null && response.body().getmArticlesList() != null && response.body().getmArticlesList().size() > 0) {
                    count = response.body().getmArticlesList().size();
                    articlesSection.setVisibility(View.VISIBLE);
                    articlesList.setAdapter(new ArticleHitAdapter(response.body().getmArticlesList(), DetailedSearchActivity.this));
                }
                onLoaded(count);
            }

            @Override
            public void onFailure(Call<GetDetailedArticles> call, Throwable t) {
                onLoaded(0);
            }
        });
    }

    private void loadFoundIn() {
        ApiServiceFactory.createDevService().getMagazines(storeId, language, key, "0").enqueue(new Callback<SearchMagazinesModel>() {
            @Override
            public void onResponse(Call<SearchMagazinesModel> call, Response<SearchMagazinesModel> response) {
                if (response.body() != null && response.body().getMagazines() != null && response.body().getMagazines().size() > 0) {
                    // The found-in list is replaced only on a non-empty response. Otherwise it
                    // stays the initial empty list, and the count reported below is 0.
                    foundIn = response.body().getMagazines();
                    foundInText.setText(getString(R.string.found_in_magazines) + " (" + foundIn.size() + ")");
                    foundInText.setVisibility(View.VISIBLE);
                }
                onLoaded(foundIn.size());
            }

            @Override
            public void onFailure(Call<SearchMagazinesModel> call, Throwable t) {
                onLoaded(0);
            }
        });
    }

    private void loadPages() {
        // Page search parameters are the query, the CleverTap id and the country.
        HashMap<String, String> params = new HashMap<>();
        params.put("q", key);
        params.put("ctp", cleverTapId);
        params.put("country", countryCode);
        ApiServiceFactory.createMagSearchClientService().getDiscoverPages(params).enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(Call<DiscoverResponse> call, Response<DiscoverResponse> response) {
                int count = 0;
                if (response.body() != null && response.body().getHits() != null && response.body().getHits().size() > 0) {
                    count = response.body().getHits().size();
                    DiscoverAdapter adapter = new DiscoverAdapter(countryCode, response.body().getHits(), DetailedSearchActivity.this);
                    adapter.setQuery(key);
                    pagesSection.setVisibility(View.VISIBLE);
                    pagesList.setAdapter(adapter);
                }
                onLoaded(count);
            }

            @Override
            public void onFailure(Call<DiscoverResponse> call, Throwable t) {
                onLoaded(0);
            }
        });
    }

    /**
     * Builds one click event carrying the search query, user, country and CleverTap id, and hands
     * it to PostMagLog.
     */
    private void postClickLog(String type, String value, String magazineName) {
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(value);
        magLog.setType(type);
        magLog.setMn(magazineName);
        magLog.setAd(userId);
        magLog.setCt(countryCode);
        magLog.setPt("android");
        magLog.setQ(key);
        magLog.setCtp(cleverTapId);
        new PostMagLog(magLog);
    }

    @Override
    public void onMagazineSelected(String id, String title, boolean isFromMag) {
        // The magazine click is logged before the magazine page opens.
        postClickLog("magazine", id, title);
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", id);
        startActivity(intent);
    }

    @Override
    public void onArticleSelected(ArrayList<GetDetailedArticles.Articles> articles, int position) {
        // The whole article hit list and the tapped index go to the reader. This path sends no
        // click log.
        Intent intent = new Intent(this, MainActivity1.class);
        intent.putExtra("articlemodel", articles);
        intent.putExtra("position", position);
        intent.putExtra("from", "articles");
        startActivity(intent);
    }

    @Override
    public void onHitClicked(String magCode, String magName, String issueCode, String pageNo) {
        // A page hit is logged as "discover" with its magazine, and the issue then opens at that
        // page.
        postClickLog("discover", magCode, magName);
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magCode);
        intent.putExtra("issueId", issueCode);
        intent.putExtra("pNo", pageNo);
        startActivity(intent);
    }
}
