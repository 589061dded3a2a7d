/*
 * Builds a search screen with two modes, chosen by the query text. When the query is empty, it
 * fills a container with sections of trending magazines, articles and news fetched from the API;
 * the order of the sections depends on the search_from extra. When the user types, it cancels any
 * running lookups and starts a chain of background tasks: server keyword suggestions, server
 * article suggestions, and a local filter of magazine titles. Each task's onPostExecute appends
 * one section and, depending on searchFrom, starts the next task. The latest results sit in shared
 * fields that the list adapters, the click handlers and the search logging all read. Choosing a
 * button or list item, or submitting, opens DetailedSearchActivity with the keyword and
 * searchFrom. countrySupported, taken from a cached or downloaded store list, picks which trending
 * endpoint is called.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.analytics.AnalyticsTracker;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.TrendingKeysMagzModel;
import com.evrorex.biblimags.models.TrendingKeysModel;
import com.evrorex.biblimags.models.TrendingSearchModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BarStyler;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.views.FlowLayout;
import com.evrorex.biblimags.views.MProgress;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own SearchView query listener; initViews registers it, so every keystroke
 * arrives in onQueryTextChange and the Enter key arrives in onQueryTextSubmit.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private ListView trendListView,suggestListView;
    private ScrollView scrollView;
    private TrendingAdapter trendAdapter;
    private SuggestAdapter suggestAdapter;
    private LinearLayout flowContainer;
    private LayoutInflater inflater;
    private UserDetails userDetails;
    private LinearLayout closeButton;
    private ImageView closeImage;
    private AppCompatTextView noResultText;
    private MagazineDao localStore;
    /**
     * Backing data for TrendingAdapter, which reads this field directly rather than the model
     * passed to its constructor.
     */
    private TrendingKeysModel trendingKeys = new TrendingKeysModel();
    /**
     * Holds the result of the most recent keyword or article suggestion task. It is replaced, not
     * merged, each time a task finishes. SuggestAdapter and the suggestion-list click handler read
     * it, and they give it priority over magazineSuggestions.
     */
    private TrendingKeysModel keywordSuggestions = new TrendingKeysModel();
    /**
     * Holds the magazine matches from filterMagazines. SuggestAdapter and the list click handler
     * use it only when keywordSuggestions is empty.
     */
    private TrendingKeysMagzModel magazineSuggestions = new TrendingKeysMagzModel();
    /**
     * Each suggestion task assigns it the same object as keywordSuggestions, so it is an alias
     * rather than an independent copy. The submit logic matches the typed keyword against it to
     * decide suggestQuery.
     */
    private TrendingKeysModel keywordSuggestionsCopy = new TrendingKeysModel();
    /**
     * filterMagazines gives it the same result list as magazineSuggestions. The submit logic
     * compares its entries' getMn() values against the selected keyword.
     */
    private TrendingKeysMagzModel magazineKeySuggestions = new TrendingKeysMagzModel();
    private MProgress progressWheel;
    /**
     * searchFrom is read once in onCreate and decides both the trending order and the suggestion
     * chain. emptySectionCount counts suggestion sections that came back empty for the current
     * query. onQueryTextChange resets it to 0, and when it reaches 3 the no-result view replaces
     * the container.
     */
    private int searchFrom = 0, emptySectionCount;
    private TextView noResultView;
    /**
     * storeId and ageRating come from the stored user details, with fallbacks. query is the last
     * non-empty trimmed text. language is the device locale's language code. langCode is the saved
     * language preference.
     */
    private String storeId = "", langCode = "", ageRating = "",query="",language="";
    /**
     * Set by checkSupportedCountry. It selects the three-argument trending endpoint, and for
     * searchFrom 1 it decides whether the keyword suggestion step runs after the article step.
     */
    private boolean countrySupported=false;
    /**
     * Values sent with every logged search. initViews fills them from the user details, falling
     * back to store "4", user "0" and country "US".
     */
    private String logStoreId;
    private String logUserId;
    private String countryCode;
    /**
     * The keyword and type code of the last logged search. The type code is "0" for a typed
     * submit, and "2", "3" or "4" for magazine, article or news buttons; logSearchEvent reads both
     * fields.
     */
    private String selectedKeyword="";
    private String selectedType="";

    private AnalyticsTracker searchTracker;
    /**
     * Local magazine catalogue, loaded on first use by filterMagazines and reused for later
     * queries. onBackPressed clears it.
     */
    private ArrayList<Magazines> magazineList;
    /**
     * Either "0" or the keyword text; it is passed to logSearch. The submit logic sets "0" when
     * the chosen keyword equals one of the current suggestions.
     */
    private String suggestQuery="0";
    private String flurryKey;

    /**
     * References to the latest suggestion tasks, kept so that onQueryTextChange can cancel them
     * before starting a new chain.
     */
    AsyncTask<String, Void, TrendingKeysModel> keywordTask,articleTask;
    AsyncTask<String,Void,ArrayList> magazineTask;

    /**
     * Used for searchFrom 1. It shows the trending sections in the order articles, news,
     * magazines. countrySupported picks between two endpoints; the second one takes no langCode.
     */
    private void loadTrendingMagazinesLast() {
        if(countrySupported) {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {
                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    List<TrendingSearchModel> ts = null;
                    // A new service is created per task. Any exception leaves ts null, and so does
                    // a response whose body is absent, which Retrofit returns for unsuccessful
                    // HTTP codes.
                    ApiServices tempServices = ApiServiceFactory.createDevService();
                    try {
                        Call<List<TrendingSearchModel>> trendingResponse = tempServices.getTrendingSearchModel(params[0], params[1], params[2]);
                        Response<List<TrendingSearchModel>> response = trendingResponse.execute();
                        ts = response.body();
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                    return ts;
                }

                protected void onPostExecute(List<TrendingSearchModel> type) {
                    super.onPostExecute(type);
                    // A null result adds no sections and only hides the progress wheel. In the
                    // response list, index 0 holds magazines, 1 articles and 2 news.
                    if (type != null) {
                        // Each addTrendingSection call appends to flowContainer, so the order of
                        // these calls is the order shown on screen.
                        addTrendingSection(type.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(type.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        addTrendingSection(type.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        hideProgress();
                    }
                    hideProgress();
                }

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, language, langCode);
        }else{
            // Same handling as above, but it calls the endpoint that takes only storeId and
            // language.
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {
                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    List<TrendingSearchModel> ts = null;
                    ApiServices tempServices = ApiServiceFactory.createDevService();
                    try {
                        Call<List<TrendingSearchModel>> trendingResponse = tempServices.getTrendingSearchNoNewsModel(params[0], params[1]);
                        Response<List<TrendingSearchModel>> response = trendingResponse.execute();
                        ts = response.body();
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                    return ts;
                }

                protected void onPostExecute(List<TrendingSearchModel> type) {
                    super.onPostExecute(type);
                    if (type != null) {
                        addTrendingSection(type.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(type.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        addTrendingSection(type.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        hideProgress();
                    }
                    hideProgress();
                }

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, language);
        }
    }

    /**
     * Runs a background search of the local catalogue. params[0] is the query and params[1] is the
     * age rating used when the catalogue is first loaded from MagazineDao.
     */
    private void filterMagazines(String[] strings) {
        magazineTask = new AsyncTask<String, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(String... params) {
                ArrayList<Magazines> magsArrayList=new ArrayList<>();
                try {

                    // The catalogue is loaded from the database only when the cached list is
                    // missing or empty, so after the first query the filter runs purely in memory.
                    if (magazineList == null) {
                        magazineList = new ArrayList<>();
                    }

                    if (magazineList.size() == 0) {
                        magazineList = localStore.getMagazines(params[1]);
                    }

                    String msg = params[0].toString();

                    // A magazine matches when its normalized name contains the normalized query.
                    // For example, the name "Cars & Co." becomes "cars  co" and the query "Cars&"
                    // becomes "cars", so it matches. Duplicates, as judged by Magazines.equals,
                    // are skipped.
                    for (Magazines magazine : magazineList) {
                        String orgName = magazine.getMg();
                        if (normalize(orgName).contains(normalize(msg))) {
                            if (!magsArrayList.contains(magazine))
                                magsArrayList.add(magazine);
                        }
                    }

                } catch (Exception e) {
                    // An exception part-way through the loop still returns the matches collected
                    // so far.
                    e.printStackTrace();
                }

                return magsArrayList;
            }

            // Removes the listed punctuation characters and lowercases the rest. Letters, digits
            // and spaces stay, so "Mag-Zine!" becomes "magzine" while "my mag" keeps its space.
            String normalize(String value) {
                return value.replace("'", "").replace("!", "").replace("~", "")
                        .replace("`", "").replace("@", "").replace("&", "").
                                replace("#", "").replace("$", "").replace("%", "")
                        .replace("^", "").replace("^", "").replace("*", "").
                                replace("-", "").replace("+", "")
                        .replace(",", "").replace("(", "").replace(")", "").
                                replace(";", "").replace(":", "")
                        .replace("=", "").replace("{", "").replace("}", "").
                                replace("[", "").replace("]", "").replace(".", "")
                        .replace("<", "").replace(">", "").replace("?", "").
                                replace("\\", "").replace("/", "")
                        .replace("\"", "").toLowerCase();
            }

            @Override
            protected void onPostExecute(ArrayList arrayList) {
                super.onPostExecute(arrayList);
                noResultText.setVisibility(View.GONE);
                // The old list is emptied before the new one is set. Both magazine fields then
                // receive the same result list.
                magazineSuggestions.getSuggestions().clear();
                magazineSuggestions.setSuggestions(arrayList);
                magazineKeySuggestions.setSuggestions(arrayList);

                // An empty result adds no section but counts toward emptySectionCount in
                // addMagazineSection.
                addMagazineSection(magazineSuggestions, getResources().getString(R.string.magazine));

                // When magazines are searched first (searchFrom 2), this continues the chain with
                // article suggestions for the current query.
                if(searchFrom==2){
                    fetchArticleSuggestions(new String[]{storeId,""+query});
                }

                hideProgress();
            }


            @Override
            protected void onPreExecute() {
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strings);

    }


    /**
     * Used for searchFrom 2. It shows the trending sections in the order magazines, articles,
     * news.
     */
    private void loadTrendingMagazinesFirst() {
        if(countrySupported) {
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {
                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    List<TrendingSearchModel> ts = null;
                    ApiServices tempServices = ApiServiceFactory.createDevService();
                    try {
                        Call<List<TrendingSearchModel>> trendingResponse = tempServices.getTrendingSearchModel(params[0], params[1], params[2]);
                        Response<List<TrendingSearchModel>> response = trendingResponse.execute();
                        ts = response.body();
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                    return ts;
                }

                protected void onPostExecute(List<TrendingSearchModel> type) {
                    super.onPostExecute(type);
                    if (type != null) {
                        // Magazine entries are IDs; addTrendingSection looks up the displayed name
                        // in the local database.
                        addTrendingSection(type.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        addTrendingSection(type.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(type.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                        hideProgress();
                    }
                    hideProgress();
                }

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, language, langCode);
        }else{
            new AsyncTask<String, Void, List<TrendingSearchModel>>() {
                @Override
                protected List<TrendingSearchModel> doInBackground(String... params) {
                    List<TrendingSearchModel> ts = null;
                    ApiServices tempServices = ApiServiceFactory.createDevService();
                    try {
                        Call<List<TrendingSearchModel>> trendingResponse = tempServices.getTrendingSearchNoNewsModel(params[0], params[1]);
                        Response<List<TrendingSearchModel>> response = trendingResponse.execute();
                        ts = response.body();
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                    return ts;
                }

                protected void onPostExecute(List<TrendingSearchModel> type) {
                    super.onPostExecute(type);
                    if (type != null) {
                        addTrendingSection(type.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                        addTrendingSection(type.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                        addTrendingSection(type.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "Article");
                        hideProgress();
                    }
                    hideProgress();
                }

                @Override
                protected void onPreExecute() {
                    showProgress();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, language);
        }
    }

    /**
     * Fetches server keyword suggestions in the background. params[0] is storeId and params[1] is
     * the query.
     */
    private void fetchKeywordSuggestions(String[] strings) {
        keywordTask = new AsyncTask<String, Void, TrendingKeysModel>() {
            @Override
            protected TrendingKeysModel doInBackground(String... params) {
                TrendingKeysModel trendingKeysModel = new TrendingKeysModel();
                ApiServices tempServices = ApiServiceFactory.createDevService();
                try {
                    // A failed call, or one that completes without a body, leaves the fresh empty
                    // model in place, so onPostExecute sees an empty list.
                    // addKeywordSection accepts a null model for suggestions and counts it as
                    // empty.
                    TrendingKeysModel body = tempServices.getsuggest(params[0], params[1]).execute().body();
                    if (body != null)
                        trendingKeysModel = body;
                } catch (Exception e) {

                }
                return trendingKeysModel;
            }

            @Override
            protected void onPostExecute(TrendingKeysModel trendingKeysModel) {
                super.onPostExecute(trendingKeysModel);
                noResultText.setVisibility(View.GONE);
                keywordSuggestions.getSuggestions().clear();
                // The previous suggestion list is cleared first, and then both fields are pointed
                // at the new model. The "copy" shares that same object, so a later clear() on
                // either one empties both. A missing body leaves both fields on an empty model.
                keywordSuggestions = trendingKeysModel;
                keywordSuggestionsCopy = trendingKeysModel;

                // The section is titled with the news string and uses category "News", so tapping
                // one of its buttons logs type "4".
                addKeywordSection(keywordSuggestions, getResources().getString(R.string.news), "Suggestion", "News");

                // chain the next suggestion source for the current search type
                if (searchFrom == 1) {
                    filterMagazines(new String[]{"" + query, ageRating});
                }else if(searchFrom==3){
                    fetchArticleSuggestions(new String[]{storeId, "" + query});
                }

                // Runs after the next chained task (if any) has already called showProgress from
                // its onPreExecute.
                hideProgress();

            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strings);

    }

    /**
     * Used for searchFrom 3. It shows the trending sections in the order news, articles,
     * magazines.
     */
    private void loadTrendingNewsFirst() {
        if(countrySupported){
        new AsyncTask<String, Void, List<TrendingSearchModel>>() {
            @Override
            protected List<TrendingSearchModel> doInBackground(String... params) {
                List<TrendingSearchModel> ts = null;
                ApiServices tempServices = ApiServiceFactory.createDevService();
                try {
                    Call<List<TrendingSearchModel>> trendingResponse = tempServices.getTrendingSearchModel(params[0], params[1], params[2]);
                    Response<List<TrendingSearchModel>> response = trendingResponse.execute();
                    ts = response.body();
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
                return ts;
            }

            protected void onPostExecute(List<TrendingSearchModel> type) {
                super.onPostExecute(type);
                if (type != null) {
                    // News comes from index 2, articles from index 1 and magazines from index 0;
                    // the order of calls sets the on-screen order.
                    addTrendingSection(type.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "News");
                    addTrendingSection(type.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                    addTrendingSection(type.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                    hideProgress();
                }
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, language,langCode);
    }else{
        new AsyncTask<String, Void, List<TrendingSearchModel>>() {
            @Override
            protected List<TrendingSearchModel> doInBackground(String... params) {
                List<TrendingSearchModel> ts = null;
                ApiServices tempServices = ApiServiceFactory.createDevService();
                try {
                    Call<List<TrendingSearchModel>> trendingResponse = tempServices.getTrendingSearchNoNewsModel(params[0], params[1]);
                    Response<List<TrendingSearchModel>> response = trendingResponse.execute();
                    ts = response.body();
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
                return ts;
            }

            protected void onPostExecute(List<TrendingSearchModel> type) {
                super.onPostExecute(type);
                if (type != null) {
                    addTrendingSection(type.get(2).getTrending_News(), getResources().getString(R.string.news), "Trending", "Article");
                    addTrendingSection(type.get(1).getTrending_articles(), getResources().getString(R.string.articles), "Trending", "Article");
                    addTrendingSection(type.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine), "Trending", "Magazines");
                    hideProgress();
                }
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, language);

    }
    }

    /**
     * Starts the suggestion chain for searchFrom; each step's onPostExecute starts the next.
     * Article (1): articles, then keywords when countrySupported, then magazines. Magazine (2):
     * magazines, articles, keywords. News (3): keywords, articles, magazines. Any other value
     * starts nothing.
     */
    private synchronized void searchByType(String msg) {
        switch (searchFrom) {
            case 1:
                fetchArticleSuggestions(new String[]{storeId, "" + msg});
                break;

            case 2:
                filterMagazines(new String[]{"" + msg, ageRating});
                break;

            case 3:
                fetchKeywordSuggestions(new String[]{storeId, "" + msg});
                break;
        }
    }

    /**
     * Clears existing sections first so the trending sections don't stack on top of earlier ones.
     * Values other than 1 to 3 leave the container empty.
     */
    private void loadForType(int searchFrom) {
        flowContainer.removeAllViews();

        switch (searchFrom) {
            case 1:
                loadTrendingMagazinesLast();
                break;
            case 2:
                loadTrendingMagazinesFirst();
                break;
            case 3:
                loadTrendingNewsFirst();
                break;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view, here the SearchView.
     */
    private void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Handles every change of the query text and always returns true, so SearchView does nothing
     * further on its own.
     */
    @Override
    public boolean onQueryTextChange(String searchKey) {
        // Trimming makes a whitespace-only query take the empty branch and show the trending
        // sections again.
        String key=(searchKey).trim().toString();
        if(TextUtils.isEmpty(key)) {
            // Clearing all four suggestion lists makes SuggestAdapter count zero and resets the
            // matching state used by the submit logic.
            suggestListView.clearTextFilter();
            keywordSuggestions.getSuggestions().clear();
            magazineSuggestions.getSuggestions().clear();
            keywordSuggestionsCopy.getSuggestions().clear();
            magazineKeySuggestions.getSuggestions().clear();

            loadForType(searchFrom);
            flowContainer.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // Resets the logged suggestion marker when the query box is cleared.
            suggestQuery="0";
        } else {
            // Removes the previous query's sections before new results append theirs.
            flowContainer.removeAllViews();

            keywordSuggestionsCopy.getSuggestions().clear();
            magazineKeySuggestions.getSuggestions().clear();

            // Cancelled AsyncTasks skip onPostExecute, so results that were still in flight for
            // the old text can't append stale sections or start the rest of their chain.
            if(articleTask != null)
                articleTask.cancel(true);

            if(keywordTask != null)
                keywordTask.cancel(true);

            if(magazineTask != null)
                magazineTask.cancel(true);

            // Reset so the no-result threshold of 3 applies only to sections produced for this
            // query.
            emptySectionCount=0;

            flowContainer.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // Stored before the search starts because the chained tasks read query, not their own
            // parameters, when they start the next step.
            query=key.toString();
            if(keywordSuggestionsCopy.getSuggestions().size()>0){
                for (int i=0;i<keywordSuggestionsCopy.getSuggestions().size();i++){
                    if(selectedKeyword.equalsIgnoreCase(keywordSuggestionsCopy.getSuggestions().get(i))){
                        suggestQuery="0";
                        break;
                    }
                    suggestQuery=query;
                }
            }
            if(!suggestQuery.equals("0")){
                if (magazineKeySuggestions.getSuggestions().size()>0){
                    for (int i=0;i<magazineKeySuggestions.getSuggestions().size();i++){
                        if(selectedKeyword.equalsIgnoreCase(magazineKeySuggestions.getSuggestions().get(i).getMn())){
                            suggestQuery="0";
                            break;
                        }
                        suggestQuery=query;
                    }
                }
            }

            String mQuery=""+query;

            // Empties the lists that SuggestAdapter and the list click handler read, until the new
            // results arrive.
            keywordSuggestions.getSuggestions().clear();
            magazineSuggestions.getSuggestions().clear();

            // Offline, no task runs and only the no-internet message is shown. The query is
            // lowercased with the English locale so that the case mapping does not depend on the
            // device language.
            if (AppUtils.isNetworkConnected(this))
                searchByType(query.toLowerCase(Locale.ENGLISH));
            else{
                noResultText.setVisibility(View.VISIBLE);
                noResultText.setText(getResources().getString(R.string.no_internet));
            }
        }
        return true;
    }



    /**
     * Handles the Enter key. Empty or null text returns false, which leaves the event to
     * SearchView; otherwise it logs the search and opens the detail screen.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        if((query != null) && (!query.isEmpty())){

            selectedKeyword=(query).trim();

            // Sets suggestQuery to "0" if the keyword equals any keyword suggestion, ignoring
            // case, and to the keyword otherwise. With ["cars","boats"] and the keyword "Boats",
            // the first pass sets "Boats" and the second sets "0". With an empty list, the earlier
            // value is kept.
            if(keywordSuggestionsCopy.getSuggestions().size()>0){
                for (int i=0;i<keywordSuggestionsCopy.getSuggestions().size();i++){
                    if(selectedKeyword.equalsIgnoreCase(keywordSuggestionsCopy.getSuggestions().get(i))){
                        suggestQuery="0";
                        break;
                    }
                    suggestQuery=selectedKeyword;
                }
            }
            // The magazine check runs only when no keyword suggestion matched. It applies the same
            // rule to the magazines' getMn() values.
            if(!suggestQuery.equals("0")){
                if (magazineKeySuggestions.getSuggestions().size()>0){
                    for (int i=0;i<magazineKeySuggestions.getSuggestions().size();i++){
                        if(selectedKeyword.equalsIgnoreCase(magazineKeySuggestions.getSuggestions().get(i).getMn())){
                            suggestQuery="0";
                            break;
                        }
                        suggestQuery=selectedKeyword;
                    }
                }
            }
            // Type "0" marks a typed submit, as opposed to the category codes set by the section
            // buttons.
            this.selectedType="0";
            logSearchEvent();

            // The detail screen receives the trimmed keyword and the same searchFrom, so it
            // searches the same content type.
            Intent detailIntent=new Intent(SearchActivity.this,DetailedSearchActivity.class);
            detailIntent.putExtra("key",selectedKeyword);
            detailIntent.putExtra("search_from",searchFrom);
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(detailIntent);
            return true;
        }
        return false;
    }

    /**
     * Drops the cached catalogue so that the next search screen reloads it from the database.
     * Result code 111 is set only when the "login" preference equals 1.
     */
    @Override
    public void onBackPressed() {
        if (magazineList != null) magazineList.clear();
        if (PreferenceHelper.getInstance(SearchActivity.this).getInt("login") == 1) {
            Intent returnIntent = new Intent();
            setResult(111, returnIntent);
        }
        finish();
        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, so fullscreen and the
        // hidden keyboard apply when the layout is first shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);

        flurryKey = SessionUtils.getFlurryKey();

        // When the screen_type resource is "1", the screen is locked to portrait; initViews uses
        // the same flag to choose a smaller text size.
        if(getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Styles the system bar in black at alpha 50 through the BarStyler singleton.
        BarStyler obj = BarStyler.getInstance();
        obj.setAlpha(50);
        obj.setColor(Color.BLACK);
        obj.apply(SearchActivity.this);

        // initViews must run first: it sets storeId, and checkSupportedCountry and the trending
        // loaders use it.
        initViews();

        // With a cached store list, countrySupported is decided here, before loading. Without one,
        // the check runs in the background while loadForType starts at once, so the first trending
        // request still sees false.
        checkSupportedCountry(storeId);

        final Intent intent = getIntent();
        searchFrom = intent.getIntExtra("search_from", 2); // 1-Article, 2-Magazine, 3-News
        language= getResources().getConfiguration().locale.getLanguage();
        // Without a network connection, nothing is loaded and only the no-internet text is shown.
        // The keyboard stays hidden because of the soft-input mode set above.
        if (AppUtils.isNetworkConnected(this)) {
            loadForType(searchFrom);
        } else {
            hideProgress();
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText(getResources().getString(R.string.no_internet));
        }

        setupListeners();
    }

    /**
     * Wires the two lists, the close button and the scroll view; it is called at the end of
     * onCreate, after initViews has found every view.
     */
    private void setupListeners(){

        trendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked trending entry's text becomes the detail search key.
                String selectedKeyword = "" + trendListView.getAdapter().getItem(position).toString();

                DebugLog.logVerbose("Search Act", "@@@@ by keyword =" + selectedKeyword);

                Intent detailIntent = new Intent(SearchActivity.this, DetailedSearchActivity.class);
                detailIntent.putExtra("key", selectedKeyword);
                detailIntent.putExtra("search_from", searchFrom);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailIntent);

            }
        });

        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedKeyword="";
                // Keyword suggestions take priority, mirroring SuggestAdapter. position indexes
                // into whichever list is non-empty, and if both are empty the key sent is "".
                if(keywordSuggestions!=null && keywordSuggestions.getSuggestions().size()>0){
                    selectedKeyword=""+keywordSuggestions.getSuggestions().get(position).toString();
                }else {
                    if(magazineSuggestions!=null && magazineSuggestions.getSuggestions().size()>0){
                        selectedKeyword=magazineSuggestions.getSuggestions().get(position).getMg();
                    }
                }

                Intent detailIntent=new Intent(SearchActivity.this,DetailedSearchActivity.class);
                detailIntent.putExtra("key",selectedKeyword);
                detailIntent.putExtra("search_from",searchFrom);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailIntent);
            }
        });



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Hides the keyboard on any touch of the results area. Returning false lets the scroll
        // view still handle the touch and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(searchView);
                return false;
            }
        });

    }

    /**
     * Sends one analytics record for the current selectedKeyword, selectedType and suggestQuery,
     * together with the store, user and country fields filled in initViews.
     */
    private void logSearchEvent() {
        Date date = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        int day = calender.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH starts at 0, so March (2) is logged as "3". Day, month and year are sent
        // as separate strings.
        int month = calender.get(Calendar.MONTH)+1;
        int year = calender.get(Calendar.YEAR);

        // The timestamp is in whole seconds: 1234567 ms becomes "1234". The platform is always
        // "Android" and the last argument is always "0".
        searchTracker.logSearch(selectedKeyword,selectedType,suggestQuery,logStoreId,logUserId,countryCode,"Android",""+(System.currentTimeMillis()/1000)+"",""+day,""+month,""+year,"0");
    }

    /**
     * Fades the wheel in over the short system animation time. Visibility changes only when the
     * fade ends.
     */
    private void showProgress(){
        progressWheel.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Fades the wheel out over the long system animation time and sets it to GONE only after the
     * fade ends.
     */
    private void hideProgress(){
        progressWheel.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Opens the database, reads the user settings and finds every view. Later code depends on it
     * having set storeId, ageRating, langCode, localStore and the adapters.
     */
    private void initViews() {
        localStore = new MagazineDao(this);

        // If openDatabase returns a handle that isn't open, a writable database is opened instead.
        if (!localStore.openDatabase().isOpen())
            localStore.openWritableDatabase();

        userDetails = localStore.getUserDetails();
        // Without stored user details, the API store defaults to "1" and the age rating to "8";
        // countryCode is filled below.
        if (userDetails != null) {
            storeId = userDetails.getStoreID();
            countryCode = userDetails.getCountry_Code();
            ageRating = userDetails.getAgeRating();
        } else {
            storeId = "1";
            ageRating = "8";
        }
        // The saved language choice, defaulting to "en"; only the three-argument trending endpoint
        // uses it.
        langCode= PreferenceHelper.getInstance(this).getString("lang_selected","en");

        Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        searchTracker=new AnalyticsTracker(this);

        // Empty and null IDs are treated alike and fall back to "4". A user ID of "0" also counts
        // as missing.
        if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            logStoreId = userDetails.getStoreID();
        } else {
            logStoreId = "4";
        }

        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            logUserId = userDetails.getUserID();
        } else {
            logUserId = "0";
        }

        if (userDetails != null && userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        } else {

            countryCode = "US";
        }

        final AppCompatTextView title = (AppCompatTextView) findViewById(R.id.titleHeader);


        noResultText=(AppCompatTextView) findViewById(R.id.noResultFound);

        progressWheel = (MProgress) findViewById(R.id.progress_wheel);

        searchView = (SearchView) findViewById(R.id.search_view);
        // Shows the text field expanded, sends query events to this activity and hides the submit
        // arrow, so submitting happens only from the keyboard.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));

        scrollView= (ScrollView) findViewById(R.id.mScrollViewSearch);
        inflater = LayoutInflater.from(this);
        flowContainer = (LinearLayout) findViewById(R.id.mSearchLinear);
        noResultView=(TextView) findViewById(R.id.mSearchLinearNoResultFound);
        closeButton= (LinearLayout) findViewById(R.id.closebtn_search);
        closeImage= (ImageView) findViewById(R.id.ImgSearchClose);
        closeImage.setImageResource(R.drawable.cls);

        closeImage.setColorFilter(Color.WHITE);


        // Reaches SearchView's inner widgets through the appcompat IDs to recolour the text, hint,
        // close icon and search icons.
        EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.parseColor("#888888"));
        searchEditText.setHintTextColor(Color.parseColor("#888888"));
        searchEditText.setCursorVisible(true);

        // the cursor drawable is only reachable through reflection
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEditText, R.drawable.grey_cursor);
        }catch (Exception e){
        }

        // Any screen_type other than "1" gets 14sp text; "1" gets 13sp.
        if(!getResources().getString(R.string.screen_type).equals("1")){
            searchEditText.setTextSize(14);
        } else
            searchEditText.setTextSize(13);

        ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_grey);

        ImageView searchMagIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        searchMagIcon.setColorFilter(Color.GRAY);

        ImageView searchGoButton = (ImageView)searchView.findViewById(R.id.search_go_btn);
        searchGoButton.setColorFilter(Color.GRAY);

        trendListView = (ListView)findViewById(R.id.trendListView);
        suggestListView = (ListView)findViewById(R.id.suggestListView);


        // Both lists draw with software layers.
        trendListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        suggestListView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        // Both adapters read the activity fields directly; filling or replacing those fields
        // changes what the lists show the next time they are drawn.
        trendAdapter = new TrendingAdapter(this, trendingKeys);
        trendListView.setTextFilterEnabled(true);
        trendListView.setAdapter(trendAdapter);


        suggestAdapter = new SuggestAdapter(this);
        suggestListView.setTextFilterEnabled(true);
        suggestListView.setAdapter(suggestAdapter);

    }

    /**
     * Shows trendingKeys.getTrending() as plain text rows; clicks are handled by trendListView's
     * listener in setupListeners.
     */
    public class TrendingAdapter extends BaseAdapter {
        public Context context;

        public TrendingAdapter(Context context, TrendingKeysModel trending_keys) {
            this.context = context;
        }

        /**
         * Returns 0 when the model is null; otherwise the size of its trending list.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (trendingKeys != null) {
                if (trendingKeys.getTrending().size() > 0) {
                    count = trendingKeys.getTrending().size();
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return trendingKeys.getTrending().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is no recycled view; the ViewHolder in the tag saves the
         * findViewById call on reuse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.search_content, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (AppCompatTextView) convertView.findViewById(R.id.txtSearch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(trendingKeys.getTrending().get(position).toString());
            return convertView;
        }

        public class ViewHolder {

            AppCompatTextView textView;
        }
    }

    /**
     * Shows keyword suggestions when there are any, and magazine names otherwise. The
     * suggestion-list click handler uses the same priority.
     */
    public class SuggestAdapter extends BaseAdapter {
        public Context context;

        public SuggestAdapter(Context context) {
            this.context = context;
        }

        /**
         * The count comes from keywordSuggestions when it is non-empty; otherwise from
         * magazineSuggestions; otherwise it is 0.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (keywordSuggestions != null && keywordSuggestions.getSuggestions().size() > 0) {
                count = keywordSuggestions.getSuggestions().size();
            } else {
                if (magazineSuggestions != null) {
                    if (magazineSuggestions.getSuggestions().size() > 0) {
                        count = magazineSuggestions.getSuggestions().size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (keywordSuggestions != null && keywordSuggestions.getSuggestions().size() > 0) {
                return keywordSuggestions.getSuggestions().get(position);
            } else {
                if (magazineSuggestions != null) {
                    if (magazineSuggestions.getSuggestions().size() > 0) {
                        return magazineSuggestions.getSuggestions().size();
                    }
                }
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.search_content, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (AppCompatTextView) convertView.findViewById(R.id.txtSearch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Same priority as getCount. Magazine rows show getMg(), the same value the click
            // handler sends.
            if (keywordSuggestions.getSuggestions().size() > 0) {
                viewHolder.textView.setText(keywordSuggestions.getSuggestions().get(position).toString());
            } else {
                if (magazineSuggestions.getSuggestions().size() > 0) {
                    viewHolder.textView.setText(magazineSuggestions.getSuggestions().get(position).getMg());
                }
            }
            return convertView;
        }

        public class ViewHolder {

            AppCompatTextView textView;
        }
    }

    /**
     * Appends one titled section of up to ten keyword buttons to flowContainer. type "Trending"
     * reads getTrending(); any other type reads getSuggestions(). category sets the logged type
     * code.
     */
    private void addKeywordSection(TrendingKeysModel t, String titleText, String type, final String category) {

        final View containerLayout = inflater.inflate(R.layout.search_flow_layout, null);
        TextView title = (TextView) containerLayout.findViewById(R.id.titleName1);

        title.setText(titleText);


        FlowLayout flowLayout = (FlowLayout) containerLayout.findViewById(R.id.searchFlowLayout);
        // An empty trending list returns before the section is added, and it doesn't count toward
        // emptySectionCount.
        if (type.equalsIgnoreCase("Trending")) {
            if (t.getTrending().size() == 0) {
                flowLayout.setVisibility(View.GONE);
                return;
            } else {
                flowLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < t.getTrending().size(); i++) {
                final Button btn = new Button(this);

                btn.setBackgroundResource(R.drawable.search_border);
                // For the "Magazines" category, trending entries are magazine IDs, shown as names
                // looked up in the local database.
                if (!category.equalsIgnoreCase("Magazines")) {
                    btn.setText(t.getTrending().get(i));
                } else {
                    btn.setText(localStore.getMagazineName(t.getTrending().get(i)));
                }
                btn.setMaxLines(1);
                btn.setTextSize(14);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button text is both the logged keyword and the detail search key. An
                        // empty category, as used for article suggestions, matches none of the
                        // branches, so selectedType keeps its previous value.
                        selectedKeyword=btn.getText().toString();

                        if(category.equalsIgnoreCase("Magazines")){
                            selectedType="2";
                        }else if(category.equalsIgnoreCase("Article")){
                            selectedType="3";
                        }else if(category.equalsIgnoreCase("News")){
                            selectedType="4";
                        }

                        logSearchEvent();

                        Intent detailIntent=new Intent(SearchActivity.this,DetailedSearchActivity.class);
                        detailIntent.putExtra("key",""+btn.getText());
                        detailIntent.putExtra("search_from",searchFrom);
                        startActivity(detailIntent);
                    }
                });
                // Horizontal padding and height are given in dp and converted with
                // AppUtils.dpToPixels. The vertical padding of 5 and the margins of 12 are raw
                // pixels.
                int left_right = (int) AppUtils.dpToPixels(10,SearchActivity.this);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(left_right, 5, left_right, 5);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        (int) AppUtils.dpToPixels(30,SearchActivity.this));
                layoutParams.rightMargin = 12;
                layoutParams.bottomMargin = 12;
                layoutParams.topMargin = 12;
                layoutParams.leftMargin = 12;
                btn.setLayoutParams(layoutParams);
                flowLayout.addView(btn);
                // Stops after index 9, so a list of 14 entries yields 10 buttons.
                if (i == 9) {
                    break;
                }
            }
        } else {
            // A null model, a null list or an empty list counts as an empty section. The third
            // empty section of a query hides the container and shows the no-result view.
            if (t == null || t.getSuggestions() == null || t.getSuggestions().size() == 0) {
                flowLayout.setVisibility(View.GONE);
                emptySectionCount++;
                if (emptySectionCount == 3) {
                    flowContainer.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                }
                // Empty sections return before addView, so they are never added to the container.
                return;
            } else {
                flowLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < t.getSuggestions().size(); i++) {
                final Button btn = new Button(this);

                btn.setBackgroundResource(R.drawable.search_border);

                btn.setText(t.getSuggestions().get(i));

                btn.setMaxLines(1);
                btn.setTextSize(14);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKeyword=btn.getText().toString();
                        if(category.equalsIgnoreCase("Magazines")){
                            selectedType="2";
                        }else if(category.equalsIgnoreCase("Article")){
                            selectedType="3";
                        }else if(category.equalsIgnoreCase("News")){
                            selectedType="4";
                        }
                        logSearchEvent();

                        Intent detailIntent=new Intent(SearchActivity.this,DetailedSearchActivity.class);
                        detailIntent.putExtra("key",""+btn.getText());
                        detailIntent.putExtra("search_from",searchFrom);
                        startActivity(detailIntent);

                        // report the keyword to Flurry
                        FlurryAgent.onStartSession(SearchActivity.this);

                        new EventTracker(SearchActivity.this).trackSearchKeyword("" + btn.getText());

                        FlurryAgent.onEndSession(SearchActivity.this);
                    }
                });
                int left_right = (int) AppUtils.dpToPixels(10,SearchActivity.this);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(left_right, 5, left_right, 5);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        (int) AppUtils.dpToPixels(30,SearchActivity.this));
                layoutParams.rightMargin = 12;
                layoutParams.bottomMargin = 12;
                layoutParams.topMargin = 12;
                layoutParams.leftMargin = 12;
                btn.setLayoutParams(layoutParams);
                flowLayout.addView(btn);
                if (i == 9) {
                    break;
                }
            }
        }
        // Only non-empty sections reach this point, and each one is appended below the ones added
        // before it.
        flowContainer.addView(containerLayout);
    }

    /**
     * Appends a section of up to ten magazine-name buttons. Tapping one only logs the search with
     * type "2"; it doesn't open another screen.
     */
    private void addMagazineSection(TrendingKeysMagzModel t,String titleText){

        final View containerLayout = inflater.inflate(R.layout.search_flow_layout, null);
        TextView title = (TextView) containerLayout.findViewById(R.id.titleName1);

        title.setText(titleText);

        FlowLayout flowLayout = (FlowLayout) containerLayout.findViewById(R.id.searchFlowLayout);

            // An empty result counts toward the three-empty-sections rule exactly as in
            // addKeywordSection.
            if (t.getSuggestions().size() == 0) {
                flowLayout.setVisibility(View.GONE);
                emptySectionCount++;
                if (emptySectionCount == 3) {
                    flowContainer.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                flowLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < t.getSuggestions().size(); i++) {
                final Button btn = new Button(this);

                btn.setBackgroundResource(R.drawable.search_border);

                // The label comes from a database lookup by the entry's getMid(), not from the
                // name stored in the entry.
                btn.setText(localStore.getMagazineName(t.getSuggestions().get(i).getMid()));

                btn.setMaxLines(1);
                btn.setTextSize(14);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedKeyword=btn.getText().toString();
                        selectedType="2";
                        logSearchEvent();
                    }
                });
                int left_right = (int) AppUtils.dpToPixels(10,SearchActivity.this);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(left_right, 5, left_right, 5);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        (int) AppUtils.dpToPixels(30,SearchActivity.this));
                layoutParams.rightMargin = 12;
                layoutParams.bottomMargin = 12;
                layoutParams.topMargin = 12;
                layoutParams.leftMargin = 12;
                btn.setLayoutParams(layoutParams);
                flowLayout.addView(btn);
                if (i == 9) {
                    break;
                }
            }
        flowContainer.addView(containerLayout);
    }

    /**
     * Builds a trending section from a list of strings; every caller passes type "Trending".
     * Buttons in the "Magazines" category show names looked up by ID.
     */
    private void addTrendingSection(List<String> t,String titleText,String type,final String category) {
        final View containerLayout = inflater.inflate(R.layout.search_flow_layout, null);
        TextView title = (TextView) containerLayout.findViewById(R.id.titleName1);

        title.setText(titleText);


        FlowLayout flowLayout = (FlowLayout) containerLayout.findViewById(R.id.searchFlowLayout);
        if (type.equalsIgnoreCase("Trending")) {
            // An empty list returns before anything is added, and it doesn't affect
            // emptySectionCount.
            if (t.size() == 0) {
                flowLayout.setVisibility(View.GONE);
                return;
            } else {
                flowLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < t.size(); i++) {
                final Button btn = new Button(this);

                btn.setBackgroundResource(R.drawable.search_border);
                if (!category.equalsIgnoreCase("Magazines")) {
                    btn.setText(t.get(i));
                } else {
                    btn.setText(localStore.getMagazineName(t.get(i)));
                }
                btn.setMaxLines(1);
                btn.setTextSize(14);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKeyword=btn.getText().toString();
                        if(category.equalsIgnoreCase("Magazines")){
                            selectedType="2";
                        }else if(category.equalsIgnoreCase("Article")){
                            selectedType="3";
                        }else if(category.equalsIgnoreCase("News")){
                            selectedType="4";
                        }
                        logSearchEvent();
                        // Magazine buttons only log the search; other categories also open the
                        // detail screen with the button text as the key.
                        if(!category.equalsIgnoreCase("Magazines")){
                            Intent detailIntent=new Intent(SearchActivity.this,DetailedSearchActivity.class);
                            detailIntent.putExtra("key",""+btn.getText());
                            detailIntent.putExtra("search_from",searchFrom);
                            startActivity(detailIntent);
                        }
                    }
                });
                int left_right = (int) AppUtils.dpToPixels(10,SearchActivity.this);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(left_right, 5, left_right, 5);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        (int) AppUtils.dpToPixels(30,SearchActivity.this));
                layoutParams.rightMargin = 12;
                layoutParams.bottomMargin = 12;
                layoutParams.topMargin = 12;
                layoutParams.leftMargin = 12;
                btn.setLayoutParams(layoutParams);
                flowLayout.addView(btn);
                if (i == 9) {
                    break;
                }
            }
        }

        flowContainer.addView(containerLayout);
    }

    /**
     * Fetches server article suggestions in the background. params[0] is storeId and params[1] is
     * the query. A failed call or a missing body yields an empty model.
     */
    private synchronized void fetchArticleSuggestions(String[] string) {
        articleTask = new AsyncTask<String, Void, TrendingKeysModel>() {
            @Override
            protected TrendingKeysModel doInBackground(String... params) {
                TrendingKeysModel trendingKeysModel = new TrendingKeysModel();
                ApiServices tempServices = ApiServiceFactory.createDevService();
                try {
                    TrendingKeysModel body = tempServices.getArticleSuggest(params[0], params[1]).execute().body();
                    if (body != null)
                        trendingKeysModel = body;
                } catch (Exception e) {
                    e.printStackTrace();
        }
                return trendingKeysModel;
            }

            @Override
            protected void onPostExecute(TrendingKeysModel trendingKeysModel) {
                super.onPostExecute(trendingKeysModel);
                noResultText.setVisibility(View.GONE);
                // The previous keyword list is cleared, then both keyword fields point at this
                // result.
                keywordSuggestions.getSuggestions().clear();
                keywordSuggestions = trendingKeysModel;
                keywordSuggestionsCopy = trendingKeysModel;

                // The section uses the articles title and an empty category, so its buttons log
                // with whatever selectedType was set last.
                addKeywordSection(keywordSuggestions, getResources().getString(R.string.articles), "Suggestion", "");

                // Continues the chain. For searchFrom 1 the next step is keyword suggestions when
                // countrySupported, and magazines otherwise. For 3 it is magazines, and for 2 it
                // is keywords.
                if (searchFrom == 1) {
                    if(countrySupported){
                        fetchKeywordSuggestions(new String[]{storeId, "" + query});
                    }else {
                        filterMagazines(new String[]{"" + query, ageRating});
                    }
                } else if (searchFrom == 3) {
                    filterMagazines(new String[]{"" + query, ageRating});
                } else if (searchFrom == 2) {
                    fetchKeywordSuggestions(new String[]{storeId, "" + query});
                }

                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, string);
    }

    /**
     * The toolbar home button behaves like Back, including the result code and the clearing of the
     * cache.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets countrySupported to true when storeId is a key of the first object in the "stores"
     * array, for example stores[0] having keys "1" and "7" with storeId "7". Any exception leaves
     * the flag unchanged.
     */
    private void checkSupportedCountry(final String storeId)  {
        try {
            String supportedCountries = PreferenceHelper.getInstance(this).getString("getnewscountries");
            // Takes the local branch when the store list has already been cached; otherwise it
            // downloads the list on a background thread.
            if (!supportedCountries.isEmpty()) {

                JSONObject json = null;

                json = new JSONObject(supportedCountries);

                JSONArray myStores = json.getJSONArray("stores");

                // Only the first element of "stores" is examined; an empty array throws, and the
                // outer catch ignores it.
                JSONObject jsonObject = (JSONObject) myStores.get(0);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // The loop overwrites the flag on each key and stops at the first match, so
                    // its final value reflects whether any key matched.
                    if (storeId.equals(key)) {
                        countrySupported = true;
                        break;
                    } else
                        countrySupported = false;
                }


            } else {
                // Fires the download and returns immediately; onPostExecute does nothing, so the
                // flag is set from the background thread once the reply arrives.
                new AsyncTask<String, Void, Void>() {

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }

                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            URL url = new URL(ApiServiceFactory.url("http://live.service.example/webservices/getCountries.php"));
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // The connection is allowed 15 s to connect and 10 s between reads.
                            conn.setReadTimeout(10000 /*milliseconds*/);
                            conn.setConnectTimeout(15000 /* milliseconds */);
                            conn.setRequestMethod("GET");
                            conn.setDoInput(true);
                            // Starts the query
                            conn.connect();

                            Reader isr1 = new InputStreamReader(conn.getInputStream(), "UTF-8");
                            // Reads the whole reply in 500-character chunks and trims surrounding
                            // whitespace.
                            char[] buf = new char[500];
                            StringBuilder sb = new StringBuilder();
                            int n;
                            while ((n = isr1.read(buf)) != -1)
                                sb.append(buf, 0, n);
                            String resultText1 = sb.toString().trim();
                            // The raw reply is cached under "getnewscountries", so later launches
                            // take the local branch above without a network call. An
                            // unparsable reply is cached as well; the JSON parse that follows
                            // throws, and the catch block swallows it.
                            PreferenceHelper.getInstance(SearchActivity.this).putString("getnewscountries", resultText1);
                            JSONObject json = null;

                            json = new JSONObject(resultText1);

                            JSONArray myStores = json.getJSONArray("stores");

                            JSONObject jsonObject = (JSONObject) myStores.get(0);
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next().toString();
                                // params[0] is the storeId passed to execute; matching follows the
                                // same rule as the cached branch.
                                if (params[0].equals(key)) {
                                    countrySupported = true;
                                    break;
                                } else
                                    countrySupported = false;
                            }
                        } catch (Exception je) {
                            je.printStackTrace();
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
