/*
 * On creation, it marks the push notification read when "uniqId" is present and takes the store id
 * and language. It then runs a keyword search with searchByKey off the main thread. The result
 * becomes a status message or a list adapter. Each row opens DetailedNewsActivity with the whole
 * result, so the detail screen can page across all found articles. Back goes through onBackPressed
 * from both the toolbar and the system, so the push case is handled in one place.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

/**
 * News about one keyword (extra keyword), from the news search. A tap opens the articles in
 * DetailedNewsActivity. Opened from a push (isPush "1", with message and uniqId), back starts the
 * app first.
 */
public class RelatedTopicActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView statusText;
    /**
     * storeId stays "" when there is no stored user or store id. The search is then sent with an
     * empty store.
     */
    private String storeId = "", language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_topic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.related_topic_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("keyword"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = (RecyclerView) findViewById(R.id.related_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        statusText = (TextView) findViewById(R.id.related_topic_status);

        MagazineDao dbHelper = new MagazineDao(this);
        if (!dbHelper.openDatabase().isOpen())
            dbHelper.openWritableDatabase();
        // Only push launches carry "uniqId", so ordinary opens never touch the notification table.
        if (getIntent().hasExtra("uniqId"))
            dbHelper.markNotificationRead(getIntent().getStringExtra("uniqId"));
        UserDetails userDetails = dbHelper.getUserDetails();
        if (userDetails != null && userDetails.getStoreID() != null)
            storeId = userDetails.getStoreID();
        language = PreferenceHelper.getInstance(this).getString("lang_selected", "en");
        loadNews(getIntent().getStringExtra("keyword"));
    }

    @SuppressLint("StaticFieldLeak")
    private void loadNews(String keyword) {
        new AsyncTask<String, Void, NewsLiveModel>() {
            @Override
            protected NewsLiveModel doInBackground(String... params) {
                try {
                    // The keyword arrives as params[0], the value handed to executeOnExecutor. Any
                    // exception and a response without a body both become null.
                    return ApiServiceFactory.createCdnLiveService().searchByKey(storeId, language, params[0], "0").execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(NewsLiveModel newsModel) {
                // Three outcomes: null means the request failed; a null or empty article list
                // means no news; otherwise the status text is hidden and the list is filled.
                if (newsModel == null) {
                    statusText.setText(R.string.please_check_your_internet);
                } else if (newsModel.getArticles() == null || newsModel.getArticles().isEmpty()) {
                    statusText.setText(R.string.related_topic_no_news);
                } else {
                    statusText.setVisibility(View.GONE);
                    // The adapter is only ever set with a non-empty article list, which is why
                    // getItemCount can read the list without a null check.
                    recyclerView.setAdapter(new TopicNewsAdapter(newsModel));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    @Override
    public void onBackPressed() {
        // For a push launch, the app is started at SplashActivity before this screen finishes, so
        // backing out lands in the app instead of leaving it.
        if ("1".equals(getIntent().getStringExtra("isPush")))
            startActivity(new Intent(this, SplashActivity.class));
        super.onBackPressed();
    }

    private class TopicNewsAdapter extends RecyclerView.Adapter<TopicNewsAdapter.Holder> {
        /**
         * Keeps the whole result, not only the rows, because each tap forwards the entire model to
         * the detail screen.
         */
        private final NewsLiveModel newsModel;
        private final ImageLoader imageLoader = new ImageLoader(RelatedTopicActivity.this);

        TopicNewsAdapter(NewsLiveModel newsModel) {
            this.newsModel = newsModel;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.related_topic_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            NewsLiveModel.Article article = newsModel.getArticles().get(position);
            holder.title.setText(article.getTitle());
            holder.source.setText(article.getSrcname());
            imageLoader.loadThumbnail(article.getThumb(), holder.image);
            // The lambda captures the bound position. Tapping the third row opens
            // DetailedNewsActivity on article index 2 of the same model.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(RelatedTopicActivity.this, DetailedNewsActivity.class);
                intent.putExtra("newsModel", newsModel);
                intent.putExtra("tappedPosition", position);
                intent.putExtra("categoryId", "");
                intent.putExtra("language", language);
                intent.putExtra("loadedCount", -1);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return newsModel.getArticles().size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title, source;

            Holder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.related_topic_row_image);
                title = (TextView) view.findViewById(R.id.related_topic_row_title);
                source = (TextView) view.findViewById(R.id.related_topic_row_source);
            }
        }
    }
}
