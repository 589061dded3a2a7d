/*
 * Pages through a list of news articles and fetches further pages when the user reaches the last
 * one. The list arrives as a serialized extra or as a file path. loadedCount holds the next page
 * number to request, and the loading flag keeps only one request in flight at a time. Each fetched
 * page goes to the pager adapter, and the server's next flag decides whether paging continues.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.adapters.NewsPagerAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.UserDetails;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import retrofit2.Call;

/**
 * Swipes through news articles, one NewsDetailFragment per article (NewsPagerAdapter). The list
 * comes as the extra newsModel or, from a news tab, as a file at newsModelPath; it opens at
 * tappedPosition. loadedCount is the next page of that list (-1: no more), fetched like the tab
 * does (fragmentPosition 0: top news; else categoryId in language) when the last page is reached.
 * isFromNotification 1: the app is started behind it on back.
 */
public class DetailedNewsActivity extends AppCompatActivity {

    private NewsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Next page number to request. A value of 0 or below, including the -1 default, disables
     * paging.
     */
    private int loadedCount;
    /**
     * Set before a request starts and cleared when it returns, so repeated page selections cannot
     * start a second request.
     */
    private boolean loading;
    /**
     * Country defaults to "IN" unless the stored user has a non-empty country code.
     */
    private String categoryId, language, country = "IN";
    /**
     * Defaults to 1, so without the extra the category request is used rather than top news.
     */
    private int fragmentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_news);

        Toolbar toolbar = (Toolbar) findViewById(R.id.detailed_news_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        MagazineDao dbHelper = new MagazineDao(this);
        if (!dbHelper.openDatabase().isOpen())
            dbHelper.openWritableDatabase();
        // Opening from a notification marks that notification as read by its uniqId.
        if (getIntent().hasExtra("uniqId"))
            dbHelper.markNotificationRead(getIntent().getStringExtra("uniqId"));
        UserDetails userDetails = dbHelper.getUserDetails();
        if (userDetails != null && userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty())
            country = userDetails.getCountry_Code();

        NewsLiveModel newsModel = (NewsLiveModel) getIntent().getSerializableExtra("newsModel");
        // The file fallback is used only when no serialized model came in the intent. If reading
        // the file fails, the error is only logged and the adapter receives a null model.
        if (newsModel == null && getIntent().hasExtra("newsModelPath")) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getIntent().getStringExtra("newsModelPath")))) {
                newsModel = (NewsLiveModel) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        categoryId = getIntent().getStringExtra("categoryId");
        language = getIntent().getStringExtra("language");
        loadedCount = getIntent().getIntExtra("loadedCount", -1);
        fragmentPosition = getIntent().getIntExtra("fragmentPosition", 1);

        viewPager = (ViewPager) findViewById(R.id.detailed_news_pager);
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), newsModel, viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("tappedPosition", 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires only on the adapter's last page, with paging still on and nothing in
                // flight. For example, with 10 articles and loadedCount 2, selecting index 9
                // requests page "2".
                if (position == pagerAdapter.getCount() - 1 && loadedCount > 0 && !loading)
                    loadNextPage();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void loadNextPage() {
        loading = true;
        new AsyncTask<String, Void, NewsLiveModel>() {
            @Override
            protected NewsLiveModel doInBackground(String... params) {
                ApiServices apiService = ApiServiceFactory.createCdnLiveService();
                // An empty or missing language becomes "en" for the top-news call, while the
                // category call passes the language exactly as received.
                String lan = language == null || language.equals("") ? "en" : language;
                Call<NewsLiveModel> call = fragmentPosition == 0 ? apiService.getTopNews(lan, params[0], country)
                        : apiService.getCategoryArticlesbyPage("", country, language, categoryId, params[0]);
                try {
                    // A failed call or an exception ends as null, which onPostExecute treats as no
                    // new page.
                    return call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(NewsLiveModel newsLiveModel) {
                // Cleared whatever the outcome, so a later arrival at the last page can retry
                // after a failure.
                loading = false;
                if (newsLiveModel != null && newsLiveModel.getArticles() != null) {
                    // A next of "1" advances the page counter, so 2 becomes 3. Any other value
                    // sets it to -1, and paging stops for good.
                    if ("1".equalsIgnoreCase(newsLiveModel.getNext()))
                        loadedCount++;
                    else
                        loadedCount = -1;
                    pagerAdapter.setArticles(newsLiveModel.getArticles());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(loadedCount));
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, SplashActivity is started first, and the normal back
        // handling then finishes this screen.
        if (getIntent().getIntExtra("isFromNotification", 0) == 1)
            startActivity(new Intent(this, SplashActivity.class));
        super.onBackPressed();
    }
}
