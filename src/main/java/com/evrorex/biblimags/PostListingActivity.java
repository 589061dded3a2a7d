/*
 * Shows one community group's posts in a two-column staggered grid and handles following the
 * group, picking a country filter, liking, sharing and opening articles. onCreate reads the launch
 * extras, which come in two shapes: a notification launch carrying "userId", or a normal launch.
 * It then calls loadPosts, whose result either creates the PostAdapter or is handed to it.
 * pageNumber and canLoadMore tie the scroll listener to loadPosts, and countryId and storeId feed
 * the query. Each network call runs in an AsyncTask on the thread pool, and those background
 * methods also write fields such as userId, storeId and pageNumber that the UI thread reads.
 */
package com.evrorex.biblimags;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.adapters.PostAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.IssueSharingProperty;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.models.UpdateCountry;
import com.evrorex.biblimags.models.UserAction;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.task.ArticleTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the adapter's PostListener for user, comment, like, share, issue and login clicks, and
 * as the ArticleListener that receives ArticleTask results.
 */
public class PostListingActivity extends AppCompatActivity implements
		PostAdapter.PostListener, ArticleTask.ArticleListener {
	private RecyclerView recyclerView;
	private Button followButton;
	private TransparentProgressDialog pd;
	private TextView followerstxt, posttxt, article_following_text, posttitle,
			noPostTextView;
	private ImageView settings;
	private FrameLayout framelayout;
	private UserDetails userDatails;
	/**
	 * storeId starts at "0", the same id loadStores gives its synthetic "All Countries" entry;
	 * loadPosts sends it as the store filter.
	 */
	private String groupTitle, isFollow, groupId, userId = "", language, storeId = "0",
			pid = "", followersCount, postCount, followLabel;
	private Context ctx;
	private Button countryButton;

	private PostAdapter adapter;
	/**
	 * Empty means no country is known yet; loadPosts copies it into storeId only when it is
	 * non-empty, and each loaded page overwrites it with the server's country.
	 */
	private String countryId = "";
	private TransparentProgressDialog dialog;
	/**
	 * Shared by loadStores, loadCountries and the country dialog; a dialog row index maps straight
	 * back to this list.
	 */
	private List<Stores> storesList = new ArrayList<Stores>();
	/**
	 * Index into storesList whose name labels the country button; it stays 0 when no store id
	 * matches countryId.
	 */
	private int storeSelected=0;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set from the "postId" extra on a notification launch; when it is longer than one character,
	 * the first page can open that post on its own screen.
	 */
	private String notificationPostId = "";
	private MagazineDao dbHelper;

	/**
	 * Fetches the store list, appends an "All Countries" entry, sorts it and stores it in the
	 * local database. It does not set the country button, so the new list labels it only on a
	 * later loadCountries call.
	 */
	private void loadStores() {
		AsyncTask<Void, Void, Void> getStoresTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				storesList.clear();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					ApiServices endpoint = ApiServiceFactory
							.createMagServicesProdService();

					// The response body replaces storesList wholesale, so the list cleared in
					// onPreExecute is not the one filled here. A null body leaves an empty list.
					List<Stores> body = endpoint.getStores().execute().body();
					storesList = body != null ? body : new ArrayList<Stores>();

					// Synthetic entry with id "0" so the dialog offers an unfiltered choice; it is
					// added even when the server returned nothing.
					Stores store = new Stores();
					store.setStore_id("0");
					store.setStore_name("All Countries");
					store.setCountry_code("All Countries");
					store.setFlag("");
					storesList.add(store);

					// Uses the natural ordering of Stores, so the "All Countries" entry lands
					// wherever that compareTo places it.
					if (storesList != null && storesList.size() > 0)
						Collections.sort(storesList);

				} catch (Exception e) {
					CrashReporter.recordException2(e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Uses its own MagazineDao, not the dbHelper field, and saves on the UI thread
				// after the fetch.
				MagazineDao dbHelper = new MagazineDao(ctx);
				dbHelper.openWritableDatabase();
				dbHelper.saveStores(storesList);

			}
		};
		getStoresTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Saves countryId for this user and group on the server and, when a body comes back, reloads
	 * from page 1. The progress dialog is non-cancelable, so the screen is blocked until the call
	 * returns.
	 */
	private void updateCountry2() {
		AsyncTask<Void, Void, UpdateCountry> updateCountryTask = new AsyncTask<Void, Void, UpdateCountry>() {

			@Override
			protected void onPreExecute() {

				dialog = new TransparentProgressDialog(
						PostListingActivity.this);
				dialog.setCancelable(false);
				if (dialog != null)
					dialog.show();
			}

			@Override
			protected UpdateCountry doInBackground(Void... params) {

				UpdateCountry country = null;
				try {
					ApiServices endpoint = ApiServiceFactory
							.createCommunityApiService();
					country = endpoint.updateCountry(userId,
							groupId, countryId).execute().body();
				} catch (Exception e) {
					CrashReporter.recordException2(e);
				}
				return country;
			}

			@Override
			protected void onPostExecute(UpdateCountry result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result != null) {
					// Setting the spinner before loadPosts matters: loadPosts treats a refreshing
					// layout as a fresh load and scrolls to the top instead of paging.
					pageNumber = 1;
					swipeRefreshLayout.setRefreshing(true);
					loadPosts();
				}
			}
		};
		updateCountryTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private StaggeredGridLayoutManager layoutManager;

	/**
	 * Triggers paging when the end of the list comes into view. Example: 6 children visible, first
	 * visible at 24, 30 items in total gives 6 + 24 = 30 >= 30, so the next page loads.
	 */
	private RecyclerView.OnScrollListener onScrollListener() {

		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int[] firstVisibleItemPositions = layoutManager
						.findFirstVisibleItemPositions((int[]) null);
				int firstVisibleItemPosition = firstVisibleItemPositions != null
						&& firstVisibleItemPositions.length > 0 ? firstVisibleItemPositions[0]
						: 0;

				// load the next page once the end of the list is visible
				if (canLoadMore && pageNumber != 0
						&& (visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
					// Cleared before the request so further scroll events cannot start a second
					// load; loadPosts sets it back when its result arrives.
					canLoadMore = false;
					loadPosts();
				}

			}
		};

	}

	/**
	 * One-based page sent to the server. loadPosts raises it after a full page and sets it to 0
	 * when a page is short, which stops the scroll listener; refresh and country changes reset it
	 * to 1.
	 */
	private int pageNumber = 1;
	private boolean canLoadMore = true;

	private void showSnackbar(String text) {
		View coordinatorLayout = findViewById(R.id.coordinatorLayout);
		// An action listener is needed for the "OK" button to appear at all; tapping it runs no
		// code of its own.
		Snackbar snackbar = Snackbar.make(coordinatorLayout, text,
				Snackbar.LENGTH_LONG).setAction("OK",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		snackbar.setActionTextColor(Color.WHITE);
		View sbview = snackbar.getView();
		TextView textView = (TextView) sbview
				.findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.FILL);
		textView.setTextColor(Color.YELLOW);
		snackbar.show();
	}

	/**
	 * Passed to the follow API and to the login and settings screens. It comes from "followType"
	 * on a notification launch and from "type" otherwise.
	 */
	private String followType;

	/**
	 * Appended to the analytics event name in shareContent; nothing shown changes it from empty.
	 */
	private String sharingSuffix = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_following);

		ctx = this;

		dbHelper = new MagazineDao(ctx);
		// The DAO is opened for writing only if its default open did not leave the database open.
		if (!(dbHelper.openDatabase().isOpen()))
			dbHelper.openWritableDatabase();
		// A notification launch passes "uniqId" so that notification is marked read before
		// anything else loads.
		if (getIntent().hasExtra("uniqId")) {

			String uniqId = getIntent().getStringExtra("uniqId");
			if (uniqId != null && !uniqId.isEmpty())
				dbHelper.markNotificationRead(uniqId);
		}
		userDatails = dbHelper.getUserDetails();
		if (userDatails != null) {
			userId = userDatails.getUuID();
		}

		// The tip preference defaults to true and is set to false right away, so showHowToPostTip
		// is true only on the first visit; onDestroy acts on it.
		boolean firstTime = PreferenceHelper.getInstance(ctx)
				.getBoolean("tips_how_to_post", true);
		if (firstTime) {
			showHowToPostTip = true;
			PreferenceHelper.getInstance(ctx).putBoolean("tips_how_to_post", false);
		}

		// Default "All" is turned into an empty string by loadPosts before the request.
		language = PreferenceHelper.getInstance(ctx).getString("community_lang_selected",
				"All");
		// Notification launch: every value comes from the extras, isFollow is forced to "2" so the
		// follow button stays hidden and toggleFollow sends nothing, and stored community
		// notifications are deleted.
		if (getIntent().hasExtra("userId")
				&& getIntent().getStringExtra("userId") != null) {
			userId = getIntent().getStringExtra("userId");
			groupId = getIntent().getStringExtra("groupId");
			storeId = getIntent().getStringExtra("sid");
			language = getIntent().getStringExtra("language");
			groupTitle = getIntent().getStringExtra("title");
			followersCount = getIntent().getStringExtra("follows");
			postCount = getIntent().getStringExtra("post");
			pid = getIntent().getStringExtra("postId");
			followType = getIntent().getStringExtra("followType");
			isFollow = "2";
			notificationPostId = pid;
			dbHelper.deleteCommunityNotifications();

		} else {

			// Normal launch: userId stays as read from the local user record above.
			followersCount = getIntent().getStringExtra("follows");
			postCount = getIntent().getStringExtra("post");
			groupId = getIntent().getStringExtra("groupId");
			groupTitle = getIntent().getStringExtra("title");
			isFollow = getIntent().getStringExtra("isFollow");
			followType = getIntent().getStringExtra("type");
		}

		setStatusBarColor(R.color.followingStatusColor);

		recyclerView = (RecyclerView) findViewById(R.id.article_following_list);

		// Two columns; loadPosts later gives the adapter half the list's width as the column
		// width.
		layoutManager = new StaggeredGridLayoutManager(2,
				OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(onScrollListener());
		followerstxt = (TextView) findViewById(R.id.followerstxt);
		posttxt = (TextView) findViewById(R.id.posttxt);
		article_following_text = (TextView) findViewById(R.id.article_following_text);
		followButton = (Button) findViewById(R.id.buttonfollow);
		posttitle = (TextView) findViewById(R.id.posttitle);
		framelayout = (FrameLayout) findViewById(R.id.framelayout_article);
		countryButton = (Button) findViewById(R.id.article_countrybutton);

		followerstxt.setText(followersCount + " Followers");
		posttxt.setText(postCount + " Posts");
		article_following_text.setText(groupTitle);
		posttitle.setText(groupTitle);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.community_post_refresh_layout);

		settings = (ImageView) findViewById(R.id.following_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.post_toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

		pd = new TransparentProgressDialog(this);
		noPostTextView = (TextView) findViewById(R.id.article_nopost);

		// Loads the first page; the country list loads only after posts arrive, through
		// checkDailyCountry.
		loadPosts();

		countryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						PostListingActivity.this, R.style.Theme_pdfPreview);
				builder.setTitle("Select Country");
				ArrayList<String> storeNames = new ArrayList<String>();
				// Names are listed in storesList order, so the tapped index picks the same Stores
				// entry. Until loadCountries fills the list, the dialog is empty.
				for (int i = 0; i < storesList.size(); i++) {
					storeNames.add(storesList.get(i).getStore_name());

				}
				ArrayAdapter listAdapter2 = new ArrayAdapter(
						PostListingActivity.this,
						android.R.layout.simple_list_item_1, storeNames);

				builder.setAdapter(listAdapter2,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String countryName = storesList.get(which)
										.getStore_name();
								countryId = storesList.get(which).getStore_id();
								// updateCountry2 reads countryId on its worker thread, so
								// countryId must be set before this call; storeId and the button
								// label are updated here on the UI thread.
								updateCountry2();
								storeId = countryId;
								countryButton.setText(countryName);
								dialog.dismiss();

							}

						});
				Dialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String fbId = PreferenceHelper.getInstance(PostListingActivity.this)
						.getString("fbId");
				// With no stored fbId the user is sent to log in under request code 57;
				// onActivityResult then sends the follow itself if isFollow is still "0".
				if (fbId == null || fbId.equals("")) {
					Intent i = new Intent(ctx,
							FollowingLoginActivity.class);
					i.putExtra("grpId", groupId);
					i.putExtra("type", followType);
					i.putExtra("followStatus", followLabel);
					startActivityForResult(i, 57);
				} else {
					toggleFollow(groupId, followType);
					// Result 55 and the "communitychange" preference are set for the screen that
					// launched this one and for other readers of that preference.
					setResult(55);
					PreferenceHelper.getInstance(PostListingActivity.this.ctx).putBoolean(
							"communitychange", true);
				}

			}
		});
		// "0" shows a Follow button, "1" labels it UnFollow but hides it, and "2" hides it;
		// onActivityResult repeats this mapping after settings.
		if (isFollow.equals("0")) {
			followButton.setText("Follow");
			followButton.setVisibility(View.VISIBLE);
		} else if (isFollow.equals("1")) {
			followButton.setText("UnFollow");
			followButton.setVisibility(View.INVISIBLE);
		} else if (isFollow.equals("2")) {
			followButton.setVisibility(View.INVISIBLE);
		}
		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent settingsIntent = new Intent(ctx,
						PostSettingActivity.class);
				settingsIntent.putExtra("groupId", groupId);
				settingsIntent.putExtra("type", followType);
				settingsIntent.putExtra("isFollow", isFollow);
				// Request code 58 returns the new follow state as "settingisFollow".
				startActivityForResult(settingsIntent, 58);

			}
		});

		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						int[] pos = null;
						// Checks the first span's first visible item; a refresh runs only when
						// that item is adapter position 0 and the network is up, and every other
						// case stops the spinner and shows the connection message.
						pos = layoutManager
								.findFirstVisibleItemPositions(pos);
						int firstPosition = pos[0];

						RecyclerView.ViewHolder viewHolder = recyclerView
								.findViewHolderForPosition(firstPosition);
						if (viewHolder != null) {
							int currentPosition = viewHolder
									.getAdapterPosition();

							if (layoutManager
									.getItemCount() <= 0
									|| (currentPosition != 0)) {
								swipeRefreshLayout
										.setRefreshing(false);
								showSnackbar(getResources()
										.getString(
												R.string.check_your_internet));

							} else {

								if (AppUtils
										.isNetworkConnected(PostListingActivity.this)) {
									pageNumber = 1;
									swipeRefreshLayout
											.setRefreshing(true);
									loadPosts();
								} else {
									swipeRefreshLayout
											.setRefreshing(false);

									showSnackbar(getResources()
											.getString(
													R.string.check_your_internet));
								}

							}
						} else {
							swipeRefreshLayout.setRefreshing(false);
							showSnackbar(getResources().getString(
									R.string.check_your_internet));
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On the first visit, leaving this screen opens ArticleCommunity with these extras.
		if (showHowToPostTip) {
			Intent i = new Intent(this, ArticleCommunity.class);
			i.putExtra("x", -1);
			i.putExtra("y", -1);
			i.putExtra("i", 4);
			startActivity(i);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Refreshes the country list on every call; the stored "country_date" is rewritten only when
	 * it differs from today's day-month-year string.
	 */
	public void checkDailyCountry() {
		String myDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

		String lastDate = PreferenceHelper.getInstance(ctx).getString(
				"country_date", "");

		if (lastDate.equals("") || !lastDate.equals(myDate)) {

			loadCountries();
			PreferenceHelper.getInstance(ctx).putString("country_date", myDate);
		} else {
			loadCountries();
		}

	}

	/**
	 * Sends the opposite of isFollow on a worker thread. Following sends "1" and unfollowing
	 * sends "2". isFollow and the label change only when the server answers "Success".
	 */
	public void toggleFollow(final String groupId, final String type) {

		AsyncTask<String, Void, UserFollow> usrFollow = new AsyncTask<String, Void, UserFollow>() {

			protected void onPreExecute() {
				super.onPreExecute();
				if (pd != null && !pd.isShowing()) {
					pd.show();
				}
			}

			@Override
			protected UserFollow doInBackground(String... strings) {

				UserFollow responseObj = null;
				try {

					ApiServices endpoint = ApiServiceFactory
							.createCommunityEndpointService();
					if (isFollow.equals("0")) {

						// isFollow is flipped only after the server confirms the change. When
						// isFollow is "2", neither branch runs and no request is made.
						responseObj = endpoint.usrFollow(groupId,
								userId, type, "1").execute().body();
						// The label is chosen before the response arrives; onPostExecute derives
						// the new isFollow from it.
						followLabel = "UnFollow";
					} else if (isFollow.equals("1")) {

						responseObj = endpoint.usrFollow(groupId,
								userId, type, "2").execute().body();
						followLabel = "Follow";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return responseObj;
			}

			protected void onPostExecute(UserFollow result) {
				super.onPostExecute(result);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				if (result != null && result.getStatus() != null
						&& result.getStatus().equals("Success")) {
					// Example: isFollow "0" sends "1", the label becomes "UnFollow", and a
					// "Success" reply makes isFollow "1" with the button reading "UnFollow"; the
					// button's visibility is left as it was.
					isFollow = followLabel.equals("UnFollow") ? "1" : "0";
					followButton.setText(followLabel);
				}

			}

		};
		usrFollow.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs only while storesList is empty. It fills the list from the local database, labels the
	 * button with the entry whose id matches countryId, and fetches from the network through
	 * loadStores when the database has none.
	 */
	public void loadCountries() {
		MagazineDao dbHelper = new MagazineDao(ctx);
		dbHelper.openWritableDatabase();
		if (storesList == null || storesList.size() == 0) {
			storesList = new ArrayList<Stores>();
			storesList.addAll(dbHelper.getCountries());
			if (storesList.size() > 0) {
				for (int i = 0; i < storesList.size(); i++) {
					// The last matching entry wins. Example: countryId "0" matching "All
					// Countries" at index 3 sets storeSelected to 3.
					if (countryId.equals(storesList.get(i)
							.getStore_id())) {
						storeSelected = i;
					}
				}
				countryButton
						.setText(storesList.get(storeSelected)
								.getStore_name());
			} else {
				loadStores();
			}
		}
	}

	/**
	 * Requests the current page of posts for this group, filtered by store and language. The
	 * result either builds the adapter or is handed to it, and the paging flags are reset at the
	 * end.
	 */
	public void loadPosts() {
		AsyncTask<String, Void, PostModels> fetchPosts = new AsyncTask<String, Void, PostModels>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (pd != null && !pd.isShowing()) {
					pd.show();
				}
			}

			@Override
			protected PostModels doInBackground(String... params) {

				PostModels responseObj = null;
				try {
					if (!(dbHelper.openDatabase().isOpen()))
						dbHelper.openWritableDatabase();
					// The user is reread on the worker thread so a login made on another screen is
					// used; a missing id is sent as an empty string.
					userDatails = dbHelper.getUserDetails();
					if (userDatails != null) {
						userId = userDatails.getUuID();

					}
					if (userId == null) {
						userId = "";
					}
					if (countryId.length() > 0) {
						storeId = countryId;
					}
					// This overwrites the field, so "All" is sent as an empty language on this and
					// every later request.
					if (language.equals("All")) {
						language = "";
					}
					ApiServices endpoint = ApiServiceFactory
							.createCommunityEndpointService();
					responseObj = endpoint.getPosts(userId,
							groupId, storeId, language,
							String.valueOf(pageNumber))
							.execute().body();
					// a full page of 30 posts means more pages may follow
					if (responseObj.getPost().size() == 30) {

						// Example: page 1 returning 30 posts moves to page 2; returning 12 sets 0,
						// and scrolling stops asking for more.
						pageNumber = pageNumber + 1;
					} else {
						pageNumber = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return responseObj;
			}

			@Override
			protected void onPostExecute(PostModels result) {
				super.onPostExecute(result);
				if (result != null) {
					noPostTextView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					// The server's country becomes countryId, so later requests send it as storeId
					// and loadCountries selects it in the list.
					countryId = result.getCountry();
					if (result.getPost().size() > 0) {

						// The first non-empty page creates the adapter. Later pages go to
						// updatePosts with true while the swipe spinner shows, which covers
						// pull-to-refresh and country changes, and with false for scroll paging.
						if (recyclerView.getAdapter() == null) {
							adapter = new PostAdapter(ctx, result.getPost(),
									PostListingActivity.this, recyclerView.getWidth() / 2);
							recyclerView.setAdapter(adapter);
							// Checked only when the adapter is first created: if the notified post
							// is not first in the list, it opens on a separate screen carrying
							// this group's details.
							if (notificationPostId.length() > 1
									&& !result.getPost().get(0).getPostid()
											.equals(notificationPostId)) {
								Intent i = new Intent(
										PostListingActivity.this,
										PostNotificationActivity.class);
								i.putExtra("notificationPostId",
										notificationPostId);
								i.putExtra("follow", followersCount);

								i.putExtra("title", groupTitle);

								i.putExtra("userId", userId);
								i.putExtra("typeValue", followType);
								i.putExtra("groupId", groupId);
								i.putExtra("isFollow", isFollow);
								startActivity(i);
							}
							checkDailyCountry();
						} else {
							if (swipeRefreshLayout.isRefreshing()) {
								adapter.updatePosts(result.getPost(), true);
								recyclerView.scrollToPosition(0);
							} else {
								adapter.updatePosts(result.getPost(), false);

							}

						}
					} else {
						// An empty page hides the grid and shows the message, and still loads the
						// country list.
						recyclerView.setVisibility(View.GONE);
						noPostTextView.setVisibility(View.VISIBLE);
						if (result != null) {

							checkDailyCountry();
							noPostTextView.setText("No post available ");

						} else {
							noPostTextView.setText("Server error");
						}
					}
				}

				// Runs even when the request failed, so scrolling can retry; with pageNumber at 0
				// the scroll listener still makes no request.
				canLoadMore = true;
				swipeRefreshLayout.setRefreshing(false);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}

		};
		fetchPosts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.v("requestCode ", String.valueOf(requestCode));
		Log.v("requestCode resultCode", String.valueOf(resultCode));

		// Return from the login screen. The user is reloaded and, if login succeeded and
		// isFollow is "0", the follow is sent with followType.
		if (requestCode == 57) {
			// Replaces the shared dbHelper field and rereads the user, including storeId, since
			// login may have changed them.
			dbHelper = new MagazineDao(ctx);
			if (!(dbHelper.openDatabase().isOpen()))
				dbHelper.openWritableDatabase();
			userDatails = dbHelper.getUserDetails();
			if (userDatails != null) {
				userId = userDatails.getUuID();
				storeId = userDatails.getStoreID();
			}

			if (resultCode == RESULT_OK && "0".equals(isFollow))
				toggleFollow(groupId, followType);

		} else if (requestCode == 58 && data != null) {
			// Settings screen result: the returned state drives the same button mapping as
			// onCreate.
			isFollow = data.getStringExtra("settingisFollow");

			if (isFollow.equals("0")) {

				followButton.setText("Follow");
				followButton.setVisibility(View.VISIBLE);
			} else if (isFollow.equals("1")) {

				followButton.setText("UnFollow");
				followButton.setVisibility(View.INVISIBLE);
			} else if (isFollow.equals("2")) {
				followButton.setVisibility(View.INVISIBLE);
			}
		}

	}

	public boolean showHowToPostTip = false;

	/**
	 * API 21 and up colours the status bar through the window; API 19 and 20 use StatusBarHelper's
	 * tint; older versions are left unchanged.
	 */
	private void setStatusBarColor(int resId) {
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(resId));
		} else if (android.os.Build.VERSION.SDK_INT >= 19) {
			StatusBarHelper tintManager = new StatusBarHelper(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(resId));
		}
	}

	@Override
	public void onUserClick(String uid, String isLike) {

		// Opens the tapped user's posts, passing along the like flag from the adapter.
		Intent intent = new Intent(ctx, CommunityUserPostsActivity.class);
		intent.putExtra("topUserId", uid);
		intent.putExtra("isLike", isLike);

		startActivity(intent);
	}

	@Override
	public void onCommentClick(String postId) {

		// userId is refreshed from the cached user record, not the database, before the likes
		// screen opens for this post and group.
		if (userDatails != null) {
			userId = userDatails.getUuID();
		}
		Intent intent = new Intent(this, GetLikesActivity.class);
		intent.putExtra("postUserId", postId);
		intent.putExtra("grpName", groupTitle);
		intent.putExtra("userId", userId);
		intent.putExtra("grpId", groupId);
		startActivity(intent);
	}

	@Override
	public void openIssue(String line, String toLoad, String articleId) {
		// Passes this activity as the listener, so the task's result arrives in onArticleLoaded or
		// onArticleNotFound below.
		new ArticleTask(this, line, toLoad, articleId);

	}

	/**
	 * Sends a like action to the server on a worker thread; the reply only ends the progress
	 * dialog, and the adapter is not updated here.
	 */
	@Override
	public void onLikeChanged(String postId, String likeType, String tabName,
			String authorId) {
		AsyncTask<String, Void, UserAction> likeTask = new AsyncTask<String, Void, UserAction>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (pd != null && !pd.isShowing()) {
					pd.show();
				}
			}

			@Override
			protected UserAction doInBackground(String... params) {

				UserAction responseObj = new UserAction();
				try {
					ApiServices endpoint = ApiServiceFactory
							.createCommunityEndpointService();
					if (!(dbHelper.openDatabase().isOpen()))
						dbHelper.openWritableDatabase();
					userDatails = dbHelper.getUserDetails();
					// userId is cleared first so a missing user record sends an empty id rather
					// than an earlier one; storeId is also overwritten from the record.
					userId = "";
					if (userDatails != null) {
						userId = userDatails.getUuID();
						storeId = userDatails.getStoreID();
					}
					responseObj = endpoint.usrAction(userId,
							postId, likeType, tabName, authorId).execute()
							.body();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return responseObj;
			}

			@Override
			protected void onPostExecute(UserAction result) {
				super.onPostExecute(result);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

			}
		};
		likeTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onShareClick(Drawable bm, PostModels.Post post) {
		// Unpacks the post into the fields shareArticle needs, passing the drawable the adapter
		// displayed.
		shareArticle(bm, post.getImage(), post.getIssid(), post.getMagid(),
				post.getPosttype(), post.getPostid(), post.getTitle());
	}

	/**
	 * Builds share text from the title and a link, writes the post image to a file and opens the
	 * share chooser. postType "2" links to the magazine; any other value links to the article by
	 * magazine, issue and post id. A user id is added only when it is non-empty and not "0".
	 */
	public void shareArticle(final Drawable drawable, String imageUri,
			String issueId, String magId, String postType, String postId,
			final String articleTitle) {
		String mUrl = imageUri.replaceAll(" ", "%20");
		String url = "http://www.periodica.example";

		if (postType.equalsIgnoreCase("2")) {
			url = url + "/share/mag/" + magId + "?mg_pf=android_periodica";
			if (userDatails != null && userDatails.getUserID() != null
					&& !userDatails.getUserID().isEmpty()
					&& !userDatails.getUserID().equalsIgnoreCase("0")) {
				url = url + "&utm_ID=" + userDatails.getUserID();
			}
			final String postShareUrl = " " + getString(R.string.app_name)
					+ " " + url;
			final String finalPostShareUrl = articleTitle
					+ " Read more on Periodica Community:" + postShareUrl;
			new AsyncTask<String, Void, IssueSharingProperty>() {
				@Override
				protected IssueSharingProperty doInBackground(String... params) {

					String path = Environment.getExternalStorageDirectory()
							.toString();
					OutputStream fOut = null;
					// Hidden folder on external storage; temp.jpg is deleted and rewritten on
					// every share, so only the latest image is kept.
					File file = new File(path, "/.PeriodicaShare");
					file.mkdirs();
					file = new File(file, "temp.jpg");
					if (file.exists()) {
						file.delete();
					}

					try {
						fOut = new FileOutputStream(file);
						// The drawable must be a BitmapDrawable; any other type makes this cast
						// throw, the exception is caught, and the Uri below still points at the
						// file.
						Bitmap pictureBitmap = ((BitmapDrawable) drawable)
								.getBitmap(); // obtaining the Bitmap
						pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								fOut);
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					issueSharingProperty = new IssueSharingProperty();
					// The file is exposed through a FileProvider whose authority is the package
					// name plus ".provider", giving the receiving app a content Uri.
					issueSharingProperty.setScreenShotUri(FileProvider.getUriForFile(PostListingActivity.this, getApplicationContext().getPackageName() + ".provider", file));
					// params[1] is finalPostShareUrl, the second argument passed to
					// executeOnExecutor.
					issueSharingProperty.setShareUrl(params[1]);
					return issueSharingProperty;

				}

				@Override
				protected void onPostExecute(
						IssueSharingProperty issueSharingProperty) {
					super.onPostExecute(issueSharingProperty);
					int issueShareBy = issueSharingProperty.getShareBy();
					shareContent(finalPostShareUrl,
							issueSharingProperty.getScreenShotUri());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

				}

				private IssueSharingProperty issueSharingProperty;

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}

				protected void onPreExecute() {
					super.onPreExecute();
					if (pd != null && !pd.isShowing()) {
						pd.show();
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mUrl, finalPostShareUrl);
		} else {
			// Article link built from magazine, issue and post id; the rest matches the magazine
			// branch.
			url = url + "/articles/" + magId + "/" + issueId + "/" + postId
					+ "?mg_pf=android_periodica";
			if (userDatails != null && userDatails.getUserID() != null
					&& !userDatails.getUserID().isEmpty()
					&& !userDatails.getUserID().equalsIgnoreCase("0")) {
				url = url + "&utm_ID=" + userDatails.getUserID();
			}
			final String postShareUrl = " " + getString(R.string.app_name)
					+ " " + url;
			final String finalPostShareUrl = articleTitle
					+ " Read more on Periodica Community:" + postShareUrl;
			new AsyncTask<String, Void, IssueSharingProperty>() {
				@Override
				protected IssueSharingProperty doInBackground(String... params) {

					String path = Environment.getExternalStorageDirectory()
							.toString();
					OutputStream fOut = null;
					File file = new File(path, "/.PeriodicaShare");
					file.mkdirs();
					file = new File(file, "temp.jpg");
					if (file.exists()) {
						file.delete();
					}

					try {
						fOut = new FileOutputStream(file);
						Bitmap pictureBitmap = ((BitmapDrawable) drawable)
								.getBitmap(); // obtaining the Bitmap
						pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								fOut);
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					issueSharingProperty = new IssueSharingProperty();
					issueSharingProperty.setScreenShotUri(FileProvider.getUriForFile(PostListingActivity.this, getApplicationContext().getPackageName() + ".provider", file));
					issueSharingProperty.setShareUrl(params[1]);
					return issueSharingProperty;

				}

				@Override
				protected void onPostExecute(
						IssueSharingProperty issueSharingProperty) {
					super.onPostExecute(issueSharingProperty);
					int issueShareBy = issueSharingProperty.getShareBy();
					shareContent(finalPostShareUrl,
							issueSharingProperty.getScreenShotUri());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

				}

				private IssueSharingProperty issueSharingProperty;

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}

				protected void onPreExecute() {
					super.onPreExecute();
					if (pd != null && !pd.isShowing()) {
						pd.show();
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mUrl, finalPostShareUrl);
		}

	}

	/**
	 * Sends the text and image through the system share chooser, then logs a sharing event in an
	 * analytics session and records the share with AppUtils.trackShare. Any exception is caught,
	 * so a failure before the chooser opens also skips the tracking.
	 */
	private void shareContent(String postShareUrl, Uri path) {
		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.read) + " " + " on" + " "
					+ getString(R.string.app_name));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, postShareUrl);
			sharingIntent
					.putExtra(Intent.EXTRA_STREAM, Uri.parse(path.toString()));
			startActivity(Intent.createChooser(sharingIntent, "Share image"));

			String sesionId = SessionUtils.getFlurryKey();
			FlurryAgent.onStartSession(this.getApplicationContext());
			EventTracker eventTracker = new EventTracker(getApplicationContext());
			eventTracker.logEvent("MagazineSharing" + sharingSuffix, "Other");
			FlurryAgent.onEndSession(this.getApplicationContext());

			HashMap<String, Object> shareData = new HashMap<String, Object>();
			shareData.put("Platform", "More");
			shareData.put("Type", "Magazine");
			shareData.put("OS", "Android");
			AppUtils.trackShare(this.getApplicationContext(), shareData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginRequired() {

		// Same login route as the follow button; the result comes back under request code 57.
		Intent i = new Intent(ctx, FollowingLoginActivity.class);
		i.putExtra("grpId", groupId);
		i.putExtra("type", followType);
		i.putExtra("followStatus", followLabel);
		startActivityForResult(i, 57);

	}

	@Override
	public void onArticleLoaded(GetArticle article) {
		Intent i = new Intent(this, MainActivity1.class);
		i.putExtra("article", article);
		i.putExtra("position", 0);
		i.putExtra("from", "shared_articles");
		// Gives each launch intent a distinct action string built from the current time.
		i.setAction("" + System.currentTimeMillis());
		startActivity(i);
	}

	@Override
	public void onArticleNotFound() {
		// ArticleTask reports a missing article here, and it is shown in the snackbar.
		showSnackbar(getResources().getString(R.string.net_toast_article));

	}

	/**
	 * Both callbacks are left empty, so links and articles with extras do nothing on this screen.
	 */
	@Override
	public void openLink(String line, String toLoad, String articleId) {}

	@Override
	public void onArticleWithExtras(Context ctx, GetArticle article, String magId,
			String issId, String artId, String title) {}

}
