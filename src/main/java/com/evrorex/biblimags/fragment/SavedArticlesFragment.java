/*
 * Shows the signed-in user's saved articles in a one- or two-column grid, or a login prompt when
 * the stored user has no uid. The load runs on a worker thread. It fetches the saved-article list
 * from the user-meta service, then each article's details, rewrites the local saved-article table
 * and reads it back into the shared `articles` list that the inner adapter renders. The Edit/Done
 * label acts as the edit-mode flag: rows show a delete icon only while it reads "done". A delete
 * removes the entry on the server, then locally, then reloads the list. showLoading dims the grid
 * and reveals an overlay, and crossFadeViews reverses that at the end of every load or delete.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.MainActivity1;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.DeleteArticle;
import com.evrorex.biblimags.models.DeleteArticleResponse;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles.Articles;
import com.evrorex.biblimags.models.GetUserSavedArticles;
import com.evrorex.biblimags.models.GetUserSavedArticlesResp;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class SavedArticlesFragment extends Fragment {
	private RecyclerView recyclerView;
	private LinearLayout mainLayout, editToggleLayout, loginLayout, emptyLayout, liveTitleLayout, contentLayout, addLayout;
	private TextView editDoneText, emptyText, loginDescText, titleText;
	/**
	 * Shared between the worker tasks, the adapter and the click handlers; loaders replace the
	 * reference rather than filling it, and it can be null when it comes from a missing intent
	 * extra, which getItemCount tolerates.
	 */
	private ArrayList<Articles> articles = new ArrayList<>();
	private Context context;
	private Button loginButton;
	private MProgress progressWheel;
	private MagazineDao database;
	private FrameLayout animateLayout;
	/**
	 * Defaults to "MyCollections" and is overwritten from the "commimgFrom" argument whenever an
	 * arguments bundle exists; "SearchArticles" hides the title and edit controls and lets the
	 * list load without a uid.
	 */
	private String screenType, collectionSource = "MyCollections";
	/**
	 * Pixel height given to both the row frame and its image in onBindViewHolder; recomputed by
	 * updateThumbHeight.
	 */
	int thumbHeight;
	private UserDetails userDetails;
	private ImageLoader imageLoader;
	private GridLayoutManager layoutManager;
	/**
	 * Stays null until a load finds at least one article, which is why the edit toggle and
	 * onConfigurationChanged check it before notifying.
	 */
	private SavedArticlesAdapter adapter;
	private View divider;
	/**
	 * Only set when the host is HomeActivity, so the scroll callbacks do nothing under any other
	 * host.
	 */
	private ViewCallback homeCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept as the context for the database, the network calls and the
		// adapter, including work done later on background threads.
		context = getActivity();
		if (getActivity() instanceof HomeActivity) {
			homeCallback = (ViewCallback) getActivity();
		}
		// The screen_type resource string is compared with "1" and "2" throughout: it picks the
		// column count, text sizes, margins and thumbnail height.
		screenType = context.getResources().getString(R.string.screen_type);
		// Must run after screenType is read, because updateThumbHeight branches on it.
		updateThumbHeight();
		imageLoader = new ImageLoader(getContext());
		database = new MagazineDao(context);
		// Falls back to a writable open when openDatabase hands back a database that is not open.
		if (!database.openDatabase().isOpen())
			database.openWritableDatabase();

		// Without arguments the "MyCollections" default stays, which also gives the progress bar
		// the collection colour.
		if (getArguments() != null) {
			collectionSource = getArguments().getString("commimgFrom");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params declared on the XML root are not applied.
		View rootView = inflater.inflate(R.layout.following_keyword, null);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.mFollowingGrid);
		liveTitleLayout = (LinearLayout) rootView.findViewById(R.id.mLinearLiveTitle);

		// Scroll direction is forwarded to the host: hiding calls onRefresh and showing calls
		// onDetach2.
		recyclerView.setOnScrollListener(new HideOnScrollListener() {

			@Override
			public void onHide() {
				if (homeCallback != null)
					homeCallback.onRefresh();
			}

			@Override
			public void onShow() {
				if (homeCallback != null)
					homeCallback.onDetach2();
			}
		});

		animateLayout = (FrameLayout) rootView.findViewById(R.id.following_list_animate_layout);

		// Screen type "1" gets a single column; every other value gets two.
		if (screenType.equals("1"))
			layoutManager = new GridLayoutManager(context, 1);
		else
			layoutManager = new GridLayoutManager(context, 2);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
		editToggleLayout = (LinearLayout) rootView.findViewById(R.id.mTxtFollowingEdit);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.mLinearFollowingLogin);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.mLinearNoFollowing);
		editDoneText = (TextView) rootView.findViewById(R.id.mTxtEditDone);
		emptyText = (TextView) rootView.findViewById(R.id.mTxtLiveFollowing);
		titleText = (TextView) rootView.findViewById(R.id.mTxtLiveTitle);
		loginButton = (Button) rootView.findViewById(R.id.mBtn_FollowingLogin);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.mLinearFollowing);
		divider = rootView.findViewById(R.id.mViewDivider);
		addLayout = (LinearLayout) rootView.findViewById(R.id.mTxtFollowingAdd);

		divider.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);

		progressWheel = (MProgress) rootView.findViewById(R.id.progress_wheel_collection);
		// Colour choice: the collection colour for "MyCollections", the article colour for every
		// other source, including "SearchArticles".
		if (collectionSource.equalsIgnoreCase("MyCollections"))
			progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
		else
			progressWheel.setBarColor(getResources().getColor(R.color.articleColor));

		loginDescText = (TextView) rootView.findViewById(R.id.mTxtFollowingDesc);
		// Zero margins except 25dp on the right, converted to pixels for this device.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins((int) AppUtils.dpToPixels(0, getActivity()), (int) AppUtils.dpToPixels(0, getActivity()), (int) AppUtils.dpToPixels(25, getActivity()),
				(int) AppUtils.dpToPixels(0, getActivity()));
		editToggleLayout.setLayoutParams(params);
		// This label is the edit-mode state itself: the toggle and onBindViewHolder compare its
		// text with the edit and done strings.
		editDoneText.setText(getActivity().getResources().getString(R.string.edit));
		titleText.setText(getActivity().getResources().getString(R.string.saved_articles));

		if (collectionSource.equalsIgnoreCase("SearchArticles")) {
			editDoneText.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
		}

		if (screenType.equals("1")) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			editDoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			editDoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}

		// The load is asynchronous, so every view it touches must already be bound above;
		// listeners are attached right after it starts.
		loadSavedArticles();

		setupListeners();

		return rootView;
	}

	/**
	 * Example: screen type "2" gives 150dp in portrait and 200dp in landscape. Type "1" also locks
	 * the activity to portrait and uses 200dp; any other type uses 300dp.
	 */
	private void updateThumbHeight() {
		if (screenType.equals("1")) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			thumbHeight = (int) AppUtils.dpToPixels(200, getActivity());
		} else if (screenType.equals("2")) {
			if (AppUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT)
				thumbHeight = (int) AppUtils.dpToPixels(150, getActivity());
			else
				thumbHeight = (int) AppUtils.dpToPixels(200, getActivity());
		} else {
			thumbHeight = (int) AppUtils.dpToPixels(300, getActivity());
		}
	}

	private void loadSavedArticles() {
		userDetails = database.getUserDetails();
		// A null or empty uid shows the login prompt, unless the source is "SearchArticles".
		if ((userDetails.getUuID() != null && !userDetails.getUuID().equals("")) || collectionSource.equalsIgnoreCase("SearchArticles")) {
			new AsyncTask<Void, Void, ArrayList<Articles>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Dims the grid while the list loads and hides any login or empty message left
					// from an earlier state.
					showLoading(recyclerView, animateLayout);
					loginLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
				}

				@Override
				protected ArrayList<Articles> doInBackground(Void... params) {
					// The request body carries the uid, the OS tag and the device's ANDROID_ID;
					// the auth token comes from PreferenceHelper.
					final UserId saveParam = new UserId();
					saveParam.setUid(userDetails.getUuID());
					saveParam.setOs("android");
					saveParam.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
					Call<GetUserSavedArticlesResp> savedCall = ApiServiceFactory.createUserMetaService().getUserSavedArticles(PreferenceHelper.getInstance(context).getAuthToken(context),
							saveParam);
					try {
						// A synchronous call on the worker thread; Retrofit gives a null body for
						// unsuccessful HTTP responses, which falls to the else branch.
						GetUserSavedArticlesResp getSavedArticlesResp = savedCall.execute().body();
						// Only a non-empty server list continues; an empty or missing list hands
						// over to refreshArticles, which shows whatever the local table already
						// holds.
						if (getSavedArticlesResp != null && getSavedArticlesResp.getMsg() != null && getSavedArticlesResp.getMsg().size() > 0) {
							ArrayList<GetArticle> fetchedArticles = new ArrayList<>();
							ArrayList<String> fetchedUrls = new ArrayList<>();
							// One details request per saved entry, made in sequence. Entries with
							// no body or no article id are skipped together with their URL, so
							// both lists stay index-aligned. Example: three saved entries where
							// the second fails give two articles paired with the first and third
							// URLs.
							for (GetUserSavedArticles getSavedArticle : getSavedArticlesResp.getMsg()) {
								Call<GetArticle> articleCall = ApiServiceFactory.createMagArticlesService().getArticleDetailsByID(getSavedArticle.getMid(),
										getSavedArticle.getIssid(), getSavedArticle.getArtid());
								GetArticle getArticle = articleCall.execute().body();
								if (getArticle != null && getArticle.getArticleID() != null) {
									fetchedArticles.add(getArticle);
									fetchedUrls.add(getSavedArticle.getArturl());
								}
							}
							// The table is cleared only after every request has finished, so an
							// exception during the loop jumps to the catch and leaves the previous
							// table intact.
							database.clearSavedArticles();
							for (int i = 0; i < fetchedArticles.size(); i++) {
								database.saveArticle(fetchedArticles.get(i), fetchedUrls.get(i), userDetails.getUuID());
							}

                            // For "SearchArticles" the list shown comes from the activity's
                            // "articlemodel" extra; the saved-article table is still rewritten
                            // above.
                            if (collectionSource.equalsIgnoreCase("SearchArticles"))
                                articles = (ArrayList<Articles>) getActivity().getIntent().getSerializableExtra("articlemodel");
                            else
                                articles = database.getSavedArticles(userDetails.getUuID());
							// Returns the shared list itself, so the adapter created in
							// onPostExecute reads the same object through the field.
							return articles;
						} else {
							refreshArticles();
						}
					} catch (Exception e) {
						e.printStackTrace();
						refreshArticles();
					}
					// A null result, after a failure or an empty reply, makes onPostExecute show
					// the empty-state message.
					return null;
				}

				@Override
				protected void onPostExecute(ArrayList<Articles> followingKeywordList) {
					super.onPostExecute(followingKeywordList);
					// A fresh adapter is attached on each successful load instead of notifying the
					// old one.
					if (followingKeywordList != null && followingKeywordList.size() > 0) {
						if (collectionSource.equalsIgnoreCase("SearchArticles")) {
							titleText.setVisibility(View.GONE);
							editDoneText.setVisibility(View.GONE);
							liveTitleLayout.setVisibility(View.GONE);
						} else {
							titleText.setVisibility(View.VISIBLE);
							editDoneText.setVisibility(View.VISIBLE);
						}
						contentLayout.setVisibility(View.VISIBLE);
						adapter = new SavedArticlesAdapter(context);
						recyclerView.setAdapter(adapter);
					} else {
						titleText.setVisibility(View.VISIBLE);
						editDoneText.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText("You have not saved any articles.");
					}

					// Ends the loading state in both branches.
					crossFadeViews(recyclerView, animateLayout);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// No uid: title, edit label, content and empty message are hidden and only the login
			// prompt remains.
			titleText.setVisibility(View.GONE);
			editDoneText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			loginDescText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_articles));
		}
	}

	private void setupListeners() {
		editToggleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is read from the label, compared case-insensitively with the edit
				// string: while it reads "edit", a tap logs an Edit event and switches to "done";
				// otherwise it logs Done and switches back.
				if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
					//To Track the App Click of Saved Articles Screen
					HashMap<String, Object> customParam = new HashMap<>();
					customParam.put("OS", "Android");
					customParam.put("Action", "MC - Saved Articles - Edit");
					customParam.put("Page", "My Collections Page");
					AppUtils.trackAppClick(context, customParam);

					editDoneText.setText(getActivity().getResources().getString(R.string.done));
				} else {
					//To Track the App Click of Saved Articles Screen
					HashMap<String, Object> customParam = new HashMap<>();
					customParam.put("OS", "Android");
					customParam.put("Action", "MC - Saved Articles - Done");
					customParam.put("Page", "My Collections Page");
					AppUtils.trackAppClick(context, customParam);

					editDoneText.setText(getActivity().getResources().getString(R.string.edit));
				}

				// Rebinds every row so onBindViewHolder shows or hides the delete icons for the
				// new mode.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginNewActivity.class);
				intent.putExtra("from_saved_article", 1);
				// Started from the activity with request code 300, so the login result is
				// delivered to the activity's onActivityResult; the extra marks the saved-articles
				// origin.
				getActivity().startActivityForResult(intent, 300);
			}
		});
	}

	/**
	 * Reads the fragment's articles, thumbHeight, screenType and editDoneText at bind time rather
	 * than holding copies, so changing those fields and notifying is enough to update the rows.
	 */
	private class SavedArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		LayoutInflater inflater;

		public SavedArticlesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			// Inflated without a parent, so each row's size comes from the params set in
			// onBindViewHolder.
			View vi = inflater.inflate(R.layout.saved_article_row, null);
			return new ArticleViewHolder(vi);
		}

		private class ArticleViewHolder extends RecyclerView.ViewHolder {
			private TextView magNameText, titleText;
			private ImageView deleteIcon, articleImage;
			private FrameLayout articleFrame;

			public ArticleViewHolder(View view) {
				super(view);
				magNameText = (TextView) view.findViewById(R.id.mTxtArticleMagName);
				titleText = (TextView) view.findViewById(R.id.mTxtArticleTitle);
				deleteIcon = (ImageView) view.findViewById(R.id.mSavedArticlesDelete);
				articleImage = (ImageView) view.findViewById(R.id.mArticleImage);
				articleFrame = (FrameLayout) view.findViewById(R.id.mFrameSavedArticles);

				// Each row hides its mViewArticle child and clears the image background once, at
				// creation.
				view.findViewById(R.id.mViewArticle).setVisibility(View.GONE);
				articleImage.setBackgroundColor(0);

				// Magazine name and title sizes in sp: 13 and 15 for type "1", 15 and 17 for type
				// "2", 19 and 22 for any other type.
				if (screenType.equals("1")) {
					magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else if (screenType.equals("2")) {
					magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				} else {
					magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}
			}
		}

		@Override
		public int getItemCount() {
			// A null or empty list reports zero rows, so an adapter attached before a list exists
			// binds nothing.
			if (articles == null || articles.size() <= 0)
				return 0;

			return articles.size();
		}

		@Override
		public long getItemId(int position) {
			// The adapter position doubles as the item id.
			return position;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, final int position) {
			final ArticleViewHolder viewHolder = (ArticleViewHolder) rowHolder;

			// Frame and image share thumbHeight; margins are 6dp horizontal and 5dp vertical for
			// type "1", and 8dp and 6dp otherwise.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbHeight);
			if (screenType.equals("1")) {
				params.setMargins((int) AppUtils.dpToPixels(6, getActivity()), (int) AppUtils.dpToPixels(5, getActivity()), (int) AppUtils.dpToPixels(6, getActivity()),
						(int) AppUtils.dpToPixels(5, getActivity()));
			} else {
				params.setMargins((int) AppUtils.dpToPixels(8, getActivity()), (int) AppUtils.dpToPixels(6, getActivity()), (int) AppUtils.dpToPixels(8, getActivity()),
						(int) AppUtils.dpToPixels(6, getActivity()));
			}
			viewHolder.articleFrame.setLayoutParams(params);
			viewHolder.articleImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbHeight));

			// Magazine and issue names are each passed through Html.fromHtml and joined as "name |
			// issue".
			viewHolder.magNameText.setText(Html.fromHtml(articles.get(position).getMagname()) + " | " + Html.fromHtml(articles.get(position).getIssuename()));
			viewHolder.titleText.setText("" + Html.fromHtml(articles.get(position).getTitle()));

			// Loading image for Article
			if (!articles.get(position).getThumb().equals("null") && !articles.get(position).getThumb().equals("") && !articles.get(position).getThumb().equals("0")) {
				viewHolder.articleImage.setVisibility(View.VISIBLE);
				imageLoader.loadThumbnail(articles.get(position).getThumb(), viewHolder.articleImage);
			} else {
				Glide.with(context).clear(viewHolder.articleImage);
				viewHolder.articleImage.setImageDrawable(null);
			}

			// The delete icon shows only while the label reads the done string.
			if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done)))
				viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			else
				viewHolder.deleteIcon.setVisibility(View.GONE);

			// The position is captured at bind time and is the index the delete task reads from
			// articles.
			viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//To Track the App Click of Saved Articles Screen
					HashMap<String, Object> customParam = new HashMap<>();
					customParam.put("OS", "Android");
					customParam.put("Action", "MC - Saved Articles - Remove");
					customParam.put("Page", "My Collections Page");
					AppUtils.trackAppClick(context, customParam);

					deleteArticle2(position);
				}
			});

			viewHolder.articleFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//To Track the App Click of Saved Articles Screen
					HashMap<String, Object> customParam = new HashMap<>();
					customParam.put("OS", "Android");
					customParam.put("Type", "Article Reader Page");
					customParam.put("Action", "MC - Saved Articles - Article Click");
					customParam.put("Page", "My Collections Page");
					AppUtils.trackAppClick(context, customParam);

					// Opens the reader with the whole list, the tapped index and the
					// "saved_articles" origin. It is started from the fragment with request code
					// 100, so the result comes back to this fragment.
					Intent intent = new Intent(context, MainActivity1.class);
					intent.putExtra("articlemodel", articles);
					intent.putExtra("position", position);
					intent.putExtra("from", "saved_articles");
					startActivityForResult(intent, 100);
				}
			});
		}
	}

	/**
	 * Deletes the article at this index in articles. Without a network connection nothing runs and
	 * a snackbar is shown.
	 */
	private void deleteArticle2(final int position) {
		AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
			// Filled only when the server reports success; left null, articles and the grid stay
			// as they were.
			private ArrayList<Articles> refreshed;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading(recyclerView, animateLayout);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				userDetails = database.getUserDetails();
				try {
					DeleteArticle deleteParam = new DeleteArticle();
					// Picks the article id from the shared list by the captured position.
					deleteParam.setArtid(articles.get(position).getArtid());
					deleteParam.setUid(userDetails.getUuID());
					deleteParam.setOs("android");
					deleteParam.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

					Call<DeleteArticleResponse> deleteCall = ApiServiceFactory.createUserMetaService().deleteArticle(PreferenceHelper.getInstance(context).getAuthToken(context), deleteParam);
					DeleteArticleResponse deleteResponse = deleteCall.execute().body();
					// Only a case-insensitive "Success" status removes the local row and rereads
					// the table; other statuses and exceptions change nothing locally.
					if (deleteResponse != null && deleteResponse.getStatus().equalsIgnoreCase("Success")) {
						database.deleteSavedArticle(articles.get(position).getArtid());
						refreshed = database.getSavedArticles(userDetails.getUuID());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (refreshed != null) {
					// The old list object is emptied before the field is pointed at the reloaded
					// one.
					articles.clear();
					articles = refreshed;
				}
				// Reads articles after the reload above, on the main thread.
				if (articles.size() == 0) {
					titleText.setVisibility(View.VISIBLE);
					editDoneText.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("You have not saved any articles.");
				}
				// adapter is non-null here because delete icons exist only in rows it has bound.
				adapter.notifyDataSetChanged();

				crossFadeViews(recyclerView, animateLayout);
			}
		};

		// execute() uses AsyncTask's serial executor, unlike the loaders, which use the thread
		// pool.
		if (AppUtils.isNetworkConnected(context))
			deleteTask.execute();
		else {
			showSnackbar(getResources().getString(R.string.net_toast_article));
		}
	}

	private void showSnackbar(String message) {
		// The OK action has no work of its own; tapping it just dismisses the snackbar. The bar is
		// anchored on mainLayout.
		Snackbar snackbar = Snackbar.make(mainLayout, "" + message, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to do
			}
		});
		snackbar.setActionTextColor(Color.WHITE);

		// Restyles the snackbar's own message view: yellow text, vertically filled; the action
		// text is white.
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.FILL_VERTICAL);
		textView.setTextColor(Color.YELLOW);
		snackbar.show();
	}

	/**
	 * Fades the content to 30% opacity and the loading view to full opacity over the short
	 * animation time. The loading view is made visible only when its fade ends.
	 */
	private void showLoading(final View contentView, final View loadingView) {
		contentView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
		loadingView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void crossFadeViews(final View contentView, final View loadingView) {
		// Skipped when detached, because the fragment cannot resolve its resources once it is no
		// longer attached to a context.
		if (isAdded()) {
			// Restores full opacity over the long animation time and hides the loading view once
			// its fade-out ends.
			contentView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
			loadingView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					loadingView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Rebuilds the view from local data only: the user record is reread on a worker thread, and
	 * every view change happens in onPostExecute on the main thread.
	 */
	public void refreshArticles() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				userDetails = database.getUserDetails();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Nothing is touched once the fragment is detached.
				if (isAdded()) {
					if ((userDetails.getUuID() != null && !userDetails.getUuID().equals("")) || collectionSource.equalsIgnoreCase("SearchArticles")) {
						showLoading(recyclerView, animateLayout);

						loginLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
                        // Same source choice as loadSavedArticles, but with no network call: the
                        // intent extra for search, otherwise the saved-article table.
                        if (collectionSource.equalsIgnoreCase("SearchArticles"))
                            articles = (ArrayList<Articles>) getActivity().getIntent().getSerializableExtra("articlemodel");
                        else
                            articles = database.getSavedArticles(userDetails.getUuID());

						// The Handler is created on the main thread in onPostExecute, so the view
						// updates run there one second later, after the dimming has started.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (articles.size() > 0) {
									if (collectionSource.equalsIgnoreCase("SearchArticles")) {
										titleText.setVisibility(View.GONE);
										editDoneText.setVisibility(View.GONE);
										liveTitleLayout.setVisibility(View.GONE);
									} else {
										titleText.setVisibility(View.VISIBLE);
										editDoneText.setVisibility(View.VISIBLE);
									}
									contentLayout.setVisibility(View.VISIBLE);
									// A new adapter is attached each time the list is non-empty,
									// as in loadSavedArticles.
									adapter = new SavedArticlesAdapter(context);
									recyclerView.setAdapter(adapter);
								} else {
									titleText.setVisibility(View.VISIBLE);
									editDoneText.setVisibility(View.GONE);
									contentLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									emptyText.setText("You have not saved any articles.");
								}

								crossFadeViews(recyclerView, animateLayout);
							}
						}, 1000);
					} else {
						// The stored user has no uid: the same login prompt as in
						// loadSavedArticles.
						titleText.setVisibility(View.GONE);
						editDoneText.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						loginLayout.setVisibility(View.VISIBLE);
						loginDescText.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_saved_articles));
					}
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isAdded()) {
			updateThumbHeight();

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
