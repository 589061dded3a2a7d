/*
 * Shows a signed-in user's saved clippings in a grid, with a search box, a login prompt and a
 * delete action on each row. The context saved in onAttach is used from onCreate on, where the
 * database and helpers are built. onCreateView binds the views and starts loadClippings, which
 * reads the user off the main thread and, after a 500 ms delay, fills the lists. Two lists are
 * shared: clippings is what the adapter shows, and it is swapped for search results as the query
 * changes; savedClippings holds every saved clipping and decides between the results layout and
 * the empty layout. A delete goes to the remote API first, and only on success to the local
 * database and the shown list.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.ClippingActivity;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.Clippings;
import com.evrorex.biblimags.models.DeleteClippings;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.ViewCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ClippingFragment extends Fragment {
    private Context context;

    private RecyclerView clippingList;
    private ClippingAdapter adapter;
    private MagazineDao database;
    private UserDetails userDetails;
    /**
     * Rows the adapter shows: either all saved clippings or the current search results. Handlers
     * reassign this field rather than filling it, and the adapter reads the field at each call, so
     * the reassignment plus a notify is enough to refresh the grid.
     */
    private ArrayList<Clippings> clippings = new ArrayList<>();
    /**
     * Unfiltered saved clippings. The search handler checks its size, not the size of the results,
     * to choose between the results layout and the empty layout.
     */
    private ArrayList<Clippings> savedClippings = new ArrayList<>();
    private TransparentProgressDialog progressDialog;
    private EditText searchEditText;
    /**
     * Holds the query with quotes already doubled, so reloadClippings can pass it straight back to
     * searchClippings without escaping it again.
     */
    private String searchQuery = "";
    private LinearLayout clearSearchButton;
    private LinearLayout searchLayout, loginLayout, emptyLayout, resultsLayout;

    /**
     * One LayoutParams object, built by updateItemLayoutParams and handed to the image of every
     * view holder, so all thumbnails share the same height.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private ImageLoader imageLoader;
    private FrameLayout animateLayout;
    private ViewCallback scrollCallback;
    private Button loginButton;
    /**
     * Read from the screen_type string resource in onCreate; the values "2" and "3" change the
     * thumbnail height and the width of the search bar.
     */
    private String screenType;
    private DisplayMetrics displayMetrics;

    public ClippingFragment() {
        new ArrayList<>();
    }

    /**
     * Sets the thumbnail height to the screen width divided by a factor that depends on
     * orientation and screenType. Example: a 1080 px wide portrait screen with type "3" gives 1080
     * / 3 = 360 px. screenType must already be set, which is why onCreate calls this last.
     */
    private void updateItemLayoutParams() {
        int currentOrientation = context.getResources().getConfiguration().orientation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. In portrait, any type other than
        // "3" falls back to half the width.
        if (currentOrientation == 1) {
            if (screenType.equals("2"))
            {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 2);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
            else if (screenType.equals("3"))
            {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 3);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
            else
            {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 2);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
        } else{
            // In landscape, only types "2" and "3" are handled. Any other type leaves
            // itemLayoutParams unchanged, which is null on the first call, so view holders then
            // keep the image size from the inflated layout.
            if (screenType.equals("2"))
            {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 3);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
            else if (screenType.equals("3"))
            {
                itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                itemLayoutParams.gravity = Gravity.CENTER;
            }
        }
    }

    /**
     * Reads the user details on the calling thread so that the text watcher and the clear button
     * have a user id, even before loadClippings' background read finishes.
     */
    private void setupSearch() {
        userDetails = database.getUserDetails();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                if (s.toString().length() == 0) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
                // The list is cleared and then replaced by a fresh list from the database on every
                // keystroke. An empty text reloads all clippings; any other text runs a search for
                // the user with flag "1".
                clippings.clear();
                if (s.toString().length() == 0) {
                    searchQuery = "";
                    clippings = database.getClippings(userDetails.getUuID(), "1");
                } else {
                    String query = s.toString();
                    // Escape single quotes for the database search
                    if (query.contains("'")) {
                        query = query.replace("'", "''");
                    }
                    searchQuery = query;
                    clippings = database.searchClippings(query, userDetails.getUuID(), "1");
                }


                // With no saved clippings at all, the empty layout is shown whatever the query is.
                // Otherwise the results layout stays visible even when a search matches nothing.
                if (savedClippings.size() == 0) {
                    searchLayout.setVisibility(View.VISIBLE);
                    resultsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // Before setupRecyclerView has created the adapter, the lists still change but
                    // the layouts and the grid are left as they are.
                    if (adapter != null) {
                        searchLayout.setVisibility(View.VISIBLE);
                        resultsLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Re-queries the shown list (re-running the stored search when there is one) and the full
     * list, then shows either the results and the search bar or only the empty layout. It assumes
     * the adapter already exists.
     */
    private void reloadClippings() {
        clippings.clear();
        savedClippings.clear();
        if (searchQuery != null && !searchQuery.isEmpty()) {
            clippings = database.searchClippings(searchQuery, userDetails.getUuID(), "1");
            savedClippings = database.getClippings(userDetails.getUuID(), "1");
        } else {
            clippings = database.getClippings(userDetails.getUuID(), "1");
            savedClippings = database.getClippings(userDetails.getUuID(), "1");
        }

        if (savedClippings.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            resultsLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            resultsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The isShowing check keeps a second delete from calling show on a dialog that is already up.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Picks the grid span count from an integer resource, chosen by orientation. The adapter is
     * created only once; later calls just notify it, because it reads the clippings field
     * directly. Nothing happens while the fragment is not added.
     */
    private void setupRecyclerView() {
        if(isAdded()){
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_clipping));
                clippingList.setHasFixedSize(true);
                clippingList.setLayoutManager(gridLayoutManager);
            }
            else
            {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_clipping_land));
                clippingList.setHasFixedSize(true);
                clippingList.setLayoutManager(gridLayoutManager);
            }

            if (adapter == null) {
                adapter = new ClippingAdapter(context);
            clippingList.setAdapter(adapter);
            } else {
            adapter.notifyDataSetChanged();
        }
        }

    }

    /**
     * Over the long animation time, brings fadeIn to full opacity and fades fadeOut to zero, then
     * marks it GONE so it no longer takes space or touches. Passing a null listener for fadeIn
     * clears any end listener left by fadeOutAndShow.
     */
    private void fadeInAndHide(final View fadeIn, final View fadeOut) {
        if(isAdded()){
            fadeIn.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            fadeOut.animate().alpha(0.f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut.setVisibility(View.GONE);
                }
            });

        }

    }

    /**
     * Deletes one clipping by its id. The progress dialog shows before the request and is hidden
     * after any reply. If the device is offline, a toast is shown instead and nothing runs, so no
     * dialog appears.
     */
    private void deleteClipping(final int position, final String id, final String iid, final String mid,
                                final String notes, final String page, final String uid, final String ad) {
        AsyncTask<Void, Void, DeleteClippings> backGround = new AsyncTask<Void, Void, DeleteClippings>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected DeleteClippings doInBackground(Void... params) {
                // The request carries the user's uuid, the clipping id, the OS name and the
                // device's ANDROID_ID.
                userDetails = database.getUserDetails();

                UserDataApi userDataApi = new UserDataApi(context);
                UserId deleteclip = new UserId();
                deleteclip.setUid(userDetails.getUuID());
                deleteclip.setCid(id);
                deleteclip.setOs("android");
                // The context kept from onAttach is used on the worker thread.
                deleteclip.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                return userDataApi.deleteClippings(deleteclip);
            }

            @Override
            protected void onPostExecute(DeleteClippings result) {
                super.onPostExecute(result);
                // A null result is treated as a network problem and gets the same toast as being
                // offline. Any status other than "Success" only shows a toast and leaves the local
                // data untouched.
                if (result != null) {
                    if (result.getStatus().equals("Success")) {
                        database.deleteClipping(id);
                        // The shown list may have been searched again while the request ran, so
                        // the clipping is found there by id, as the database row is.
                        for (int i = 0; i < clippings.size(); i++) {
                            if (clippings.get(i).getCid().equals(id)) {
                                clippings.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "failure", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }

                hideProgress();

            }
        };
        if (AppUtils.isNetworkConnected(context)) {
            backGround.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Counterpart of showProgress, guarded so that dismissing a dialog that is not showing is
     * skipped.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Used while loading: the list dims to 0.3 alpha and the overlay fades to full. The overlay is
     * set VISIBLE only when its short animation ends, so if it was GONE it appears at that point.
     */
    private void fadeOutAndShow(final View fadeOut, final View fadeIn) {
        fadeOut.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        fadeIn.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * pos indexes the list currently shown, so when a search is active it points into the search
     * results, not into savedClippings. The whole shown list is sent with it.
     */
    private void openClippingActivity(int pos) {
        PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
        Intent intent = new Intent(context, ClippingActivity.class);
        intent.putExtra("position", pos);
        intent.putParcelableArrayListExtra("clipList", clippings);
        // A result from this activity, like one from the login screen, is handled in
        // onActivityResult, which does not check the request code.
        startActivityForResult(intent, 503);
    }

    private void setupListeners() {


        // Opens the login screen from the signed-out layout and clears the same preference flag as
        // opening a clipping.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });
        // Clears the stored query and the text. setText("") also fires the text watcher, which
        // reloads the list too. Here the layouts are chosen by the size of the reloaded list, not
        // by savedClippings.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = "";
                searchEditText.setText("");
                clippings.clear();
                clippings = database.getClippings(userDetails.getUuID(), "1");
                if (clippings.size() == 0)
                {
                    searchLayout.setVisibility(View.VISIBLE);
                    resultsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    searchLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Gaining focus turns the search text black. Losing focus does not change the color back.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEditText.setTextColor(Color.BLACK);
                }
            }
        });

        // Tapping the box only sends a tracking event; the search itself is driven by the text
        // watcher.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> mapNotMag = new HashMap<>();
                mapNotMag.put("OS", "Android");
                mapNotMag.put("Action", "MC - Clips - Search");
                mapNotMag.put("Page", "My Collections Page");
                mapNotMag.put("Type", "Clips");
                AppUtils.trackAppClick(context, mapNotMag);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == 104) {
                reloadClippings();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scroll callback is set only when the host is a HomeActivity; otherwise the scroll
        // listener's calls do nothing.
        if (getActivity() instanceof HomeActivity) {
            scrollCallback = (ViewCallback) getActivity();
        }
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(context);
        progressDialog = new TransparentProgressDialog(context, false);
        database = new MagazineDao(context);
        // Opens the database for reading. If the returned handle is not open, it opens it for
        // writing instead.
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
        initialize();
        updateItemLayoutParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before any listener or loader uses them, because loadClippings,
        // setupSearch and setupListeners all touch these fields.
        View view = inflater.inflate(R.layout.clipping_layout, container, false);
        resultsLayout = (LinearLayout) view.findViewById(R.id.mLinearClippingParent);
        searchLayout = (LinearLayout) view.findViewById(R.id.mLinearEditTxt);
        loginLayout = (LinearLayout) view.findViewById(R.id.mLinearClippingLogin);
        emptyLayout = (LinearLayout) view.findViewById(R.id.mNothingFoundClipppingFrag);
        clearSearchButton = (LinearLayout) view.findViewById(R.id.mClipCloseButton);
        clippingList = (RecyclerView) view.findViewById(R.id.mClippingGridFrag);
        animateLayout = (FrameLayout) view.findViewById(R.id.clipping_list_animate_layout);
        loginButton = (Button) view.findViewById(R.id.mBtnLogClippingFrag);
        searchEditText = (EditText) view.findViewById(R.id.mEditTxtSearchClip);
        TextView hide = (TextView) view.findViewById(R.id.mTxtNothingFoundClippingFrag);

        // Hiding on scroll calls onRefresh and showing calls onDetach2 on the host, each only if
        // the callback was set.
        clippingList.setOnScrollListener(new HideOnScrollListener() {

            @Override
            public void onHide() {
                if (scrollCallback != null) scrollCallback.onRefresh();
            }

            @Override
            public void onShow() {
                if (scrollCallback != null) scrollCallback.onDetach2();
            }
        });

        // loadClippings returns at once and does its work later. setupSearch runs right after and
        // reads the user details synchronously.
        loadClippings();
        setupSearch();
        setupListeners();
        return view;
    }

    /**
     * Fills displayMetrics with the current display size for the search bar width set in
     * loadClippings. It must run before that width is computed.
     */
    public void updateDisplayMetrics()
    {
        int currentOrientation = context.getResources().getConfiguration().orientation;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Reads the user details on a pool thread, then branches on the main thread. A non-empty user
     * id shows the grid path; a null or empty one shows only the login layout. refresh calls this
     * again to rebuild the view.
     */
    public void loadClippings() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = database.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Skipped if the fragment was detached while the read ran, since its views and
                // resources are then no longer usable.
                if (isAdded()) {
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        fadeOutAndShow(clippingList, animateLayout);
                        loginLayout.setVisibility(View.GONE);

                        updateDisplayMetrics();

                        // On screen types "2" and "3", the search bar is half the screen wide,
                        // centred, with a 15 px top margin. For example, a 1600 px wide screen
                        // gives an 800 px bar.
                        if (screenType.equals("2") || screenType.equals("3"))
                        {
                            LinearLayout.LayoutParams ad_layout = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ad_layout.gravity = Gravity.CENTER;
                            ad_layout.setMargins(0, 15, 0, 0);
                        searchLayout.setLayoutParams(ad_layout);
                        }
                        clippings.clear();
                        savedClippings.clear();
                        // The handler is created in onPostExecute, so the runnable runs on the
                        // main thread 500 ms later, after the short dimming animation has had time
                        // to play.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clippings = database.getClippings(userDetails.getUuID(), "1");
                                // savedClippings gets a copy of the rows rather than the same list
                                // object, so later reassigning clippings for a search leaves it
                                // unchanged.
                                savedClippings.addAll(clippings);
                                if (clippings.size() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    resultsLayout.setVisibility(View.VISIBLE);
                                    searchLayout.setVisibility(View.VISIBLE);
                                    setupRecyclerView();
                                } else {
                                    resultsLayout.setVisibility(View.GONE);
                                    searchLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                // Runs on both branches, so the overlay is always removed and the
                                // list restored to full opacity.
                                fadeInAndHide(clippingList, animateLayout);
                            }
                        }, 500);
                    } else {
                        // Signed out, the grid still gets its layout manager and adapter, so later
                        // refreshes only need to notify it.
                        setupRecyclerView();
                        resultsLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                } }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reloads from scratch, checking the user again, so a sign-in or sign-out made elsewhere is
     * picked up.
     */
    public void refresh() {
        loadClippings();
    }

    private void initialize() {

    }

    /**
     * Inner adapter that reads the fragment's clippings, itemLayoutParams and imageLoader
     * directly. It has no list of its own.
     */
    private class ClippingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;
        Context context;

        public ClippingAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.clipping_row, null);
            return new ClippingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ClippingViewHolder clippingViewHolder = (ClippingViewHolder) holder;

            // The saved-date field is parsed as a number; for example, "90" becomes 90,000 ms. If
            // the value cannot be parsed, the exception is printed and the date view keeps its
            // earlier text, which may come from a recycled row.
            try {

                SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
                Calendar calendar = Calendar.getInstance();
                // The saved date is stored in seconds
                calendar.setTimeInMillis(Long.parseLong(clippings.get(position).getAd()) * 1000);
                clippingViewHolder.dateText.setText("Saved on " + formatter.format(calendar.getTime()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            clippingViewHolder.descriptionText.setText(clippings.get(position).getNotes());
            clippingViewHolder.descriptionText.setTextSize(15);
            clippingViewHolder.dateText.setTextSize(13);
            // The image path is built from the clipping's mid, iid and cid in that order, with a
            // .jpg suffix.
            String clippingUrl = "http://clips-bucket.example/app/clip/" + clippings.get(position).getMid() + "/" + clippings.get(position).getIid() + "/" + clippings.get(position).getCid() + ".jpg";
            imageLoader.loadThumbnail(ApiServiceFactory.url("http://clips-bucket.example/app/clip/" + clippings.get(position).getMid() + "/" + clippings.get(position).getIid() + "/" + clippings.get(position).getCid() + ".jpg"), clippingViewHolder.imageView);

            // position is captured at bind time. Every change to the list is followed by
            // notifyDataSetChanged, which rebinds all rows and so refreshes the captured
            // positions.
            clippingViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> mapNotMag = new HashMap<>();
                    mapNotMag.put("OS", "Android");
                    mapNotMag.put("Action", "MC - Clips - Click");
                    mapNotMag.put("Page", "My Collections Page");
                    mapNotMag.put("Type", "Clips");
                    AppUtils.trackAppClick(context, mapNotMag);

                    openClippingActivity(position);
                }
            });
            // The delete event is tracked without the Type key that the other events carry. The
            // clipping's fields are read from the shown list at the moment of the click.
            clippingViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> mapNotMag = new HashMap<>();
                    mapNotMag.put("OS", "Android");
                    mapNotMag.put("Action", "MC - Clips - Delete");
                    mapNotMag.put("Page", "My Collections Page");
                    AppUtils.trackAppClick(context, mapNotMag);

                    deleteClipping(position, clippings.get(position).getCid(), clippings.get(position).getIid(), clippings.get(position).getMid(),
                            clippings.get(position).getNotes(), clippings.get(position).getPage(),
                            clippings.get(position).getUid(), clippings.get(position).getAd());
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the list currently in the field, so the grid shows search results whenever a
            // search has replaced it.
            return clippings.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ClippingViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout rowLayout;
            private TextView descriptionText;
            private TextView dateText;
            private ImageView imageView;
            private TextView deleteButton;


            public ClippingViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.mImgClipping);
                descriptionText = (TextView) view.findViewById(R.id.mTxtClippingDesc);
                dateText = (TextView) view.findViewById(R.id.mTxtClippingDate);
                deleteButton = (TextView) view.findViewById(R.id.mBtnClipDelete);
                rowLayout = (LinearLayout) view.findViewById(R.id.mLinearParentClipRow);

                // Applied only once layout params have been built; the same object is shared by
                // every holder.
                if (itemLayoutParams != null) {
                    imageView.setLayoutParams(itemLayoutParams);
                }
            }
        }

    }


}
