/*
 * Shows the signed-in user's bookmarks as a grid of page thumbnails read from the local magazine
 * database. onCreate opens the database and fixes the thumbnail size. onCreateView binds the views
 * and calls loadBookmarks, which reads the user details on a pool thread and then either shows a
 * login prompt or, after a 500 ms delay, fills the shared bookmarks list and builds the grid. The
 * inner adapter reads that same list field on every call, so each reload replaces the list and
 * then rebuilds or notifies. The delete link opens a confirm dialog whose task calls the remote
 * delete and, when the status is "Success", updates the database and reloads the list.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.DeleteBookmark;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.ViewCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BookmarksFragment extends Fragment {
    /**
     * Reloads replace this list with a new database result rather than filling it in place; the
     * adapter reads the field on each call, so after a notify it sees the newest list.
     */
    public ArrayList<Bookmarks> bookmarks = new ArrayList<>();
    /**
     * Replaced by openBookmark with the issues stored for the tapped bookmark's magazine and
     * issue.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    /**
     * Holds "1" or "2", set from position by loadBookmarks; it is passed to the bookmark query and
     * also picks how each row draws its images.
     */
    String contentType;
    UserDetails userDetails;
    LinearLayout loginLayout, emptyLayout, favouriteLayout;
    TextView emptyText;
    private TextView loginDescText;
    private Button loginButton;
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Carries only the one bookmark being deleted, since saveBookmarks takes a list.
     */
    ArrayList<Bookmarks> selectedBookmarks = new ArrayList<Bookmarks>();
    /**
     * The host activity, cast in onCreate; an activity that does not implement ViewCallback makes
     * that cast throw ClassCastException.
     */
    private ViewCallback scrollListener;
    /**
     * Read from the "position" argument; 1 selects content type "1" and any other value selects
     * "2".
     */
    private int position;
    private RecyclerView bookmarkGrid;
    private Context context;
    private DisplayMetrics displayMetrics;
    BookmarkAdapter adapter;
    private FrameLayout animateLayout;
    /**
     * imageLoader draws the issue-cover rows and bookmarkImageLoader draws the two-page spreads.
     */
    private ImageLoader imageLoader, bookmarkImageLoader;
    MagazineDao dataStore;
    /**
     * Read from a string resource; "1" selects the smaller thumbnail size in
     * updateImageLayoutParams.
     */
    private String screenType;
    private int orientation;
    private TransparentProgressDialog loadingDialog;

    /**
     * Sets the column count by orientation, builds the adapter once and afterwards only notifies
     * it. The isAdded guard matters because this runs from a delayed runnable and from
     * refreshList, either of which can fire after the fragment is detached.
     */
    private void setupRecyclerView() {
        if (isAdded()) {
            if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
                // Column counts come from integer resources, so portrait and landscape can use
                // different counts per device configuration.
                GridLayoutManager layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark));
                bookmarkGrid.setHasFixedSize(true);
                bookmarkGrid.setLayoutManager(layoutManager);
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark_land));
                bookmarkGrid.setHasFixedSize(true);
                bookmarkGrid.setLayoutManager(layoutManager);
            }

            // The adapter is created and bound once; later calls only notify it, which is enough
            // because it reads the bookmarks field directly.
            if (adapter == null) {
                adapter = new BookmarkAdapter(context);
                bookmarkGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The hide event is forwarded as onRefresh and the show event as onDetach2 on the
            // host callback. Both are skipped when the host gave no callback.
            bookmarkGrid.setOnScrollListener(new HideOnScrollListener() {
                @Override
                public void onHide() {
                    if (scrollListener != null) {
                        scrollListener.onRefresh();
                    }
                }

                @Override
                public void onShow() {
                    if (scrollListener != null) {
                        scrollListener.onDetach2();
                    }
                }
            });
        }
    }

    /**
     * Ends the loading state: the grid fades back to full opacity and the overlay fades to
     * transparent over the platform's long animation time, then the overlay is removed from
     * layout.
     */
    private void hideLoadingAnimation(final View listView, final View emptyView) {
        if (isAdded()) {
            listView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            // emptyView is the overlay; it is set GONE only when its fade ends, so it stays on
            // screen while fading.
            emptyView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            emptyView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Starts the loading state by dimming the grid to 0.3 opacity and fading the overlay in over
     * the short animation time. It has no isAdded check and is called only after onPostExecute has
     * checked isAdded.
     */
    private void showLoadingAnimation(final View view, final View viewParent) {
        view.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        viewParent.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The overlay is made VISIBLE only when its fade-in animation ends.
                        viewParent.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The login button clears the store-instance preference flag and starts the login screen; any
     * result comes back to this fragment under request code 501.
     */
    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flag is also cleared in openBookmark before leaving for the reader.
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });
    }

    /**
     * Builds the single LayoutParams shared by both thumbnails of every row: 80 by 120 dp when
     * screenType is "1", otherwise 100 by 140 dp, each converted to pixels and truncated to int.
     */
    private void updateImageLayoutParams(Context context) {
        // screenType must already be set, which onCreate does before calling this.
        if (screenType.equals("1")) {
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(80, context),
                    (int) AppUtils.dpToPixels(120, context));
        } else {
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(100, context),
                    (int) AppUtils.dpToPixels(140, context));
        }
    }

    /**
     * The context kept here is used by onCreate and the adapter before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs an attached activity, which onCreate always has.
        scrollListener = (ViewCallback) getActivity();

        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        bookmarkImageLoader = new ImageLoader(getContext());
        dataStore = new MagazineDao(context);
        // If the handle from openDatabase is not open, a writable database is opened instead, so
        // later queries have an open connection.
        if (!dataStore.openDatabase().isOpen()) {
            dataStore.openWritableDatabase();
        }
        loadingDialog = new TransparentProgressDialog(context, false);
        // The fragment must be created with arguments; without them getArguments returns null and
        // this line throws.
        position = getArguments().getInt("position");
        // Must come after screenType is read, since the size depends on it.
        updateImageLayoutParams(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.bookmarks_layout, null);
        favouriteLayout = (LinearLayout) myView.findViewById(R.id.mLinearFavourite);
        loginLayout = (LinearLayout) myView.findViewById(R.id.mLinearFavLogin);
        emptyLayout = (LinearLayout) myView.findViewById(R.id.mNothingFoundFavFrag);
        bookmarkGrid = (RecyclerView) myView.findViewById(R.id.mGridFavourite);
        animateLayout = (FrameLayout) myView.findViewById(R.id.favorite_list_animate_layout);

        emptyText = (TextView) myView.findViewById(R.id.mTxtNothingFoundFavFrag);
        loginDescText = (TextView) myView.findViewById(R.id.mTxtLoginMagazineDesc);
        loginButton = (Button) myView.findViewById(R.id.mBtnLogFavFrag);
        // Calling loadBookmarks before setupLoginButton is fine because the views it touches are
        // used only in onPostExecute, which runs on the main thread after this method returns.
        loadBookmarks();
        setupLoginButton();
        return myView;
    }

    /**
     * Picks the content type, then loads user details on a pool thread and decides what to show.
     * For example position 1 gives "1", and position 0 or 2 gives "2".
     */
    public void loadBookmarks() {
        if (position == 1) {
            contentType = "1";
        } else {
            contentType = "2";
        }
        // This read runs on the calling thread; doInBackground reads again and overwrites the
        // field, and that later value is the one onPostExecute checks.
        userDetails = dataStore.getUserDetails();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isAdded()) {
                    // A null or empty user id shows the login prompt and hides both the grid and
                    // the empty message; the grid is still set up with whatever the list holds.
                    if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                        setupRecyclerView();
                        favouriteLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        loginDescText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_bookmarks));
                    } else {
                        // The overlay appears at once and the query runs only after the 500 ms
                        // delay below.
                        showLoadingAnimation(bookmarkGrid, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        orientation = context.getResources().getConfiguration().orientation;
                        displayMetrics = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // The Handler is created on the main thread inside onPostExecute, so the
                        // runnable also runs there after 500 ms; it has no isAdded check of its
                        // own, but setupRecyclerView and hideLoadingAnimation do.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both branches query with the current contentType and handle an
                                // empty result the same way: grid hidden, empty message shown.
                                if (contentType.equals("1")) {
                                    bookmarks.clear();
                                    // The old list is cleared and then replaced by the query
                                    // result, with an empty filter string and the user's age
                                    // rating.
                                    bookmarks = dataStore.getBookmarks(userDetails.getUuID(), contentType, "", userDetails.getAgeRating());

                                    if (bookmarks.size() > 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                        favouriteLayout.setVisibility(View.VISIBLE);
                                        setupRecyclerView();
                                    } else {
                                        favouriteLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        if (getActivity() != null) {
                                            // The text is set only while an activity is present,
                                            // because the runnable may fire after detachment.
                                            emptyText.setText(getActivity().getResources().getString(R.string.no_bookmarks_found));
                                        }
                                    }
                                } else {
                                    bookmarks.clear();
                                    bookmarks = dataStore.getBookmarks(userDetails.getUuID(), contentType, "", userDetails.getAgeRating());

                                    if (bookmarks.size() > 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                        favouriteLayout.setVisibility(View.VISIBLE);
                                        setupRecyclerView();
                                    } else {
                                        favouriteLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        if (getActivity() != null) {
                                            emptyText.setText(getActivity().getResources().getString(R.string.no_bookmarks_found));
                                        }
                                    }
                                }

                                // Runs whether or not bookmarks were found, so the overlay is
                                // always removed and the grid's opacity restored.
                                hideLoadingAnimation(bookmarkGrid, animateLayout);
                            }
                        }, 500);
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the thread pool; the field is read by onPostExecute on the main thread.
                userDetails = dataStore.getUserDetails();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebinds the layout manager for the current orientation and notifies the adapter without
     * querying the database again.
     */
    public void refreshList() {
        setupRecyclerView();
    }

    /**
     * Draws each bookmark as a pair of page images or an issue cover, plus title, date and a
     * delete link. It holds no data of its own and reads the fragment's bookmarks and contentType
     * fields.
     */
    class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * Scratch values overwritten on every bind and only used within it.
         */
        private int leftPage, rightPage;
        private LayoutInflater inflater;


        public int getItemCount() {
            return bookmarks.size();
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            final BookmarkViewHolder holder = (BookmarkViewHolder) holder1;
            // The page info string is split on "-" and only its first part is used as the page
            // number.
            String[] s = bookmarks.get(position).getPi().split("-");

            try {
                // Pages are paired into a spread. For example page 6 is even, giving left 5 and
                // right 6; page 7 is odd, giving left 5 and right 6 as well; both show the label
                // "6-7".
                if (contentType.equals("1")) {
                    s[0] = s[0].trim();
                    if (Integer.parseInt(s[0]) % 2 == 0) {
                        leftPage = Integer.parseInt(s[0]) - 1;
                        rightPage = Integer.parseInt(s[0]);
                    } else {
                        leftPage = Integer.parseInt(s[0]) - 2;
                        rightPage = Integer.parseInt(s[0]) - 1;
                    }
                    // Thumbnail paths follow storagePath/mid/mid/iss_id/<page>_1 as file URLs, one
                    // for each page of the spread.
                    String imageurl1 = "file://" + EvrorexApp.storagePath + "/" + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getIss_id() + "/" + Integer.toString(leftPage) + "_1";
                    String imageurl2 = "file://" + EvrorexApp.storagePath + "/" + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getIss_id() + "/" + Integer.toString(rightPage) + "_1";
                    bookmarkImageLoader.loadThumbnail(imageurl1, holder.coverImage);
                    bookmarkImageLoader.loadThumbnail(imageurl2, holder.secondCoverImage);
                    holder.pageNumberText.setText((leftPage + 1) + "-" + (rightPage + 1));
                } else if (contentType.equals("2") && bookmarks.get(position).getFt().equalsIgnoreCase("1")) {
                    s[0] = s[0].trim();
                    if (Integer.parseInt(s[0]) % 2 == 0) {
                        leftPage = Integer.parseInt(s[0]) - 1;
                        rightPage = Integer.parseInt(s[0]);
                    } else {
                        leftPage = Integer.parseInt(s[0]) - 2;
                        rightPage = Integer.parseInt(s[0]) - 1;
                    }
                    String imageurl1 = "file://" + EvrorexApp.storagePath + "/Books/" + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getIss_id() + "/" + Integer.toString(leftPage) + "_1";
                    String imageurl2 = "file://" + EvrorexApp.storagePath + "/Books/" + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getMid() + "/"
                            + bookmarks.get(position).getIss_id() + "/" + Integer.toString(rightPage) + "_1";

                    bookmarkImageLoader.loadThumbnail(imageurl1, holder.coverImage);
                    bookmarkImageLoader.loadThumbnail(imageurl2, holder.secondCoverImage);
                    holder.pageNumberText.setText((leftPage + 1) + "-" + (rightPage + 1));
                } else {
                    // Any other bookmark shows its raw page info, passes an empty path for the
                    // first image, and puts the issue cover (named iss_id_iss_id in
                    // .EvrorexImages) in the second image.
                    holder.pageNumberText.setText(bookmarks.get(position).getPi());
                    String issueCoverUrl1 = "file://" + EvrorexApp.storagePath + "/.EvrorexImages/" + bookmarks.get(position).getIss_id() + "_"
                            + bookmarks.get(position).getIss_id();
                    imageLoader.loadThumbnail("", holder.coverImage);
                    imageLoader.loadThumbnail(issueCoverUrl1, holder.secondCoverImage);
                }
            } catch (Exception e) {
                // Any exception in image binding, such as a NumberFormatException from non-numeric
                // page info, is printed, and the row still gets its title, date and listeners
                // below.
                e.printStackTrace();
            }

            // The tag holds the adapter position of this row.
            holder.deleteText.setTag(position);

            holder.magazineNameText.setText(bookmarks.get(position).getTit());

            String[] words = null;

            // The first part of bd before a "." is read as an epoch time. More than 10 characters
            // is taken as milliseconds; otherwise it is seconds times 1000. For example
            // "1500000000.25" keeps "1500000000", ten characters, so it becomes 1500000000000 ms
            // and is formatted as "MMM dd, yyyy" in the default locale and time zone.
            try {
                if (bookmarks.get(position).getBd() != null) {
                    words = bookmarks.get(position).getBd().split("\\.");
                }
                if (words != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                    String dateString;

                    if (words[0].length() > 10) {
                        dateString = formatter.format(Long.valueOf(words[0]));
                    } else {
                        dateString = formatter.format(Long.valueOf(Long.valueOf(words[0]) * 1000));
                    }
                    holder.issueNameText.setText(dateString);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A non-numeric date is recorded with the crash reporter, and the raw bd string is
                // shown instead.
                CrashReporter.recordException2(e);
                holder.issueNameText.setText(bookmarks.get(position).getBd());
            }
            // Each listener keeps the position from bind time and uses it later as an index into
            // the current bookmarks list.
            holder.deleteText.setOnClickListener(new DeleteDialogListener(position));
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBookmark(position);
                }
            });
            holder.secondCoverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBookmark(position);
                }
            });
        }

        /**
         * Opens the reader at the bookmarked page, but only for content type "1"; for other types
         * the tap does nothing.
         */
        protected void openBookmark(int position) {

            if (contentType.equals("1")) {
                issues.clear();
                // issues is replaced with the stored issues for this bookmark's magazine and
                // issue.
                issues = dataStore.getIssues(bookmarks.get(position).getMid(), "0", bookmarks.get(position).getIss_id());
                HashMap<String, Object> trackingMap = new HashMap<String, Object>();
                trackingMap.put("OS", "Android");
                trackingMap.put("Type", "Magazine Reader Page");
                trackingMap.put("Action", "MC - Bookmarks - Click");
                trackingMap.put("Page", "My Collections Page");
                AppUtils.trackAppClick(context, trackingMap);
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                // The page extra is the trimmed first part of the page info as a string, not the
                // spread computed during binding.
                String[] s = bookmarks.get(position).getPi().split("-");
                s[0] = s[0].trim();
                Intent magazinedetailss = new Intent(context,
                        PDFActivity.class);
                magazinedetailss.putExtra("magazineName",
                        bookmarks.get(position).getTit());
                magazinedetailss.putExtra("magazineId",
                        bookmarks.get(position).getMid());
                magazinedetailss.putExtra("editionId",
                        bookmarks.get(position).getIss_id() + "");
                magazinedetailss.putExtra("page", s[0]);
                magazinedetailss.putExtra("user_selected", "bookmark");
                magazinedetailss.setAction("android.intent.action.VIEW");
                // The reader is started with CLEAR_TOP, and any result returns to this fragment
                // under request code 104.
                magazinedetailss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                magazinedetailss.putExtra("isLib", true);
                magazinedetailss.putExtra("libraryId",
                        PreferenceHelper.getInstance(context).getLibraryId());
                startActivityForResult(magazinedetailss, 104);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.bookmarkrow, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(view);
            return holder;
        }

        /**
         * Opens a confirm dialog for the row at the stored position; close and cancel only dismiss
         * it, while confirm hands off to ConfirmDeleteListener.
         */
        class DeleteDialogListener implements View.OnClickListener {
            final int position;

            DeleteDialogListener(final int position) {
                this.position = position;
            }


            public void onClick(View v) {
                // The dialog is built on the activity, so this needs the fragment to be attached
                // when the link is tapped.
                final Context context = getActivity();
                final Dialog lib_dialog = new Dialog(context);
                lib_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                lib_dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                lib_dialog.setContentView(R.layout.bookmark_delete);
                LinearLayout closebtnLayout = (LinearLayout) lib_dialog
                        .findViewById(R.id.delete_closebtn);
                closebtnLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        lib_dialog.dismiss();
                    }
                });
                TextView libdelete = (TextView) lib_dialog
                        .findViewById(R.id.delete_yes);
                libdelete.setOnClickListener(new ConfirmDeleteListener(this, context, lib_dialog));
                TextView libcancel = (TextView) lib_dialog
                        .findViewById(R.id.delete_no);

                libcancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        lib_dialog.dismiss();
                    }
                });
                lib_dialog.show();


            }

            /**
             * On confirm, logs a tracking event and starts the delete task; the task dismisses the
             * dialog in onPreExecute.
             */
            class ConfirmDeleteListener implements View.OnClickListener {
                final DeleteDialogListener dialogListener;
                private final Context context;
                final Dialog dialog;

                ConfirmDeleteListener(final DeleteDialogListener dialogListener, Context context, Dialog dialog) {
                    this.dialogListener = dialogListener;
                    this.context = context;
                    this.dialog = dialog;
                }


                public void onClick(View v) {
                    HashMap<String, Object> trackingMap = new HashMap<String, Object>();
                    trackingMap.put("OS", "Android");
                    trackingMap.put("Action", "MC - Bookmarks - Delete");
                    trackingMap.put("Page", "My Collections Page");
                    AppUtils.trackAppClick(context, trackingMap);
                    new DeleteBookmarkTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                /**
                 * Calls the remote delete off the main thread, updates the database on success,
                 * then reloads the list and refreshes the grid on the main thread.
                 */
                @SuppressLint("StaticFieldLeak")
                class DeleteBookmarkTask extends AsyncTask<Void, Void, DeleteBookmark> {
                    final ConfirmDeleteListener confirmListener;

                    DeleteBookmarkTask(final ConfirmDeleteListener confirmListener) {
                        this.confirmListener = confirmListener;
                    }

                    @Override
                    protected DeleteBookmark doInBackground(Void... params) {
                        Bookmarks bookmarks = new Bookmarks();
                        final DeleteDialogListener del = confirmListener.dialogListener;
                        // The bookmark is read from the fragment's current list by the position
                        // captured when the row was bound.
                        bookmarks = BookmarksFragment.this.bookmarks.get(del.position);
                        UserDataApi userDataApi = new UserDataApi(confirmListener.context);
                        UserId id = new UserId();
                        id.setUid(userDetails.getUuID());
                        id.setMid(bookmarks.getMid());
                        id.setIss_id(bookmarks.getIss_id());
                        id.setOs("android");
                        id.setPi(bookmarks.getPi());
                        id.setId(bookmarks.getId());
                        // The request carries the device's ANDROID_ID as the udid.
                        id.setUdid(Settings.Secure.getString(
                                confirmListener.context.getContentResolver(),
                                Settings.Secure.ANDROID_ID));

                        DeleteBookmark deleteBookmark = userDataApi.deleteBookmark(id);

                        // With a null response nothing local changes, and onPostExecute only
                        // dismisses the progress dialog.
                        if (deleteBookmark != null) {
                            // The local steps run in a fixed order: delete by id, save the single
                            // bookmark into list "2", then remove by id. The in-memory list is
                            // reloaded in onPostExecute, on the main thread.
                            if (deleteBookmark.getStatus().equals("Success")) {
                                String bk_id = BookmarksFragment.this.bookmarks.get(del.position).getId();
                                selectedBookmarks.clear();
                                Bookmarks selectedBookmark = new Bookmarks();
                                selectedBookmark = BookmarksFragment.this.bookmarks.get(del.position);
                                selectedBookmarks.add(selectedBookmark);
                                dataStore.deleteBookmark(bk_id);
                                dataStore.saveBookmarks(selectedBookmarks, "2");
                                dataStore.deleteBookmark2(bk_id);
                            }
                        }
                        return deleteBookmark;
                    }

                    /**
                     * Does nothing once the fragment has no activity. The progress dialog is
                     * dismissed whatever the result.
                     */
                    protected void onPostExecute(DeleteBookmark deleteBookmark) {
                        if (getActivity() != null) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (deleteBookmark != null) {
                                // After a successful delete the database is reopened if closed,
                                // the user details are read again, and the list is reloaded for
                                // the same content type.
                                if (deleteBookmark.getStatus().equals("Success")) {
                                    if (!dataStore.openDatabase().isOpen()) {
                                        dataStore.openWritableDatabase();
                                    }
                                    UserDetails userDetails = dataStore.getUserDetails();
                                    bookmarks.clear();
                                    bookmarks = dataStore.getBookmarks(userDetails.getUuID(), contentType, "", userDetails.getAgeRating());
                                    // With no bookmarks left, the empty message replaces the grid
                                    // and the login prompt stays hidden.
                                    if (bookmarks.size() == 0) {
                                        favouriteLayout.setVisibility(View.GONE);
                                        loginLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        emptyText.setText(getActivity().getResources().getString(R.string.no_bookmarks_found));
                                    }
                                    // Notifying is enough because the adapter reads the bookmarks
                                    // field that was just replaced.
                                    adapter.notifyDataSetChanged();
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        confirmListener.dialog.dismiss();
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                }
            }

        }

        /**
         * The id is simply the adapter position, so it changes whenever items shift.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * The inflater is taken from the context given here and used by onCreateViewHolder.
         */
        private BookmarkAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Binds the row's views once; both images take the single LayoutParams built in
         * updateImageLayoutParams, so every thumbnail has the same size.
         */
        private class BookmarkViewHolder extends RecyclerView.ViewHolder {
            private TextView issueNameText, magazineNameText, pageNumberText,
                    deleteText;
            private ImageView coverImage, secondCoverImage;

            public BookmarkViewHolder(View view) {
                super(view);
                issueNameText = (TextView) view.findViewById(R.id.bookmark_issuename);
                magazineNameText = (TextView) view.findViewById(R.id.bookmark_magazinename);
                coverImage = (ImageView) view.findViewById(R.id.bookmark_image);
                secondCoverImage = (ImageView) view.findViewById(R.id.bookmark_image1);
                pageNumberText = (TextView) view.findViewById(R.id.pageno);
                deleteText = (TextView) view.findViewById(R.id.bookmark_delete);
                coverImage.setLayoutParams(imageLayoutParams);
                secondCoverImage.setLayoutParams(imageLayoutParams);
            }
        }
    }
}
