/*
 * Shows the signed-in user's saved news articles from the local database as a one- or two-column
 * card list, with an edit mode for deleting rows and a login prompt when no user id is stored.
 * onCreate opens the DAO and reads the screen type and source. onCreateView binds the views and
 * calls loadSavedArticles, which reads the user record in the background, then queries the saved
 * news on the main thread and installs the adapter after a one-second delay. The adapter reads the
 * fragment's articles field and the edit/done label, so toggling edit mode or deleting only needs
 * a re-notify. onResume reloads when a preference flag is set.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.DetailedNewsActivity;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.NewsSideMenuActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;

public class IssueListFragment2 extends Fragment {

    private RecyclerView gridView;
    private Context context;
    /**
     * Last model returned by getSavedNews; the whole model goes to the detail screen together with
     * the tapped position.
     */
    private NewsLiveModel savedModel;
    /**
     * Shared with SavedNewsAdapter, which reads this field on every bind and count, so reassigning
     * it changes what the list shows without building a new adapter.
     */
    private ArrayList<NewsLiveModel.Article> articles = new ArrayList<>();
    private SavedNewsAdapter adapter;
    private ImageLoader imageLoader;
    private UserDetails userDetails;
    private MagazineDao db;
    private GridLayoutManager layoutManager;
    /**
     * The value "1" selects a single column and 15sp text; any other value gives two columns and
     * 17sp.
     */
    private String screenType;
    private LinearLayout editLayout, loginLayout, emptyLayout, listLayout;
    private LinearLayout addLayout;
    private TextView editDoneText, emptyText, titleText, descText;
    private Button loginButton;
    private View divider;
    private FrameLayout animateLayout;
    private PreferenceHelper prefs;
    private MProgress progressWheel;
    private ViewCallback callback;
    /**
     * Only decides the progress bar colour; replaced by the "commimgFrom" argument when arguments
     * are present.
     */
    private String source = "MyCollections";

    /**
     * Brings shows back to full opacity and fades hides out over the long animation time; hides is
     * set GONE only once its fade ends. The early return matters because getResources throws when
     * the fragment is not attached.
     */
    private void fadeInAndHide(View shows, final View hides) {
        if (!isAdded())
            return;
        int animationTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        shows.animate().alpha(1f).setDuration(animationTime).setListener(null);
        hides.animate().alpha(0f).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hides.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deletes the saved article at position, then reloads the whole saved list from the database
     * instead of removing one index, so the list matches the stored rows. With one article left,
     * the reload returns an empty list and the empty state is shown.
     */
    private void removeArticle(final int position) {
        final String url = articles.get(position).getUrl();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dims the list and shows the overlay while the user record is read.
                fadeOutAndShow(gridView, animateLayout);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Only the user record is read off the main thread; its uuid is needed for the
                // reload in onPostExecute.
                userDetails = db.getUserDetails();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The row's URL is taken when delete is tapped. The
                // delete then runs on the main thread, after the user record has been read in the
                // background.
                db.deleteSavedArticle2(url);

                articles.clear();
                // The fresh model replaces savedModel too, so a later card tap passes the updated
                // list to the detail screen.
                savedModel = db.getSavedNews(userDetails.getUuID());
                // The cast assumes getArticles returns an ArrayList; the new list is what the
                // adapter reads after the notify below.
                articles = (ArrayList<NewsLiveModel.Article>) savedModel.getArticles();

                // The empty state hides the edit label as well, so edit mode cannot be toggled on
                // an empty list.
                if (articles.size() == 0) {
                    titleText.setVisibility(View.VISIBLE);
                    editDoneText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("No Saved News are available");
                }
                adapter.notifyDataSetChanged();
                fadeInAndHide(gridView, animateLayout);
            }
        };
        // When offline only a toast is shown: nothing is deleted and the list is left as it was.
        if (AppUtils.isNetworkConnected(context)) {
            task.execute();
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dims hides to 0.3 alpha rather than hiding it, and fades shows to full opacity, setting it
     * VISIBLE only when that animation ends.
     */
    private void fadeOutAndShow(final View hides, final View shows) {

        // Here we use the animation time specified by Android for short animations.
        int shortAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        hides.animate().alpha(0.3f).setDuration(shortAnimationTime).setListener(null);

        shows.animate().alpha(1f).setDuration(shortAnimationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shows.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The edit label's text is the edit-mode state: onBindViewHolder compares it with the "done"
     * string to decide whether delete buttons show, so each tap flips the text and re-binds every
     * row.
     */
    private void bindClickListeners() {
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
                    editDoneText.setText(getActivity().getResources().getString(R.string.done));
                } else {
                    editDoneText.setText(getActivity().getResources().getString(R.string.edit));
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Clears the collection_store_instance flag, then starts login through the host activity
        // with request code 300, so the result is delivered to the activity rather than this
        // fragment.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent loginIntent = new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(loginIntent, 300);


            }
        });
    }

    /**
     * Runs on the thread-pool executor, so it is not queued behind other AsyncTasks on the serial
     * executor. Called from onCreateView and from onResume when the refresh flag is set.
     */
    public void loadSavedArticles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = db.getUserDetails();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The task can finish after the fragment is detached; without this check
                // getActivity and getResources would fail.
                if (isAdded()) {
                    // A non-null, non-empty uuid counts as signed in; otherwise the login prompt
                    // is shown instead of the list.
                    if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                        fadeOutAndShow(gridView, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        // The saved-news query runs here on the main thread, after the background
                        // read of the user record.
                        savedModel = db.getSavedNews(userDetails.getUuID());
                        articles = (ArrayList<NewsLiveModel.Article>) savedModel.getArticles();

                        // Handler() binds to the current thread's looper, which is the main thread
                        // here. The 1000 ms delay keeps the dimmed list and overlay up for a
                        // second before the result is shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (articles.size() > 0) {
                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.VISIBLE);
                                    listLayout.setVisibility(View.VISIBLE);
                                    // A new adapter is created on every load with items; it reads
                                    // the articles field set just above.
                                    adapter = new SavedNewsAdapter(context);
                                    gridView.setAdapter(adapter);
                                } else {
                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.GONE);
                                    listLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyText.setText("No Saved News are available");
                                }
                                fadeInAndHide(gridView, animateLayout);
                            }
                        }, 1000);
                    } else {

                        // Signed-out branch: the list views are hidden and no fade runs, so the
                        // grid keeps whatever alpha it had.
                        titleText.setVisibility(View.GONE);
                        editDoneText.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        descText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_news));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for resources, the DAO, the layout managers and the adapter's inflater.
        context = getActivity();
        // The callback is set only when the host is HomeActivity; under any other host it stays
        // null.
        if (getActivity() instanceof HomeActivity) {
            callback = (ViewCallback) getActivity();
        }

        screenType = context.getResources().getString(R.string.screen_type);

        imageLoader = new ImageLoader(getContext());

        db = new MagazineDao(context);
        // If the database returned by openDatabase is not open, a writable one is opened instead.
        if (!db.openDatabase().isOpen()) {
            db.openWritableDatabase();
        }
        if (getArguments() != null) {
            source = getArguments().getString("commimgFrom");
        }
        prefs = PreferenceHelper.getInstance(context);
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        View v = inflater.inflate(R.layout.following_keyword, null);
        gridView = (RecyclerView) v.findViewById(R.id.mFollowingGrid);
        animateLayout = (FrameLayout) v.findViewById(R.id.following_list_animate_layout);
        if (screenType.equals("1")) {
            layoutManager = new GridLayoutManager(context, 1);
        } else {
            layoutManager = new GridLayoutManager(context, 2);
        }

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);

        editLayout = (LinearLayout) v.findViewById(R.id.mTxtFollowingEdit);
        loginLayout = (LinearLayout) v.findViewById(R.id.mLinearFollowingLogin);
        emptyLayout = (LinearLayout) v.findViewById(R.id.mLinearNoFollowing);
        editDoneText = (TextView) v.findViewById(R.id.mTxtEditDone);
        emptyText = (TextView) v.findViewById(R.id.mTxtLiveFollowing);
        titleText = (TextView) v.findViewById(R.id.mTxtLiveTitle);
        loginButton = (Button) v.findViewById(R.id.mBtn_FollowingLogin);
        listLayout = (LinearLayout) v.findViewById(R.id.mLinearFollowing);

        divider = (View) v.findViewById(R.id.mViewDivider);
        addLayout = (LinearLayout) v.findViewById(R.id.mTxtFollowingAdd);

        divider.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);

        progressWheel = (MProgress) v.findViewById(R.id.progress_wheel_collection);
        // Collection screens get the collection colour; any other source gets the news colour.
        if (source.equalsIgnoreCase("MyCollections")) {
            progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
        } else {
            progressWheel.setBarColor(getResources().getColor(R.color.newsColor));
        }
        descText = (TextView) v.findViewById(R.id.mTxtFollowingDesc);

        // Replaces the edit layout's params: wrap-content width, full height and a 25-pixel right
        // margin.
        LinearLayout.LayoutParams paramsEdtDone = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsEdtDone.setMargins(0, 0, 25, 0);
        editLayout.setLayoutParams(paramsEdtDone);

        editDoneText.setText(getActivity().getResources().getString(R.string.edit));
        titleText.setText(getActivity().getResources().getString(R.string.saved_news));
        // setTextSize(float) takes sp units.
        if (screenType.equals("1")) {
            titleText.setTextSize(15f);
            editDoneText.setTextSize(15f);
        } else {
            titleText.setTextSize(17f);
            editDoneText.setTextSize(17f);
        }
        // The load is asynchronous, so the listeners below are bound before any result arrives.
        loadSavedArticles();
        bindClickListeners();
        return v;
    }

    private void initialize() {

    }


    /**
     * Holds no copy of the data; every callback reads the outer articles field and the edit label.
     */
    private class SavedNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;

        public SavedNewsAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the row's root layout params from XML are ignored.
            View v = inflater.inflate(R.layout.live_savedarticles, null);
            return new SavedNewsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SavedNewsViewHolder viewHolder = (SavedNewsViewHolder) holder;

            // Titles may carry HTML markup, so they are rendered through Html.fromHtml.
            viewHolder.descText.setText(Html.fromHtml(articles.get(position).getTitle()));
            // The thumb values "null", "" and "0" all mean no image, and the whole image frame is
            // hidden; otherwise the cached loader fills the image view.
            if (articles.get(position).getThumb().equals("null") ||
                    articles.get(position).getThumb().equals("") || articles.get(position).getThumb().equals("0")) {
                viewHolder.imageFrame.setVisibility(View.GONE);
            } else {
                viewHolder.imageFrame.setVisibility(View.VISIBLE);
                viewHolder.thumbImage.setVisibility(View.VISIBLE);

                imageLoader.loadImageCached(articles.get(position).getThumb(), viewHolder.thumbImage);
            }

            // Delete buttons show only while the edit label reads "done", which is edit mode.
            if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done))) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            if (AppUtils.getTimeAgo(articles.get(position).getDate()).equals("")) {
                viewHolder.dateText.setText("");
            } else {
                viewHolder.dateText.setText("");
            }

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position from bind time. removeArticle reads the row's URL at
                    // once, before its background step.
                    removeArticle(position);
                }
            });

            // Opens the detail screen with the whole saved model and the tapped position. Under
            // NewsSideMenuActivity it starts for a result with code 100; under any other host it
            // first resets clicked_collection_pos to 0 and starts normally.
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);

                    Intent intent = new Intent(context, DetailedNewsActivity.class);
                    intent.putExtra("newsModel", savedModel);
                    intent.putExtra("language", "en");
                    intent.putExtra("tappedPosition", position);
                    intent.putExtra("categoryId", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (getActivity() instanceof NewsSideMenuActivity) {
                        startActivityForResult(intent, 100);
                    } else {
                        PreferenceHelper.getInstance(getActivity()).putInt("clicked_collection_pos", 0);
                        startActivity(intent);
                    }


                }
            });
        }


        @Override
        public int getItemCount() {

            // Follows the current articles field, so a reassigned list is picked up at the next
            // notify.
            return articles.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches the row's views once per created holder so binding does not repeat findViewById.
         */
        private class SavedNewsViewHolder extends RecyclerView.ViewHolder {
            TextView descText, dateText;
            ImageView thumbImage, deleteButton;
            FrameLayout imageFrame;
            CardView card;

            public SavedNewsViewHolder(View v) {
                super(v);

                descText = (TextView) v.findViewById(R.id.mTxtLiveSavedArticlesDesc);
                deleteButton = (ImageView) v.findViewById(R.id.mLiveSavedArticlesDelete);
                thumbImage = (ImageView) v.findViewById(R.id.mImgLiveSavedArticles);
                dateText = (TextView) v.findViewById(R.id.mTxtLiveSavedArticleDate);
                imageFrame = (FrameLayout) v.findViewById(R.id.mFrameImg);
                card = (CardView) v.findViewById(R.id.mCardViewSavedArticles);
            }
        }

    }

    /**
     * Reloads only when the refresh flag is set, then clears it so the next resume does not reload
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (prefs.getBoolean("hasToRefreshNewsSavedArticle")) {
            loadSavedArticles();
            prefs.putBoolean("hasToRefreshNewsSavedArticle", false);
        }
    }
}
