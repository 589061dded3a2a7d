/*
 * Presents the user's libraries as tabs above a ViewPager, with one LibraryDetailFragment page per
 * library, and keeps the selected library's id and name in PreferenceHelper. newInstance stores
 * the list in the arguments, onCreate opens MagazineDao and loads the user details, and
 * onCreateView binds the views and passes the list to showLibraries. showLibraries shows a message
 * for a missing list, no network or an empty list, rebuilds the tabs and the adapter, keeps tabs
 * and pages in step, and reselects the stored library if it is still in the list. The filter
 * button opens BibliFilterActivity, the menu and search buttons call the host's ViewCallback, and
 * tapping the message panel restarts HomeActivity.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.biblimags.BibliFilterActivity;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.LibUser;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.List;

public class LibraryTabsFragment extends Fragment
{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ArrayList<LibUser> libraries;
	private LinearLayout noInternetLayout, tabsLayout;
	private MagazineDao session;
	private UserDetails userDetails;
	private TextView noInternetText;
	View rootView;
	/**
	 * Static reference to the fragment most recently built by newInstance.
	 */
	private static LibraryTabsFragment instance;
	private ImageView menuButton, filterButton, searchButton;
	private ViewCallback actionListener;
	private String language = "";
	/**
	 * The context passed to onAttach, used for network checks and for starting activities.
	 */
	private Context context;


	public static LibraryTabsFragment newInstance(ArrayList<LibUser> libraries)
	{
		instance = new LibraryTabsFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("libraryList",libraries);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Needs the views from onCreateView and the userDetails from onCreate. A null list with the
	 * network up shows a generic error and stops. With no network, it shows the no-internet
	 * message and stops only if the list is null, so a non-null list is still laid out. An empty
	 * list shows the no-libraries message and builds zero tabs.
	 */
	public void showLibraries(List<LibUser> libraryUsers)
	{
			if (isAdded())
			{
				if (libraryUsers == null && AppUtils.isNetworkConnected(context))
				{
					viewPager.setVisibility(View.GONE);
					noInternetLayout.setVisibility(View.VISIBLE);
					noInternetText.setText(getResources().getString(R.string.some_thing_went_wrong));
					return;
				}
				else if(!AppUtils.isNetworkConnected(context))
				{
					if(isAdded())
					{
					noInternetLayout.setVisibility(View.VISIBLE);
					noInternetText.setText(getString(R.string.no_internet));
					}
					if (libraryUsers == null)
						return;
				}
				else if(libraryUsers.size()==0)
				{
					noInternetLayout.setVisibility(View.VISIBLE);
					noInternetText.setText(getResources().getString(R.string.oops_you_dont_have_any_lib));
				}
				// Clearing the tabs first stops a repeated call from adding duplicate tabs.
				tabLayout.removeAllTabs();

				for (int i = 0; i < libraryUsers.size(); i++)
				{
					tabLayout.addTab(tabLayout.newTab().setText(libraryUsers.get(i).libName));
				}

				String tabStartPos;

				if (userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0"))
					tabStartPos = userDetails.getUserID();
				if (userDetails.getStoreID()!=null && !userDetails.getStoreID().isEmpty())
					tabStartPos = userDetails.getStoreID();

				// Each call installs a new adapter over the given list and returns to the first
				// page.
				viewPager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager(), libraryUsers));
				viewPager.setCurrentItem(0);
				tabLayout.setVisibility(View.VISIBLE);

				// Moves the tab indicator when the user swipes between pages.
				viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

				if(libraryUsers != null && libraryUsers.size() > 0)
					PreferenceHelper.getInstance(getActivity()).setLibraryId(libraryUsers.get(0).libId);

				// Selecting a tab moves the pager and saves that library through setLibraryId and
				// under both current_library keys, using the list passed to this call.
				tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
				{
					@Override
					public void onTabSelected(TabLayout.Tab tab)
					{
						viewPager.setCurrentItem(tab.getPosition());
						PreferenceHelper.getInstance(getActivity()).setLibraryId(libraryUsers.get(tab.getPosition()).libId);
						PreferenceHelper.getInstance(getActivity()).putString("current_library_name",libraryUsers.get(tab.getPosition()).libName);
						PreferenceHelper.getInstance(getActivity()).putString("current_library_id",libraryUsers.get(tab.getPosition()).libId);
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab)
					{

					}

					@Override
					public void onTabReselected(TabLayout.Tab tab)
					{

					}
				});
			}

			// This block runs even when the fragment is not added, and it only applies to a
			// non-empty list.
			if(libraryUsers != null && libraryUsers.size() > 0)
			{
				tabsLayout.setVisibility(View.VISIBLE);

				// Restore the previously selected library, if it is still in the list
				if(!TextUtils.isEmpty(PreferenceHelper.getInstance(getActivity()).getString("current_library_id")))
				{
					// Example: with library ids A, B, C and a stored id of "B", currentPos becomes
					// 1. With a stored id of "Z", it stays 0, and the preferences are overwritten
					// with A.
					int currentPos = 0;
					for (int i = 0; i < libraryUsers.size(); i++)
					{
						if (libraryUsers.get(i).libId.equals(PreferenceHelper.getInstance(getActivity()).getString("current_library_id")))
						{
							currentPos = i;
							break;
						}
					}

					viewPager.setCurrentItem(currentPos,true);
					PreferenceHelper.getInstance(getActivity()).setLibraryId(libraryUsers.get(currentPos).libId);
					PreferenceHelper.getInstance(getActivity()).putString("current_library_name",libraryUsers.get(currentPos).libName);
					PreferenceHelper.getInstance(getActivity()).putString("current_library_id",libraryUsers.get(currentPos).libId);
				}
				else
				{
					viewPager.setCurrentItem(0,true);
					PreferenceHelper.getInstance(getActivity()).setLibraryId(libraryUsers.get(0).libId);
					PreferenceHelper.getInstance(getActivity()).putString("current_library_name", libraryUsers.get(0).libName);
					PreferenceHelper.getInstance(getActivity()).putString("current_library_id",libraryUsers.get(0).libId);
				}
			}
	}

	public LibraryTabsFragment()
	{
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new MagazineDao(getActivity());
		// The writable open happens only when openDatabase returns a database that is not open.
		if (!session.openDatabase().isOpen())
		{
			session.openWritableDatabase();
		}
		userDetails = session.getUserDetails();

		String screenType = getActivity().getResources().getString(R.string.screen_type);
		String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_bibli_home, container, false);
		tabLayout = (TabLayout) rootView.findViewById(R.id.libListTabLyout);
		viewPager = (ViewPager) rootView.findViewById(R.id.libViewPager);
		noInternetText = (TextView) rootView.findViewById(R.id.noInternetText);
		menuButton = (ImageView) rootView.findViewById(R.id.img_open_menu);
		menuButton.setVisibility(View.GONE);
		noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
		tabsLayout = (LinearLayout) rootView.findViewById(R.id.layout_tabs);
		filterButton = (ImageView) rootView.findViewById(R.id.img_open_filter);
		filterButton.setVisibility(View.GONE);
		searchButton = (ImageView) rootView.findViewById(R.id.img_open_search);

		// Assumes the arguments exist, so the fragment must be created through newInstance.
		libraries = getArguments().getParcelableArrayList("libraryList");
		showLibraries(libraries);

		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(actionListener != null)
					actionListener.onShow();
			}
		});


		// actionListener is set only when the host is HomeActivity; otherwise the menu and search
		// clicks do nothing.
		if(getActivity() instanceof HomeActivity)
			actionListener = (ViewCallback)getActivity();

		// Launched through the activity with request code 116, so the result arrives in the
		// activity's onActivityResult, not in this fragment.
		filterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((Activity) context).startActivityForResult(new Intent(context, BibliFilterActivity.class), 116);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(actionListener != null)
					actionListener.onHide();
			}
		});

		// Prepending "" makes language non-null. The default value or "All" selects the grey icon,
		// meaning no language filter; any other stored value selects the normal filter icon.
		language = "" + PreferenceHelper.getInstance(getActivity()).getString("store_language","mag_lang='All'");

		if(language == null || language.equalsIgnoreCase("") || language.equalsIgnoreCase("mag_lang='All'") || language.equalsIgnoreCase("All"))
			filterButton.setImageResource(R.drawable.filter_grey);
		else
			filterButton.setImageResource(R.drawable.filter);

		noInternetLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retries by starting HomeActivity again and finishing the current activity.
				Intent start = new Intent(context, HomeActivity.class);
				startActivity(start);
				((Activity)context).finish();
			}
		});

		return rootView;
	}

	/**
	 * Pages are created on demand in getItem. Each page is a new LibraryDetailFragment that
	 * receives its position, libId, libName and the fixed "bibli" entry.
	 */
	public class LibraryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
	{
		private List<LibUser> libraries;

		public LibraryPagerAdapter(FragmentManager fm, List<LibUser> libraries)
		{
			super(fm);
			this.libraries = libraries;
		}

		@Override
		public int getCount()
		{
			return libraries.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returns the default result, so existing pages are kept when the adapter changes; a
			// new adapter is installed instead whenever the list changes.
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = new LibraryDetailFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putString("libId",libraries.get(position).getLibId());
			args.putString("libName",libraries.get(position).getLibName());
			args.putString("bibli", "bibli");
			fragment.setArguments(args);
			return fragment;
		}

	}
}
