/*
 * Shows the signed-in user's followed topics as a grid. It shows a login prompt instead when no
 * user id is stored, and an edit mode lets the user remove topics. onCreate opens the MagazineDao
 * database and reads the caller's source argument. onCreateView binds the views, attaches the
 * adapter and starts loadFollowings. That method reads the user on a background pool thread, then
 * schedules the grid refresh on the main thread. The adapter reads the shared followings field on
 * every call. The edit/done label text doubles as the edit-mode flag, which the edit button, row
 * binding and delete icons all read.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.DynamoDbUpdation;
import com.evrorex.biblimags.models.Followings;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.DetailedSearchActivity;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCollectionsFragment extends Fragment {

    /**
     * This Fragment lists the topics the user follows
     */

    private Context context;
    /**
     * Created once in onCreateView; later reloads only notify it, because it reads the followings
     * field directly.
     */
    private FollowingAdapter adapter;

    private LinearLayout loginLayout;
    private LinearLayout noFollowingLayout;
    private Button loginButton;
    private LinearLayout followingLayout;
    private LinearLayout addLayout;
    private LinearLayout editButton;

    private LinearLayout rootLayout;
    private View dividerView;

    private TextView titleText;
    private TextView editDoneText;
    private TextView messageText;

    /**
     * Resource value that picks the grid width and title size: "1" gives 2 columns and 15sp text,
     * "2" gives 3 columns, and anything else gives 4 columns; both "2" and other values use 17sp
     * text.
     */
    private String screenType;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    /**
     * Replaced wholesale by database reads, never merged, so the adapter must be notified after
     * each reassignment.
     */
    private ArrayList<Followings> followings = new ArrayList<Followings>();
    /**
     * Filled on a pool thread in loadFollowings and then read on the main thread by the load and
     * delete paths.
     */
    private UserDetails userDetails;

    /**
     * Stays null unless the host is HomeActivity, so the scroll callbacks below then do nothing.
     */
    private ViewCallback homeCallback;

    private MagazineDao repository;

    /**
     * Defaults to "MyCollections" unless an argument overrides it; onCreateView compares it
     * case-insensitively with the my_collection string to choose the progress bar colour.
     */
    private String source = "MyCollections";

    /**
     * Loading overlay: faded in while data is fetched and set to GONE once the grid is restored.
     */
    private FrameLayout animateLayout;
    private MProgress progressWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken in onCreate so the activity is attached; the adapter, DAO and click handlers all
        // use this activity context later.
        context = getActivity();

        if(getActivity() instanceof HomeActivity) {
            homeCallback = (ViewCallback) getActivity();
        }

        screenType = context.getResources().getString(R.string.screen_type);

        repository = new MagazineDao(context);
        // If the database opened this way is not open, a writable open is attempted before any
        // read.
        if(!repository.openDatabase().isOpen())
            repository.openWritableDatabase();

        // The argument key must be spelled exactly "commimgFrom" by callers, or the default source
        // is kept.
        if(getArguments() != null && getArguments().containsKey("commimgFrom")) {
            source = getArguments().getString("commimgFrom");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        View convertView = inflater.inflate(R.layout.following_keyword, null);

        rootLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);

        recyclerView = (RecyclerView) convertView.findViewById(R.id.mFollowingGrid);
        animateLayout = (FrameLayout) convertView.findViewById(R.id.following_list_animate_layout);
        editButton = (LinearLayout) convertView.findViewById(R.id.mTxtFollowingEdit);
        loginLayout = (LinearLayout) convertView.findViewById(R.id.mLinearFollowingLogin);
        noFollowingLayout = (LinearLayout) convertView.findViewById(R.id.mLinearNoFollowing);
        editDoneText = (TextView) convertView.findViewById(R.id.mTxtEditDone);
        messageText = (TextView) convertView.findViewById(R.id.mTxtLiveFollowing);
        loginButton = (Button) convertView.findViewById(R.id.mBtn_FollowingLogin);
        followingLayout = (LinearLayout) convertView.findViewById(R.id.mLinearFollowing);
        titleText = (TextView) convertView.findViewById(R.id.mTxtLiveTitle);
        dividerView = (View) convertView.findViewById(R.id.mViewDivider);
        addLayout = (LinearLayout) convertView.findViewById(R.id.mTxtFollowingAdd);

        dividerView.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        // Starting with the "edit" label means edit mode is off, so every row binds with its
        // delete icon hidden.
        editDoneText.setText(getActivity().getResources().getString(R.string.edit));

        progressWheel = (MProgress) convertView.findViewById(R.id.progress_wheel_collection);
        if(source != null && source.equalsIgnoreCase(getActivity().getResources().getString(R.string.my_collection))) {
            progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
        } else {
            progressWheel.setBarColor(getResources().getColor(R.color.newsColor));
        }

        // setMargins takes raw pixels, so the 25 right margin is not scaled by screen density.
        LinearLayout.LayoutParams editDonelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        editDonelLayout.setMargins(0, 0, 25, 0);
        editButton.setLayoutParams(editDonelLayout);

        // setTextSize(float) is in sp, so these sizes follow the user's font scale.
        if(screenType.equals("1")) {
            titleText.setTextSize(15);
            editDoneText.setTextSize(15);
        } else {
            titleText.setTextSize(17);
            editDoneText.setTextSize(17);
        }

        adapter = new FollowingAdapter(context);
        recyclerView.setAdapter(adapter);

        // Scrolling that hides chrome calls onRefresh on the host, and scrolling that shows it
        // calls onDetach2.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if(homeCallback != null)
                    homeCallback.onRefresh();
            }

            @Override
            public void onShow() {
                if(homeCallback != null)
                    homeCallback.onDetach2();
            }
        });

        // Asynchronous, so the click listeners attached next are in place well before any data
        // arrives.
        loadFollowings();

        setupClickListeners();

        return convertView;
    }

    /**
     * The isAdded guard matters because getResources on a detached fragment throws; if detached,
     * neither view is animated.
     */
    private void showViewHideOther(final View showView, final View hideView) {
        if (isAdded()) {
            showView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            // The faded view is set to GONE only when its animation ends, so it keeps taking
            // touches until then.
            hideView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * No isAdded guard; the callers in this file run only from an attached state or a row click.
     */
    private void dimViewShowOther(final View dimView, final View showView) {

        dimView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        // If the overlay is still GONE from an earlier showViewHideOther, its fade to full alpha
        // is invisible and it appears only when the animation ends.
        showView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds a fresh manager on every load; for example, screenType "2" yields a 3-column grid.
     */
    private void setupLayoutManager() {
        if (screenType.equals("1")) {
            gridLayoutManager = new GridLayoutManager(context, 2);
        } else if (screenType.equals("2")) {
            gridLayoutManager = new GridLayoutManager(context, 3);
        } else {
            gridLayoutManager = new GridLayoutManager(context, 4);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void setupClickListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switching into edit mode is tracked for analytics; switching back to "edit"
                // is not.
                if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Type", "My Topics");
                    map.put("Action", "MC - My Topics - Edit");
                    map.put("Page", "My Collections Page");
                    AppUtils.trackAppClick(context, map);

                    editDoneText.setText(getActivity().getResources().getString(R.string.done));
                } else {
                    editDoneText.setText(getActivity().getResources().getString(R.string.edit));
                }

                // A full rebind is needed because each row decides the visibility of its delete
                // icon from this label.
                adapter.notifyDataSetChanged();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears this preference flag before login; the activity starts the login screen
                // for result 111, so the result goes to the activity, not to this fragment.
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent i = new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(i, 111);
            }
        });
    }

    private void showSnackbar(String msg) {
        // Concatenating with "" turns a null message into the text "null" rather than throwing.
        Snackbar snackbar = Snackbar.make(rootLayout, "" + msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void loadFollowings() {
        // Only the user lookup runs off the main thread; the followings query later runs on the
        // main thread inside a Handler.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                userDetails = repository.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The task can finish after the fragment is detached; this check stops view and
                // resource access in that case.
                if(isAdded()) {
                    // A null or empty id counts as signed out and leads to the login layout.
                    if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {

                        // Dims the grid and shows the loading overlay while the delayed query
                        // below is pending.
                        dimViewShowOther(recyclerView, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        noFollowingLayout.setVisibility(View.GONE);

                        // Handler() binds to the main looper here, because onPostExecute runs on
                        // the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the list with the database rows for this user id.
                                followings = repository.getFollowings(userDetails.getUuID());

                                setupLayoutManager();
                                // With no rows, the title stays but the edit label and grid are
                                // hidden, and the empty message is shown.
                                if (followings.size() > 0) {
                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.VISIBLE);
                                    followingLayout.setVisibility(View.VISIBLE);

                                    adapter.notifyDataSetChanged();
                                } else {
                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.GONE);
                                    followingLayout.setVisibility(View.GONE);
                                    noFollowingLayout.setVisibility(View.VISIBLE);
                                    messageText.setText("You are not following any topics.");
                                }
                            }
                        }, 1000);

                    } else {
                        // The signed-out branch still installs a layout manager so the
                        // RecyclerView has one, even though it stays hidden.
                        setupLayoutManager();
                        titleText.setVisibility(View.GONE);
                        editDoneText.setVisibility(View.GONE);
                        followingLayout.setVisibility(View.GONE);
                        noFollowingLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                    }

                    // Runs at 500ms on both branches; when signed in, this means the overlay fades
                    // out before the 1000ms query has refilled the list.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showViewHideOther(recyclerView, animateLayout);
                        }
                    }, 500);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adapter holding the list of followed topics
     *
     */
    private class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Built from the activity context given in onCreateView.
         */
        LayoutInflater inflater;

        public FollowingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Rows are also inflated without a parent, so their root layout_ attributes are not
            // applied.
            View rowView =  inflater.inflate(R.layout.following_keyword_row, null);
            RecyclerView.ViewHolder viewHolder = new FollowingViewHolder(rowView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            FollowingViewHolder holder = (FollowingViewHolder) viewHolder;

            // Locale.US keeps upper-casing independent of the device language, for example for the
            // letter i.
            holder.titleView.setText(followings.get(position).getNAME().toUpperCase(Locale.US));

            // The delete icon shows only while the label reads "done", meaning edit mode is on.
            if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done))) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            // The listener keeps the position from bind time; the notifyDataSetChanged after each
            // reload rebinds the rows with current positions.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is captured before the request, so the local delete and the toast
                    // use the topic that was tapped.
                    final String name = followings.get(position).getNAME();
                    // When offline, no request is sent and the topic stays; only a snackbar is
                    // shown.
                    if (AppUtils.isNetworkConnected(context)) {

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("OS", "Android");
                        map.put("Action", "MC - My Topics - Remove");
                        map.put("Page", "My Collections Page");
                        AppUtils.trackAppClick(context, map);

                        dimViewShowOther(recyclerView, animateLayout);

                        // Removes the topic on the server first, using the user id, the topic name
                        // and the fixed "2" argument; the local row is deleted only after a
                        // successful reply.
                        Call<DynamoDbUpdation> call = ApiServiceFactory.createLiveService().deleteFollowing(userDetails.getUuID(), followings.get(position).getNAME(), "2");
                        call.enqueue(new Callback<DynamoDbUpdation>() {
                            @Override
                            public void onResponse(Call<DynamoDbUpdation> call, Response<DynamoDbUpdation> response) {
                                // Retrofit calls onResponse for non-2xx replies as well, so a
                                // rejected request only restores the grid and keeps the local
                                // topic. The name captured at click time is used, because the
                                // list may have been reloaded since.
                                if (!response.isSuccessful()) {
                                    showViewHideOther(recyclerView, animateLayout);
                                    return;
                                }
                                // Deletes the local row for the topic by name, then the list is
                                // re-read from the database rather than edited in place.
                                repository.deleteFollowingNews(name);

                                // If the id became empty meanwhile, the list is not reloaded and
                                // the overlay is left up.
                                if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                                    followings.clear();
                                    followings = repository.getFollowings(userDetails.getUuID());
                                    showViewHideOther(recyclerView, animateLayout);
                                }

                                // Removing the last topic switches the screen to the same empty
                                // state that loadFollowings shows.
                                if (followings.size() == 0) {
                                    titleText.setVisibility(View.VISIBLE);
                                    editDoneText.setVisibility(View.GONE);
                                    followingLayout.setVisibility(View.GONE);
                                    noFollowingLayout.setVisibility(View.VISIBLE);
                                    messageText.setText("You are not following any topics.");
                                }

                                adapter.notifyDataSetChanged();
                                Toast.makeText(context, "You're not following " + name, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(Call<DynamoDbUpdation> call, Throwable t) {
                                // On a network or conversion failure, the grid is restored and the
                                // local topic is kept.
                                t.printStackTrace();
                                showViewHideOther(recyclerView, animateLayout);
                            }
                        });
                    } else {
                        showSnackbar(getResources().getString(R.string.no_internet));
                    }
                }
            });

            // Tapping a row opens a detailed search for that topic; the "" prefix turns a null
            // name into "null".
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Action", "MC - My Topics - Click");
                    map.put("Type", "Search Page");
                    map.put("Page", "My Collections Page");
                    AppUtils.trackAppClick(context, map);

                    Intent intent = new Intent(context, DetailedSearchActivity.class);
                    intent.putExtra("key", "" + followings.get(position).getNAME());
                    intent.putExtra("activity", "tab_home");
                    // The context is the activity, so no new-task flag is needed to start the
                    // search screen.
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current followings field, so the count follows each reload once the
            // adapter is notified.
            return followings.size();
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Looks up the title, delete icon and tappable frame once per row view, so rebinding skips
         * findViewById.
         */
        private class FollowingViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView deleteIcon;
            private FrameLayout frame;

            public FollowingViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.mTxtFollowingName);
                deleteIcon = (ImageView) itemView.findViewById(R.id.mFolllowingDelete);
                frame = (FrameLayout) itemView.findViewById(R.id.mFrameFollowing);
            }
        }
    }
}
