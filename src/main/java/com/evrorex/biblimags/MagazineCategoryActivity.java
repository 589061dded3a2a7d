/*
 * Shows magazines in a tabbed ViewPager, in a mode chosen by the integer "flag" extra of the
 * launching Intent. onCreate styles the status bar and toolbar and opens the MagazineDao database.
 * init then reads that mode's extras and adds tabs, and setupPager attaches CategoryPagerAdapter,
 * which builds one MagazineContentFragment per page with a Bundle holding the mode's data. For
 * category lists, tabs and pages stay in step and each tab choice is logged through Flurry. When
 * the launch is not from search, flag is not 5 and categories exist, onCreate prepares App
 * Indexing data that onStart and onStop report.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.collection.ArrayMap;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.MagazineContentFragment;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MagazineCategoryActivity extends AppCompatActivity {

	/**
	 * Tab source for flag 0 and for flag 4 without the popular name; flag 5 also fills it and
	 * passes it to its fragment.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ArrayList<SearchMagazinesModel.Magazines>	searchResults = new ArrayList<SearchMagazinesModel.Magazines>();
	private ArrayList<Magazines>	interestMagazines;

	private Toolbar toolbar;
	/**
	 * Mode from the "flag" extra, -1 when absent; it stays 0 only until init reads it.
	 */
	private int flag = 0;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private String categoryName;
	private String categoryId;
	private CategoryPagerAdapter pagerAdapter;
	/**
	 * Magazine lists and counts keyed by category id, read by getItem for the fragment Bundle.
	 */
	private ArrayMap<String,ArrayList<Magazines>> magazinesByCategory = new ArrayMap<String, ArrayList<Magazines>>();
	private ArrayMap<String,Integer> countByCategory = new ArrayMap<String, Integer>();
	private GoogleApiClient apiClient;
	private String appTitle;
	private String appDescription;
	private String appUrl;
	/**
	 * 1 when launched from search, which turns App Indexing off.
	 */
	private int fromSearch;
	private String screenType;
	private MagazineDao categoryStore;

	/**
	 * From Lollipop on, the window's status bar is colored directly. On KitKat, StatusBarHelper
	 * draws a tint instead. Older versions are left unchanged.
	 */
	private void applyStatusBarColor(int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// let the window draw the status bar background
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(colorId));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarHelper statusBarHelper = new StatusBarHelper(this);
			statusBarHelper.setStatusBarTintEnabled(true);
			statusBarHelper.setStatusBarTintColor(getResources().getColor(colorId));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magcategory);
		applyStatusBarColor(R.color.magazineStatusColor);
		screenType = getResources().getString(R.string.screen_type);
		// A screen_type resource of "1" locks this activity to portrait.
		if(screenType.equals("1")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		// The cast needs the toolbar's parent to be a LinearLayout; the negative left margin
		// shifts it left, by 25 or 5 depending on screen_type.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
		if(!screenType.equals("1")) {
			lp.setMargins(-25, 0, 0, 0);
		}else{
			lp.setMargins(-5, 0, 0, 0);
		}
		categoryStore = new MagazineDao(this);
		// If openDatabase hands back a closed database, a writable one is opened instead.
		SQLiteDatabase db = categoryStore.openDatabase();
		if (!db.isOpen()) {
			categoryStore.openWritableDatabase();
		}

		// Must run after categoryStore is set, because flag 4 loads its categories from it.
		init();
		// pos indexes categories below, so it must be less than the list size or get throws.
		int pos = getIntent().getIntExtra("position", 0);
		fromSearch = getIntent().getIntExtra("from_search",0);
		if(fromSearch !=1 && flag!=5 && categories!=null && categories.size()>0) {
			// App Indexing data for the selected category page
			apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
			appTitle = categories.get(pos).getName();
			appDescription = "Periodix -"+categories.get(pos).getName();
			appUrl = "http://www.periodix.example/magazine/cat/"+categories.get(pos).getCategory_id()+"/"+appTitle;
			// Spaces become %20 and straight or curly apostrophes become backslash-quote; a
			// category "Home Decor" with id 7 gives a path ending /magazine/cat/7/Home%20Decor.
			appUrl = appUrl.replace(" ", "%20").replace("'","\\'").replace("\u2019","\\'");
		}
	}

	private void init(){
		// Any value other than 0, 1, 2, 4, 5 or 11 adds no tab, so getCount returns 0 and the
		// pager is empty.
		flag = getIntent().getIntExtra("flag",-1);
		if(flag == 0){
			// The same "categorymodel" extra carries a different list type in each mode.
			categories = (ArrayList<Category>) getIntent().getSerializableExtra("categorymodel");
			addCategoryTabs();
		}else if(flag ==1){
			String key = getIntent().getStringExtra("key");
			searchResults = (ArrayList<SearchMagazinesModel.Magazines>) getIntent().getSerializableExtra("categorymodel");
			tabLayout = (TabLayout) findViewById(R.id.tabLayout);
			tabLayout.addTab(tabLayout.newTab().setText(key));

		} else if (flag==2){
			interestMagazines = (ArrayList<Magazines>) getIntent().getSerializableExtra("categorymodel");
			categoryName = getIntent().getStringExtra("categoryname");
			categoryId = getIntent().getStringExtra("categoryid");
			tabLayout = (TabLayout) findViewById(R.id.tabLayout);
			tabLayout.addTab(tabLayout.newTab().setText(categoryName));

		} else if (flag==4) {
			categoryName = getIntent().getStringExtra("categoryname");
			categoryId = getIntent().getStringExtra("categoryid");
			// The popular-category name gets one tab; any other case uses the stored categories
			// from getCategories2("1"), one tab each.
			if (categoryName != null && !categoryName.equalsIgnoreCase("") && categoryName.equalsIgnoreCase("Popular on evrorex")){
				tabLayout = (TabLayout) findViewById(R.id.tabLayout);
				tabLayout.addTab(tabLayout.newTab().setText(categoryName));
			}else{
				categories = categoryStore.getCategories2("1");
				addCategoryTabs();
			}

			if (getIntent().hasExtra("isPush")) {
				String af_message = getIntent().getStringExtra("message");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_message", af_message);
			}
		} else if (flag==5) {
			categoryName = getIntent().getStringExtra("categoryname");
			categoryId = getIntent().getStringExtra("categoryid");
			// Flag 5 gets the full category list but shows only a single tab for categoryName.
			categories = (ArrayList<Category>) getIntent().getSerializableExtra("categorymodel");
			tabLayout = (TabLayout) findViewById(R.id.tabLayout);
			tabLayout.addTab(tabLayout.newTab().setText(categoryName));
			if (getIntent().hasExtra("isPush")) {
				String af_message = getIntent().getStringExtra("message");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_message", af_message);
			}
		} else if (flag==11) {
			categoryName = getIntent().getStringExtra("categoryname");
			categoryId = getIntent().getStringExtra("categoryid");
			tabLayout = (TabLayout) findViewById(R.id.tabLayout);
			tabLayout.addTab(tabLayout.newTab().setText(categoryName));
		}
		// Runs after tabs exist, because getCount returns 1 whenever exactly one tab was added.
		setupPager();
		if (getIntent().hasExtra("uniqId")) {
			String uniqId = getIntent().getStringExtra("uniqId");
			// A non-empty uniqId is marked read through a separate MagazineDao connection.
			if(uniqId!=null && !uniqId.isEmpty()) {
				MagazineDao mDao = new MagazineDao(this);
				SQLiteDatabase db = mDao.openDatabase();
				if (!db.isOpen()) {
					mDao.openWritableDatabase();
				}
				mDao.markNotificationRead(uniqId);
			}
		}
	}

	/**
	 * Tabs are added in list order, so a tab's index equals its category's index in categories.
	 */
	private void addCategoryTabs(){
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		for (int i = 0; i < categories.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
		}
	}

	private void setupPager(){
		Intent intent = getIntent();
		// Starts from the "position" extra. A named category other than the popular one replaces
		// it with the first case-insensitive name match: with [Sports, News, Travel] and "news",
		// id becomes 1.
		int id = intent.getIntExtra("position", 0);

		if(categoryName!=null && !categoryName.equalsIgnoreCase("") && !categoryName.equalsIgnoreCase("Popular on evrorex")){
			for (int i = 0; i <= categories.size()-1; i++) {
				if(categories.get(i).getName().equalsIgnoreCase(categoryName)){
					id = i;
					break;
				}
			}
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(),this,viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(id);
		if(flag==0||flag==4){
			// The popular-category page has a single tab and no matching category list, so the tab
			// listener and title update are set up only for real category lists. The title is
			// updated only when id is within the list; the stored list may be empty.
			if(categoryName==null ||( categoryName!= null && !categoryName.equalsIgnoreCase("Popular on evrorex"))){
				if (id < categories.size()) {
					updateCategoryTitle(categories.get(id).getName());
				}
				// Swiping the pager selects the tab through this listener; tapping a tab moves the
				// pager in onTabSelected.
				viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
				tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						viewPager.setCurrentItem(tab.getPosition());
						String sessionId = SessionUtils.getFlurryKey();
						// A Flurry session is opened and closed around each category event.
						FlurryAgent.onStartSession(MagazineCategoryActivity.this);
						EventTracker eventTracker = new EventTracker(MagazineCategoryActivity.this);
						eventTracker.trackCategory(categories.get(tab.getPosition()).getName());
						FlurryAgent.onEndSession(MagazineCategoryActivity.this);
						updateCategoryTitle(categories.get(tab.getPosition()).getName());
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {

					}
				});
			}
		}
	}

	/**
	 * Builds a completed VIEW Action for a Thing made from appTitle, appDescription and appUrl.
	 * onStart and onStop both call it, so the same page is reported at start and end. appUrl must
	 * be set, which holds whenever apiClient is, since onCreate sets them together.
	 */
	public Action buildAppIndexAction() {
		Thing object = new Thing.Builder()
				.setName(appTitle)
				.setDescription(appDescription)
				.setUrl(Uri.parse(appUrl))
				.build();

		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	private void updateCategoryTitle(String categoryTitle){
	}

	@Override
	protected void onStart() {
		super.onStart();
		// apiClient is non-null only if onCreate built it; it connects before the view is started.
		if (flag != 4 && fromSearch != 1 && apiClient!=null && flag!=5) {
			apiClient.connect();
			AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (flag != 4 && fromSearch != 1 && apiClient!=null && flag!=5) {
			// Ends the view before disconnecting, the reverse of onStart's order.
			AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
			apiClient.disconnect();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// A launch with isPush "1" starts SplashActivity before the default handling finishes this
		// activity.
		if(getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")){
			startActivity(new Intent(this, SplashActivity.class));
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(pagerAdapter!=null){
			// Makes the pager call getItemPosition on each live fragment, which refreshes its
			// grid.
			pagerAdapter.notifyDataSetChanged();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A FragmentStatePagerAdapter, so pages out of range may be destroyed and rebuilt through
	 * getItem.
	 */
	public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Handed to every fragment built in getItem.
		 */
		ViewPager viewPager;

		public CategoryPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
			super(fm);
			this.viewPager = viewPager;
		}

		@Override
		public int getCount() {
			// Exactly one tab means one page, whatever the flag. This covers flags 1, 2, 5, 11 and
			// popular flag 4, even when searchResults holds more items.
			if(tabLayout!=null && tabLayout.getTabCount()==1){
				return 1;
			}
			if(flag == 0){
				return categories.size();
			}else if(flag==1){
				return searchResults.size();
			}else if(flag==2){
				return interestMagazines.size();
			}else if(flag==4){
				return categories.size();
			}else{
				return 0;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// After the refresh it returns the base result, POSITION_UNCHANGED, so existing
			// fragments are kept rather than recreated.
			if (object instanceof MagazineContentFragment) {
				((MagazineContentFragment) object).refreshGridLayout();
			}
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment; the Bundle keys it receives depend on the mode.
			MagazineContentFragment fragment = new MagazineContentFragment();
			Bundle bundle = new Bundle();
			if(flag==1){
				bundle.putSerializable("mSearchMagazineModel", searchResults);
				// The whole search result list goes to the single page, with category id "0".
				bundle.putString("categoryid", "0");
				bundle.putInt("flag", flag);
			}else if(flag==2){
				bundle.putSerializable("myInterestModel", interestMagazines);
				bundle.putInt("flag", flag);
			}else if(flag==4){
				if(categoryName!=null && categoryName.equalsIgnoreCase("Popular on evrorex")){
					bundle.putString("categoryid", ""+categoryId);
					bundle.putInt("flag", flag);
					bundle.putSerializable("magazineList", magazinesByCategory.get(categoryId));
					bundle.putSerializable("magazineCount", countByCategory.get(categoryId));
				}else{
					// Also overwrites the activity's categoryId field, so it holds the id of the
					// last page built.
					categoryId = categories.get(position).getCategory_id();
					bundle.putString("categoryid", ""+categoryId);
					bundle.putInt("flag", flag);
					bundle.putSerializable("magazineList", magazinesByCategory.get(categoryId));
					bundle.putSerializable("magazineCount", countByCategory.get(categoryId));
				}
			}else if(flag==5){
				bundle.putString("categoryid", ""+categoryId);
				bundle.putInt("flag", flag);
				bundle.putSerializable("magazineList", magazinesByCategory.get(categoryId));
				bundle.putSerializable("magazineCount", countByCategory.get(categoryId));
				bundle.putSerializable("myInterestModel", categories);
			}else if(flag==11){
				bundle.putString("categoryid", ""+categoryId);
				bundle.putInt("flag", flag);
				bundle.putSerializable("magazineList", magazinesByCategory.get(categoryId));
				bundle.putSerializable("magazineCount", countByCategory.get(categoryId));
			}else{
				// Covers flag 0 and any other flag, indexing categories by page position.
				categoryId = categories.get(position).getCategory_id();
				bundle.putString("categoryid", ""+categoryId);
				bundle.putInt("flag", flag);
				bundle.putSerializable("magazineList", magazinesByCategory.get(categoryId));
				bundle.putSerializable("magazineCount", countByCategory.get(categoryId));
			}

			// The fragment gets the pager before its arguments are attached.
			fragment.setViewPager(viewPager);
			fragment.setArguments(bundle);
			return fragment;
		}
	}
}
