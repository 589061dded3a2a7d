/*
 * Shows the signed-in user's favourite magazines in a grid, or a login prompt or an empty message
 * instead. When the view is built, loadFavourites reads the stored user details off the main
 * thread. If a user ID is present, it dims the grid and shows an overlay, waits one second, loads
 * favourites from the local database into the shared purchases list, and fades the grid back in.
 * The inner adapter reads that same list, so the list must be replaced before updateGridAdapter
 * runs. Item sizes are worked out once in onCreate and applied to each new view holder.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserId;

import java.util.ArrayList;
import java.util.HashMap;

public class MagazineFavouritesFragment extends Fragment {

    private LinearLayout loginLayout;
    private LinearLayout favouriteLayout;
    private RecyclerView favouriteGrid;
    private LinearLayout emptyLayout;
    private Button loginButton;

    private Context context;
    private CollectionAdapter adapter;
    private com.evrorex.biblimags.utils.ImageLoader imageLoader;
    private FrameLayout animateLayout;
    private FrameLayout.LayoutParams itemLayoutParams;
    private com.evrorex.biblimags.views.ViewCallback scrollCallback;
    private TextView loginDescription;
    /**
     * Selects the favourites mode, and onCreate sets it to "1" again. Any other value shows the
     * bookmarks login text and skips the favourites load.
     */
    private String collectionType = "1";
    /**
     * Read from a string resource in onCreate. The values "2" and "3" pick their own item sizes in
     * updateItemLayoutParams.
     */
    private String screenType;
    private DisplayMetrics displayMetrics;

    private com.evrorex.biblimags.database.MagazineDao database;

    /**
     * Shared between the loading tasks and the adapter. It is cleared before a reload and then
     * replaced whole by the database result, and the adapter reads it by position on every call.
     */
    ArrayList<Purchases> purchases = new ArrayList<>();

    /**
     * Builds a new layout manager on each call, with the column count taken from an integer
     * resource chosen by the current orientation. The isAdded guard keeps getResources from being
     * called on a detached fragment.
     */
    private void updateGridAdapter() {
        if (isAdded()) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count));
                favouriteGrid.setHasFixedSize(true);
                favouriteGrid.setLayoutManager(gridLayoutManager);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_land));
                favouriteGrid.setHasFixedSize(true);
                favouriteGrid.setLayoutManager(gridLayoutManager);
            }
            // The adapter is created once and reused after that. Because it reads the purchases
            // field directly, a reassigned list shows up after notifyDataSetChanged.
            if (adapter == null) {
                adapter = new CollectionAdapter(context);
                favouriteGrid.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Brings the first view to full opacity and the second to zero over the long system animation
     * time. The second view is set to GONE once its fade ends, so it no longer takes up layout
     * space.
     */
    private void fadeInAndHide(final View fadeInView, final View hide) {
        if (isAdded()) {
            fadeInView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);


            hide.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hide.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Dims the first view to 0.3 alpha and fades the second to full opacity over the short
     * animation time, making it VISIBLE when done. Unlike fadeInAndHide it does not check isAdded,
     * so callers must do that.
     */
    private void fadeOutAndShow(final View fadeOutView, final View show) {
        fadeOutView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_shortAnimTime))
                .setListener(null);

        show.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        show.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setupLoginButton() {
        // Resets the collection_store_instance flag and starts the login screen with request code
        // 501.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.evrorex.biblimags.utils.PreferenceHelper.getInstance(context).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });
    }

    /**
     * Runs in two stages. A pool-thread task reads the user details, and on the main thread a
     * non-empty user ID leads to the favourites load while anything else leads to the login
     * prompt.
     */
    public void loadFavourites() {
        new AsyncTask<Void, Void, Void>() {
            UserDetails userDetails;

            @Override
            protected Void doInBackground(Void... voids) {
                userDetails = database.getUserDetails();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The fragment may have been detached while the query ran, and then its views and
                // resources must not be touched.
                if (isAdded()) {
                    // A user ID that is null or empty counts as logged out.
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        fadeOutAndShow(favouriteGrid, animateLayout);
                        loginLayout.setVisibility(View.GONE);

                        // The Handler is made in onPostExecute, so the runnable runs on the main
                        // thread one second later. The overlay stays shown until the second task
                        // finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (collectionType.equals("1")) {
                                    // Emptying the list first means any redraw during the query
                                    // shows no stale items.
                                    purchases.clear();
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                            UserId userDetails2 = new UserId();
                                            userDetails2.setUid(userDetails.getUuID());
                                            userDetails2.setUdid(deviceId);
                                            userDetails2.setDev("android");
                                            userDetails2.setOs("android");
                                            // The stored store_language string, which defaults to
                                            // "mag_lang='All'", is passed with the user's age
                                            // rating as the filter for the favourites query.
                                            String storeLang = "" + com.evrorex.biblimags.utils.PreferenceHelper.getInstance(getActivity()).getString("store_language", "mag_lang='All'");
                                            // The list reference is swapped on the pool thread.
                                            // The grid only picks it up after onPostExecute calls
                                            // updateGridAdapter.
                                            purchases = database.getFavoriteMagazines(userDetails.getAgeRating(), storeLang);

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);

                                            // Both branches end in fadeInAndHide, which restores
                                            // the grid from 0.3 alpha and removes the overlay.
                                            // updateGridAdapter and fadeInAndHide each check
                                            // isAdded themselves.
                                            if (purchases.size() > 0) {
                                                emptyLayout.setVisibility(View.GONE);
                                                favouriteLayout.setVisibility(View.VISIBLE);
                                                updateGridAdapter();
                                            } else {
                                                favouriteLayout.setVisibility(View.GONE);
                                                loginLayout.setVisibility(View.GONE);
                                                emptyLayout.setVisibility(View.VISIBLE);
                                            }
                                            fadeInAndHide(favouriteGrid, animateLayout);
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }, 1000);

                    } else {
                        // On the logged-out path the grid is still set up, then hidden, and only
                        // the login layout is shown, with its text chosen by collectionType.
                        updateGridAdapter();
                        favouriteLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        if (collectionType.equals("1")) {
                            loginDescription.setText(context.getResources().getString(R.string.please_login_to_view_your_favourite_magazines));
                        } else {
                            loginDescription.setText(context.getResources().getString(R.string.please_login_to_view_your_bookmarks));
                        }
                        // Records "Logout" under the refreshMyCollection preference whenever the
                        // logged-out path is taken.
                        com.evrorex.biblimags.utils.PreferenceHelper.getInstance(context).putString("refreshMyCollection", "Logout");
                    }


                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reapplies the layout manager and notifies the adapter without querying the database again.
     */
    public void refresh() {
        updateGridAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored here because onAttach runs before onCreate, and onCreate and every
        // later method use this field.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ViewCallback, or this cast throws ClassCastException.
        scrollCallback = (com.evrorex.biblimags.views.ViewCallback) context;
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new com.evrorex.biblimags.utils.ImageLoader(context);
        database = new com.evrorex.biblimags.database.MagazineDao(context);
        // If the first open does not report an open database, a writable open is tried.
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        // The fragment must be created with arguments, since getInt is called on the result
        // directly.
        Bundle bundle = getArguments();

        int position = bundle.getInt("position");

        // This has to come after screenType is read, because the sizing branches compare it.
        updateItemLayoutParams(context);
        collectionType = "1";
    }


    /**
     * Fills displayMetrics from the activity's default display and sets the item size as fractions
     * of the screen. For example, portrait with screenType "2" on 1200x1920 gives 1200/4.5 = 266
     * by 1920/5.2 = 369. Landscape "2" on 1920x1200 gives 1920/6.5 = 295 by 1200/3 = 400.
     */
    public void updateItemLayoutParams(Context context) {
        displayMetrics = new DisplayMetrics();

        float ratio = 0f;

        if (context != null && displayMetrics != null) {
            ratio = com.evrorex.biblimags.utils.AppUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
        }

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The first branch is taken when AppUtils.getOrientation returns 1.
        if (com.evrorex.biblimags.utils.AppUtils.getOrientation(context) == 1) {
            if (screenType.equals("2") || screenType.equals("3")) {
                itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 4.5), (int) (displayMetrics.heightPixels / 5.2));
            } else {
                if (ratio > 1.7) {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.8));
                } else {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.2));
                }
            }
        } else {
            // For other screen types in this branch, itemLayoutParams is not assigned. It keeps
            // any earlier value or stays null, and with null the view holders keep the sizes from
            // their layout.
            if (screenType.equals("2") || screenType.equals("3")) {
                itemLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), displayMetrics.heightPixels / 3);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_layout, null);

        favouriteLayout = (LinearLayout) rootView.findViewById(R.id.mLinearFavourite);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.mLinearFavLogin);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.mNothingFoundFavFrag);
        favouriteGrid = (RecyclerView) rootView.findViewById(R.id.mGridFavourite);
        animateLayout = (FrameLayout) rootView.findViewById(R.id.favorite_list_animate_layout);
        TextView noResult = (TextView) rootView.findViewById(R.id.mTxtNothingFoundFavFrag);
        loginDescription = (TextView) rootView.findViewById(R.id.mTxtLoginMagazineDesc);
        loginButton = (Button) rootView.findViewById(R.id.mBtnLogFavFrag);

        // Scroll-hide events are passed on to the host: onHide calls onRefresh and onShow calls
        // onDetach2, and each is skipped when no callback is set.
        favouriteGrid.setOnScrollListener(new com.evrorex.biblimags.views.HideOnScrollListener() {
            @Override
            public void onHide() {
                if (scrollCallback != null) {
                    scrollCallback.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if (scrollCallback != null) {
                    scrollCallback.onDetach2();
                }
            }
        });

        // Loading starts only after every view field is found, because the loading callbacks
        // change those views' visibility and text.
        loadFavourites();

        setupLoginButton();

        return rootView;
    }

    /**
     * Every count and bind reads the fragment's current purchases list, so a reassigned list needs
     * a notify before the grid shows it.
     */
    private class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;

        public CollectionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return purchases.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            holder.nameView.setText(purchases.get(position).getMagName());

            // The thumbnail address is a fixed base plus the magazine ID, passed through
            // ApiServiceFactory.url before loading into the cover.
            imageLoader.loadThumbnail(ApiServiceFactory.url("https://cdn.example/static/mag/" + purchases.get(position).getMagId()), holder.imageView);

            // A new listener is attached on each bind and captures that bind's position, so
            // recycled holders always open the item they now show.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map of analytics values is sent through AppUtils.trackAppClick before
                    // the issue screen opens.
                    HashMap<String, Object> appClickValues = new HashMap<>();
                    appClickValues.put("OS", "Android");
                    appClickValues.put("Type", "Magazine Page");
                    appClickValues.put("Action", "MC - Faves - Magazine Click");
                    appClickValues.put("Page", "My Collections Page");
                    com.evrorex.biblimags.utils.AppUtils.trackAppClick(context, appClickValues);

                    com.evrorex.biblimags.utils.PreferenceHelper.getInstance(context).putBoolean("collection_store_instance", false);

                    Intent issueIndent = new Intent(context, IssueActivityNew.class);
                    // The magazine ID is sent as a string extra by concatenation, and the screen
                    // starts with request code 104.
                    issueIndent.putExtra("magazine_id", "" + purchases.get(position).getMagId());
                    startActivityForResult(issueIndent, 104);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root's layout_ attributes from the item
            // layout are not applied.
            View v = inflater.inflate(R.layout.purchasescreen, null);
            return new CollectionViewHolder(v);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class CollectionViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private ImageView imageView;
            private ImageView goldImageView;

            /**
             * Every holder shares the one itemLayoutParams instance, and the cover and the gold
             * badge both get that same size.
             */
            public CollectionViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.img);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                goldImageView = (ImageView) itemView.findViewById(R.id.mag_Gold);
                goldImageView.setAdjustViewBounds(true);
                goldImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                nameView = (TextView) itemView.findViewById(R.id.home_grid_mag_name);
                // Selecting the name view lets a marquee ellipsize scroll, if the item layout sets
                // one.
                nameView.setSelected(true);

                if (itemLayoutParams != null) {
                    imageView.setLayoutParams(itemLayoutParams);
                    goldImageView.setLayoutParams(itemLayoutParams);
                }
            }
        }
    }
}
