/*
 * Shows the category grid in which the user picks interests, and keeps the picked category ids as
 * a comma-separated string under the "mag_orderid" preference. onCreate shows a loading dialog and
 * reads the origin argument, and onStart dismisses that dialog. In between, onCreateView builds
 * the grid, opens MagazineDao and starts a background category load. Once the categories are in
 * the database, that load rebuilds the adapter from the saved selection. Each tap on a cell flips
 * the Category's flag, rewrites the preference, tells the host listener and, in view mode "1",
 * fetches and stores the magazines for the tapped category in the background.
 */
package com.evrorex.biblimags.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.CategoryMagazines;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

@SuppressLint("NewApi")
public class CategoryGridFragment extends Fragment {

	private Context context;
	private RecyclerView recyclerView;
	private CategoryAdapter categoryAdapter;
	private GridLayoutManager layoutManager;
	private Point screenSize;
	private int smallItemSize;
	private int mediumItemSize;
	private int largeItemSize;
	private int tabletItemSize;
	/**
	 * Rebuilt by populateAdapter on each call. It holds every non-null category from categories,
	 * in the same order, with the ones in the saved selection flagged, so positions in it line up
	 * with positions in categories.
	 */
	private final ArrayList<Category> selectedCategories = new ArrayList<>();
	/**
	 * Replaced from the loadCategories worker thread. onClick indexes it by adapter position, so
	 * it must hold the same Category objects in the same order as the adapter's items.
	 */
	private ArrayList<Category> categories = new ArrayList<>();
	private com.evrorex.biblimags.database.MagazineDao databaseHelper;

	private TransparentProgressDialog loadingDialog;
	private TextView swipeTextView;
	private TextView labelTextView;
	private TextView interestTextView;
	/**
	 * Only "1" is ever assigned. populateAdapter reads the selection only in this mode, and
	 * onCategorySelectionChanged writes the normalized list and fetches magazines only in this
	 * mode.
	 */
	private String viewMode = "1"; 
	private String userUuid = "";
	/**
	 * Stays "" when the fragment has no arguments. When it is "settings", the label is hidden, the
	 * interest text is shown, and an empty selection is not written back to the preference.
	 */
	private String origin = "";
	/**
	 * Read from a string resource in setupViews. The value "1" chooses a 2-column grid and
	 * different cell heights in applyItemImageSizes.
	 */
	private String screenType = "";

	private OnInterestChangeListener listener;

	/**
	 * Implemented by the host activity. onAttach connects it, and every call site checks it for
	 * null.
	 */
	public interface OnInterestChangeListener {
		void onCategoryToggled(String categoryId, boolean selected);

		void onSelectionCountChanged(int selectedCount);

		void onFragmentResumed(String fragmentName);
	}

	public class CategoryAdapter extends
			RecyclerView.Adapter<CategoryViewHolder> {

		/**
		 * Holds the same Category objects as the list it was built from, so a setSelected call
		 * through either list shows in both.
		 */
		private List<Category> items = new ArrayList<>();

		public CategoryAdapter(List<Category> categories) {
			this.items.addAll(categories);
			getContext();
		}

		void bindCategory(CategoryViewHolder holder, Object item) {
			if (!(item instanceof Category)) {
				return;
			}

			Category category = (Category) item;
			// Locale.ENGLISH keeps the upper-cased title the same whatever the device locale is.
			holder.titleView.setText(category.getName().toUpperCase(
					Locale.ENGLISH));

			// Both branches set the overlay, text colour and tick, so a recycled holder never
			// keeps the look of the item it showed before.
			if (category.isSelected()) {
				holder.translucentImage
						.setBackgroundResource(R.drawable.interest_select);
				holder.titleView
						.setTextColor(getResources().getColor(R.color.white));
				holder.tickImage.setVisibility(View.VISIBLE);
			} else {
				holder.translucentImage
						.setBackgroundResource(R.drawable.interest_un_select);
				holder.titleView
						.setTextColor(getResources().getColor(R.color.black));
				holder.tickImage.setVisibility(View.GONE);
			}

			// Applied again on every bind so that new sizes from refresh reach holders that
			// already exist.
			applyItemImageSizes(holder.itemImage, holder.translucentImage);
		}

		@Override
		public CategoryViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_grid, null);
			return new CategoryViewHolder(view);
		}

		@Override
		public void onBindViewHolder(CategoryViewHolder holder,
				int position) {
			bindCategory(holder, items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public Category getItem(int position) {
			return items.get(position);
		}

		public void setItemSelected(int position, boolean selected) {
			Category category = getItem(position);
			category.setSelected(selected);
		}
	}

	public class CategoryViewHolder extends
			RecyclerView.ViewHolder implements View.OnClickListener {

		public final ImageView itemImage;
		public final ImageView translucentImage;
		public final ImageView tickImage;
		public final TextView titleView;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			// The whole cell is the tap target, and onClick resolves the cell's position when it
			// is tapped.
			itemView.setOnClickListener(this);
			titleView = (TextView) itemView
					.findViewById(R.id.item_title);
			titleView.setTextSize(14);
			titleView.setSelected(true);

			itemImage = (ImageView) itemView
					.findViewById(R.id.item_img);
			translucentImage = (ImageView) itemView
					.findViewById(R.id.trasculent_img);
			tickImage = (ImageView) itemView
					.findViewById(R.id.tick_mark_img);

			applyItemImageSizes(itemImage, translucentImage);
		}

		@Override
		public void onClick(View view) {
			// NO_POSITION is returned while the holder has no bound position, so taps in that
			// window are ignored.
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			ImageView removeIcon = (ImageView) view
					.findViewById(R.id.item_remove);
			ImageView imgOverlap = (ImageView) view
					.findViewById(R.id.trasculent_img);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.item_title);
			ImageView tickMarkImg = (ImageView) view
					.findViewById(R.id.tick_mark_img);

			// The state is read from the fragment's list. This matches the adapter because the
			// adapter was built from categories or from selectedCategories, which share the same
			// objects and order.
			boolean currentlySelected = categories.get(position).isSelected();

			if (!currentlySelected) {
				// The analytics event is sent only inside SettingsActivity, and the two branches
				// differ only in the Add or Remove action.
				if (getActivity() instanceof SettingsActivity) {
					HashMap<String, Object> evt_map = new HashMap<>();
					evt_map.put("OS", "Android");
					evt_map.put("Type", "My Interests Page");
					evt_map.put("Action", "SP - My Interests Add");
					evt_map.put("Page", "Settings Page");
					AppUtils.trackAppClick(context, evt_map);
				}
				categoryAdapter.setItemSelected(position, true);
				categories.get(position).setSelected(true);
				removeIcon.setVisibility(View.VISIBLE);
				imgOverlap.setBackgroundResource(R.drawable.interest_select);
				titleTextView.setTextColor(getResources().getColor(
						R.color.white));
				tickMarkImg.setVisibility(View.VISIBLE);

				if (listener != null) {
					listener.onCategoryToggled(
							categories.get(position).getCategory_id(), true);
				}
				// The flag must already be set at this point, because onCategorySelectionChanged
				// reads it from the adapter item to decide whether to append or remove the id.
				onCategorySelectionChanged(categories.get(position)
								.getCategory_id(),
						categories.get(position).getName(), position);
			} else {
				if (getActivity() instanceof SettingsActivity) {
					HashMap<String, Object> evt_map = new HashMap<>();
					evt_map.put("OS", "Android");
					evt_map.put("Type", "My Interests Page");
					evt_map.put("Action", "SP - My Interests Remove");
					evt_map.put("Page", "Settings Page");
					AppUtils.trackAppClick(context, evt_map);
				}
				categoryAdapter.setItemSelected(position, false);
				removeIcon.setVisibility(View.INVISIBLE);
				categories.get(position).setSelected(false);
				imgOverlap
						.setBackgroundResource(R.drawable.interest_un_select);
				titleView.setTextColor(getResources().getColor(
						R.color.black));
				tickMarkImg.setVisibility(View.GONE);

				if (listener != null) {
					listener.onCategoryToggled(
							categories.get(position).getCategory_id(), false);
				}
				onCategorySelectionChanged(categories.get(position)
								.getCategory_id(),
						categories.get(position).getName(), position);
			}

			// The count is taken from the preference after onCategorySelectionChanged has
			// rewritten it. "".split(",") yields one empty element, so an empty string is checked
			// first and reported as 0, while "3,7" gives 2.
			if (listener != null) {
				String selection = PreferenceHelper
						.getInstance(context).getString("mag_orderid");
				String[] ids = selection.split(",");
				listener.onSelectionCountChanged(selection.isEmpty() ? 0 : ids.length);
			}
		}
	}

	public class SpacingItemDecoration extends
			RecyclerView.ItemDecoration {

		private final int spacing;

		public SpacingItemDecoration(int padding) {
			this.spacing = padding;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent,
				RecyclerView.State state) {
			// Only the bottom and right edges get the gap, so cells have no offset on their top or
			// left sides.
			outRect.bottom = spacing;
			outRect.right = spacing;
		}
	}

	/**
	 * The widths are in pixels. For a 1080-wide screen, small, medium and tablet all become 216
	 * and large becomes 432.
	 */
	private void computeItemSizes() {
		screenSize = AppUtils.getScreenSize(context);
		smallItemSize = (int) (screenSize.x / 5f);
		mediumItemSize = (int) (screenSize.x / 5f);
		largeItemSize = (int) (screenSize.x / 2.5);
		tabletItemSize = (int) (screenSize.x / 5f);
	}

	private void setupViews(View root) {
		recyclerView = (RecyclerView) root
				.findViewById(R.id.my_recycler_view);
		// ItemDecoration offsets are in pixels, so this gap is 15 px on each cell's bottom and
		// right.
		recyclerView.addItemDecoration(new SpacingItemDecoration(15));
		screenType = context.getString(R.string.screen_type);
		// When AppUtils.getOrientation returns 1, screen type "1" gets 2 columns and others get 3.
		// Otherwise screen type "1" gets 2 columns and others get 4.
		if (AppUtils.getOrientation(context) == 1) {
			if (screenType.equalsIgnoreCase("1")) {
				layoutManager = new GridLayoutManager(context, 2);
			} else {
				layoutManager = new GridLayoutManager(context, 3);
			}
		} else {
			// Screen type "1" keeps its 2-column grid in landscape
			if (!screenType.equalsIgnoreCase("1")) {
				layoutManager = new GridLayoutManager(context, 4);
			} else {
				layoutManager = new GridLayoutManager(context, 2);
			}
		}
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		swipeTextView = (TextView) root
				.findViewById(R.id.swipe_textView);
		TextView dummyTextView = (TextView) root
				.findViewById(R.id.dummyTextView);
		labelTextView = (TextView) root
				.findViewById(R.id.mTxtLabel);
		interestTextView = (TextView) root
				.findViewById(R.id.mTxtMyInterest);
		if (origin.equals("settings")) {
			labelTextView.setVisibility(View.GONE);
			interestTextView.setVisibility(View.VISIBLE);
		} else {
			labelTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A Toast is shown and nothing loads without a network. With a network, the worker uses cached
	 * categories for the mode when the database has any. Otherwise it fetches them, saves them and
	 * reads them back, and onPostExecute rebuilds the adapter on the main thread only if this
	 * succeeded.
	 */
	private void loadCategories(final String viewMode) {
		if (AppUtils.isNetworkConnected(getActivity())) {
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					String mode = params[0];
					boolean success = false;
					if (databaseHelper.getCategories2(mode)
							.size() > 0) {
						categories = databaseHelper
								.getFavoriteCategories(mode);
						success = true;
					} else {
						com.evrorex.biblimags.api.ApiServices apiService = com.evrorex.biblimags.api.ApiServiceFactory
								.createMagServicesPrimaryService();
						HashMap<String, String> headers = new HashMap<>();

						String preferredLanguage = Locale.getDefault()
								.getLanguage();
						// An empty default-locale language falls back to sending "en".
						if (preferredLanguage != null
								&& !preferredLanguage.equalsIgnoreCase(""))
							headers.put("lang", preferredLanguage);
						else
							headers.put("lang", "en");
						Call<List<Category>> call = apiService
								.getCategories(headers);
						try {
							// This local list shadows the field, so the field is reloaded from the
							// database once the fetched data is saved.
							List<Category> categories = call.execute()
									.body();
							databaseHelper.saveCategories(mode,
									categories);
							CategoryGridFragment.this.categories = databaseHelper
									.getFavoriteCategories(mode);
							success = true;
						} catch (IOException e) {
							e.printStackTrace();
							success = false;
						}

					}
					return success;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						populateAdapter(viewMode);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, viewMode);
		} else {
			Toast.makeText(
					context,
					getResources().getString(R.string.please_check_your_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker with no result sent back to the UI. It uses the stored user's country code
	 * and store id, tries the request a second time with the same arguments after any exception,
	 * and only logs a second failure. A missing user record throws inside the try and takes that
	 * same path.
	 */
	private void loadMagazinesForCategory(final String categoryId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Void result = null;
				UserDetails userDetails = databaseHelper
						.getUserDetails();
				if (AppUtils.isNetworkConnected(context)) {
					com.evrorex.biblimags.api.ApiServices apiService = com.evrorex.biblimags.api.ApiServiceFactory
							.createDevMobileClService();
					try {
						Call<CategoryMagazines> secondaryCall = apiService
								.getMagazineForCategories(
										userDetails.getCountry_Code(),
										userDetails.getStoreID(),
										String.valueOf(categoryId),
										"android");
						CategoryMagazines magazines = secondaryCall
								.execute().body();
						// A null body is skipped, and nothing is saved for that category.
						if (magazines != null) {
							databaseHelper.saveMagCategory(
									magazines.getMid(),
									magazines.getCid(),
									magazines.getCat_desc(),
									databaseHelper
											.getUserDetails()
											.getStoreID());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						try {
							Call<CategoryMagazines> secondaryCall = apiService
									.getMagazineForCategories(
											userDetails.getCountry_Code(),
											userDetails.getStoreID(),
											String.valueOf(categoryId),
											"android");
							CategoryMagazines magazines = secondaryCall
									.execute().body();
							if (magazines != null) {
								databaseHelper
										.saveMagCategory(
												magazines.getMid(),
												magazines.getCid(),
												magazines.getCat_desc(),
												databaseHelper
														.getUserDetails()
														.getStoreID());
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}

					}
				}
				return result;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The working selection is first reset from "mag_temp_selected", so any ids added in memory
	 * since then are replaced. This runs once from onCreateView, possibly while categories is
	 * still empty, and again when the background load finishes.
	 */
	private void populateAdapter(String viewMode) {
		selectedCategories.clear();
		if (databaseHelper == null) {
			databaseHelper = new com.evrorex.biblimags.database.MagazineDao(
					context);
		}
		if (!databaseHelper.openDatabase().isOpen())
			databaseHelper.openWritableDatabase();

		UserDetails userDetails = databaseHelper.getUserDetails();
		if (userDetails != null) {
			userUuid = userDetails.getUuID();
		} else {
			userUuid = null;
		}

		String selection = "";
		PreferenceHelper
				.getInstance(context)
				.putString("mag_orderid",
						PreferenceHelper
								.getInstance(context)
								.getString("mag_temp_selected"));

		// The two branches read the same key, so the user uuid does not change which selection is
		// used.
		if (viewMode.equals("1")) {
			if (userUuid != null && !userUuid.equalsIgnoreCase("")) {
				selection = PreferenceHelper
						.getInstance(context).getString("mag_orderid");

			} else {
				selection = PreferenceHelper
						.getInstance(context).getString("mag_orderid");
			}
		}

		// Only an empty selection reaches this branch. If the database has no categories for the
		// mode, no new adapter is set and the current one stays in place.
		if (selection.length() <= 0 && selection.equalsIgnoreCase("")) {
			if (databaseHelper.getCategories2(viewMode)
					.size() > 0) {
				categories = databaseHelper
						.getFavoriteCategories(viewMode);
				categoryAdapter = new CategoryAdapter(categories);
				recyclerView.setAdapter(categoryAdapter);
			}
		} else {
			String[] selectedIds = selection.split(",");

			for (int index = 0; index < categories.size(); index++) {
				final Category category = categories.get(index);
				if (category != null) {
					// The ids are matched exactly, so "3,7" flags the categories with ids "3" and
					// "7". Categories not in the list keep whatever flag they already had.
					if (Arrays.asList(selectedIds).contains(
							category.getCategory_id())) {
						category.setSelected(true);
						selectedCategories.add(category);
					} else {
						selectedCategories.add(category);
					}
				}
			}

			categoryAdapter = new CategoryAdapter(selectedCategories);
			recyclerView.setAdapter(categoryAdapter);
		}
	}
 
	/**
	 * Both branches build the list with a comma before each id, and the first character is cut off
	 * later. Selecting 9 with "3,7" stored gives "3,7,9", and deselecting 7 from that gives
	 * ",3,9", stored as "3,9".
	 */
	private void onCategorySelectionChanged(String categoryId,
			String categoryName, int position) {
		String updatedSelection = "";
		CategoryAdapter rvAdapter = (CategoryAdapter) recyclerView
				.getAdapter();

		final Category selectedCategory = rvAdapter.getItem(position);
		if (selectedCategory.isSelected()) {
			String existingSelection = PreferenceHelper
					.getInstance(context).getString("mag_orderid");
			// The first id is stored without a leading comma, so the split below does not produce
			// an empty token.
			if (existingSelection.length() == 0) {
				updatedSelection = categoryId;
			} else {
				updatedSelection = PreferenceHelper
						.getInstance(context).getString("mag_orderid")
						+ ","
						+ categoryId;
			}

			PreferenceHelper.getInstance(context).putString(
					"mag_orderid", updatedSelection);
			String[] selectedIds = PreferenceHelper
					.getInstance(context).getString("mag_orderid")
					.split(",");
			updatedSelection = "";
			for (int i = 0; i < selectedIds.length; i++) {
				updatedSelection += "," + selectedIds[i];
			}
		} else {
			String[] selectedIds = PreferenceHelper
					.getInstance(context).getString("mag_orderid")
					.split(",");
			for (int i = 0; i < selectedIds.length; i++) {
				if (!selectedIds[i].equalsIgnoreCase(categoryId)) {
					updatedSelection += "," + selectedIds[i];
				}
			}
		}

		if (viewMode.equals("1")) {
			if (updatedSelection.length() > 0) {
				String normalizedSelection = updatedSelection.substring(1,
						updatedSelection.length());
				PreferenceHelper.getInstance(context).putString(
						"mag_orderid", normalizedSelection);
				String[] tokens = normalizedSelection.split(",");
				// Four or more ids switch the header text to awsome_swipe, and fewer show
				// gridview_TitleText.
				if (tokens.length >= 4) {
					swipeTextView
							.setText(getResources().getString(
									R.string.awsome_swipe));
				} else {
					swipeTextView
							.setText(getResources().getString(
									R.string.gridview_TitleText));
				}
			} else {
				// Deselecting the last id clears the preference, except when the origin is
				// settings. In that case the stored value stays as it was, since the deselect
				// branch never wrote it.
				if (!origin.equals("settings")) {
					PreferenceHelper.getInstance(context).putString(
							"mag_orderid", "");
				}
			}

			// Magazines are fetched for the tapped category whether it was just selected or just
			// deselected.
			loadMagazinesForCategory(categoryId);
		}
	}

	/**
	 * The width comes from the overlay's current layout params, and only the height changes with
	 * the screen. The exception is landscape on screen type "1", where the cell becomes a square
	 * of tabletItemSize.
	 */
	private void applyItemImageSizes(ImageView cellImage,
			ImageView overlayImage) {
		if (cellImage == null || overlayImage == null) {
			return;
		}
		if (AppUtils.getOrientation(context) == 1) {
			if (screenType.equalsIgnoreCase("1")) {
				cellImage.setLayoutParams(new LinearLayout.LayoutParams(
						overlayImage.getLayoutParams().width,
						largeItemSize));
			} else {
				cellImage.setLayoutParams(new LinearLayout.LayoutParams(
						overlayImage.getLayoutParams().width,
						smallItemSize));
			}
		} else {
			if (screenType.equalsIgnoreCase("1")) {
				cellImage.setLayoutParams(new LinearLayout.LayoutParams(
						tabletItemSize, tabletItemSize));
			} else {
				cellImage.setLayoutParams(new LinearLayout.LayoutParams(
						overlayImage.getLayoutParams().width,
						mediumItemSize));
			}
		}
	}

	private void initDatabase(View rootView) {
		databaseHelper = new com.evrorex.biblimags.database.MagazineDao(
				context);

		if (!databaseHelper.openDatabase().isOpen()) {
			databaseHelper.openWritableDatabase();
		}

		// A null view returns here and no category load is started, although the database is
		// already open.
		if (rootView == null) {
			return;
		}

		loadCategories(viewMode);
	}

	/**
	 * The sizes must be recomputed before notifyDataSetChanged, so the rebind picks them up. It
	 * needs an adapter to exist, and populateAdapter does not create one when both the selection
	 * and the database are empty.
	 */
	public void refresh() {
		computeItemSizes();
		categoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (listener != null) {
			listener.onFragmentResumed(CategoryGridFragment.class
					.getName());
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The passed context is checked, but the host activity is what gets stored. The listener
		// stays null when the host does not implement the interface.
		if (activity instanceof OnInterestChangeListener) {
			listener = (OnInterestChangeListener) getActivity();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen type "1" keeps its current layout manager, others switch between 3 and 4 columns.
		// Cell sizes are not recomputed here; refresh does that.
		if (recyclerView != null) {
			// Screen type "1" keeps its current layout manager
			if (AppUtils.getOrientation(context) == 1) {
				if (!screenType.equalsIgnoreCase("1")) {
					layoutManager = new GridLayoutManager(context, 3);
				}
			} else {
				if (!screenType.equalsIgnoreCase("1")) {
					layoutManager = new GridLayoutManager(context, 4);
				}
			}
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(layoutManager);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once and reused by all the helpers, including the worker threads.
		context = getActivity();
		viewMode = "1";

		// Shown before the view exists and dismissed in onStart, so it covers the synchronous
		// setup in onCreateView.
		loadingDialog = new TransparentProgressDialog(context, false);
		loadingDialog.show();
		if (getArguments() != null) {
			origin = getArguments().getString("fromSettings");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setupViews runs first because populateAdapter needs recyclerView and applyItemImageSizes
		// needs screenType. initDatabase must follow it so that databaseHelper exists before
		// populateAdapter uses it.
		View view = inflater.inflate(R.layout.grid_fragment, null);
		setupViews(view);
		initDatabase(view);
		populateAdapter(viewMode);
		computeItemSizes();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
