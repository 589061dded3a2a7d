/*
 * Shows a tabbed pager for one of five collection types, chosen by the integer in the fragment's
 * "position" argument. onCreate fills the tab label arrays and builds the broadcast receiver,
 * onCreateView finds the TabLayout and ViewPager, and onActivityCreated calls loadCollection
 * before linking tabs and pages. loadCollection rebuilds the tabs only when the type changes,
 * installs a new adapter for that type, and restores the last chosen tab or a one-shot page index
 * stored in preferences. The receiver is registered in onResume and unregistered in onStop, and it
 * forwards download broadcasts to the magazines or bookmarks adapter according to the current
 * type.
 */
package com.evrorex.biblimags.fragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.biblimags.DownloadReceiver;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.CategoryPagerAdapter;
import com.evrorex.biblimags.adapters.HomePagerAdapter;
import com.evrorex.biblimags.adapters.IssuePagerAdapter;
import com.evrorex.biblimags.adapters.MainPagerAdapter;
import com.evrorex.biblimags.adapters.ShelfPagerAdapter;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class MyCollectionFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab labels for each collection type, filled from string resources in onCreate; populateTabs
     * adds one tab per slot, so an array's size sets how many tabs that type shows.
     */
    private String[] magazineTabs = new String[7];
    private String[] topicTabs = new String[1];
    private String[] articleTabs = new String[1];
    private String[] newsTabs = new String[2];
    /**
     * collectionType stays 0 until loadCollection runs, so the first call with a type from 1 to 4
     * always builds tabs; selectedPosition holds the last tab the user picked and is reapplied
     * whenever an adapter is rebuilt.
     */
    private int collectionType, selectedPosition;
    /**
     * One adapter field per collection type; only the one matching collectionType is installed in
     * the pager, and onDetach sets all five to null.
     */
    private HomePagerAdapter newsAdapter;
    private MainPagerAdapter magazinesAdapter;
    private IssuePagerAdapter bookmarksAdapter;
    private ShelfPagerAdapter topicsAdapter;
    private String sectionTitle;
    /**
     * Assigned in onCreate only when the host is a HomeActivity; onTabSelected calls onDetach2 on
     * it.
     */
    private ViewCallback homeActivity;
    private Context context;
    private CategoryPagerAdapter articlesAdapter;
    /**
     * Both are created by initReceiver in onCreate; the receiver is registered with this filter in
     * onResume and unregistered in onStop.
     */
    private MyReceiver receiver = null;
    private IntentFilter receiverFilter = null;

    // removes every child fragment in one transaction
    private void removeFragments(FragmentManager fm){
        List<Fragment> fragments = fm.getFragments();

        // With no child fragments, no transaction is started at all.
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        FragmentTransaction trans = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            // Null entries in the list are skipped rather than passed to remove.
            if (fragment == null) {
                continue;
            }
            trans.remove(fragment);
        }

        trans.commit();
    }

    /**
     * The filter accepts only the "com.dci.evrorex" action, which handleIntent checks again before
     * acting.
     */
    private void initReceiver(){
        receiver = new MyReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.dci.evrorex");
    }

    /**
     * Clears the strip first so a change of type replaces the tabs instead of adding to them, and
     * sets sectionTitle for the tab tracking event; any type other than 1 to 4, including 5,
     * leaves the strip empty and sectionTitle unchanged.
     */
    private void populateTabs(int collectionType){
        tabLayout.removeAllTabs();
        if(collectionType == 1) {
            sectionTitle = "My Magazines";
            for (int i = 0; i < magazineTabs.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(magazineTabs[i]));
            }
        }else if(collectionType == 2){
            sectionTitle = "My Topics";
            for (int i = 0; i < topicTabs.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(topicTabs[i]));
            }
        }else if(collectionType == 3){
            sectionTitle = "My Articles";
            for (int i = 0; i < articleTabs.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(articleTabs[i]));
            }
        }else if(collectionType == 4){
            sectionTitle = "My News";
            for (int i = 0; i < newsTabs.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(newsTabs[i]));
            }
        }
    }

    private void setupTabListener(){
        // Page swipes move the tab indicator through this listener, and the tab listener below
        // moves the pager, so each side follows the other.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
                // Saved so that loadCollection can return to this tab after it installs a new
                // adapter.
                selectedPosition = tab.getPosition();
                homeActivity.onDetach2();

                // Page name joins section and tab, e.g. "My Magazines" and a tab labelled with the
                // faves string give "My Magazines - " followed by that label.
                HashMap eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Page", sectionTitle + " - " + tab.getText());
                AppUtils.trackPageVisit(getContext(), eventValue);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }


    /**
     * Needs viewPager and tabLayout, so it must run after onCreateView; it returns at once when
     * not attached, because it uses getActivity and the child fragment manager.
     */
    public void loadCollection(int collectionType){
        if (!isAdded())
            return;

        // onSaveInstanceState reads this flag when deciding whether to remove child fragments.
        PreferenceHelper.getInstance(getActivity()).putBoolean("hasRefreshMyCollection",true);

        // Compared before the field is updated below, so loading the same type again keeps the
        // existing tabs and only replaces the adapter.
        if(this.collectionType != collectionType){
            populateTabs(collectionType);
        }

        this.collectionType = collectionType;

        if(collectionType == 1){
            // Each load builds a new adapter on the child fragment manager, which replaces the
            // pages the pager shows.
            magazinesAdapter = new MainPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(magazinesAdapter);
            // When the fragment is opened for a continue-reading view-all, the saved tab is not
            // restored.
            if(!getArguments().containsKey("continueReadViewAll") || !getArguments().getBoolean("continueReadViewAll")){
                viewPager.setCurrentItem(selectedPosition);
            }

            // A page index left in preferences by another screen overrides the restored tab once,
            // then is reset to -1 so later loads ignore it.
            if(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos")!=-1) {
                selectPage(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos"));
                PreferenceHelper.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
            }

        }else if(collectionType == 2){
            topicsAdapter = new ShelfPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(topicsAdapter);
            viewPager.setCurrentItem(selectedPosition);
            if(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos")!=-1) {
                selectPage(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos"));
                PreferenceHelper.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
            }
        }else if(collectionType == 3){
            articlesAdapter = new CategoryPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(articlesAdapter);
            viewPager.setCurrentItem(selectedPosition);
            if(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos")!=-1) {
                selectPage(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos"));
                PreferenceHelper.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
            }
        }else if(collectionType == 4){
            newsAdapter = new HomePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(newsAdapter);
            viewPager.setCurrentItem(selectedPosition);
            if(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos")!=-1) {
                selectPage(PreferenceHelper.getInstance(getActivity()).getInt("clicked_collection_pos"));
                PreferenceHelper.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
            }
        }else if(collectionType == 5){
            // Type 5 restores the saved tab but does not read the stored page index.
            bookmarksAdapter = new IssuePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(bookmarksAdapter);
            viewPager.setCurrentItem(selectedPosition);
        }
    }


    /**
     * Jumps straight to a page index; viewPager must already exist.
     */
    public void selectPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Inner class, so it reads collectionType and the adapter fields of the enclosing fragment at
     * the moment a broadcast arrives.
     */
    public class MyReceiver extends DownloadReceiver{

        private void handleIntent(Intent intent){
            if(intent != null && intent.getAction().equals("com.dci.evrorex")){
                // A missing type extra yields -1, which ends handling below.
                int type = intent.getIntExtra("type", -1);
                String position = "";
                String zero_pdf_position = "";
                try {
                    // The first comma-separated field is used as the position key, e.g. "12,3"
                    // gives "12".
                    zero_pdf_position = intent.getStringExtra("zero_pdf_position");
                    position = zero_pdf_position.split(",")[0];
                }catch(NumberFormatException e){
                    e.printStackTrace();
                    CrashReporter.recordException2(e);
                }catch(Exception e){
                    e.printStackTrace();
                    CrashReporter.recordException2(e);
                }

                // Empty strings or a missing type end handling without calling any adapter.
                if(zero_pdf_position.equals("") || position.equals("") || type == -1)
                    return;

                // Event types 0, 1, 4 and 6 each map to one call on the magazines adapter for type
                // 1 or the bookmarks adapter for type 5; other event types and other collection
                // types do nothing.
                switch(type){
                    case 0:
                        if(collectionType == 1)
                            magazinesAdapter.dispatchEvent(position, intent);
                        else if(collectionType == 5)
                            bookmarksAdapter.forwardProcessUpdate(position, intent);
                        break;

                    case 1:
                        if(collectionType == 1)
                            magazinesAdapter.notifyUpdate(position);
                        else if(collectionType == 5)
                            bookmarksAdapter.forwardEditionRemoval(position);
                        break;

                    case 4:
                        if(collectionType == 1)
                            magazinesAdapter.deliverResult(position, intent);
                        else if(collectionType == 5)
                            bookmarksAdapter.forwardEditionUpdate(position, intent);
                        break;

                    case 6:
                        if(magazinesAdapter != null && collectionType == 1)
                            magazinesAdapter.dispatchMessage(position);
                        else if(collectionType == 5)
                            bookmarksAdapter.forwardStatusUpdate(position);
                        break;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent){
            super.onReceive(context, intent);
            try {
                // Any exception from handling is printed and sent to CrashReporter instead of
                // leaving onReceive.
                handleIntent(intent);
            }catch(Exception e){
                e.printStackTrace();
                CrashReporter.recordException2(e);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "position" argument carries the collection type, not a page index.
        if(null != getArguments())
            loadCollection(getArguments().getInt("position"));

        // Listeners are attached after the first load, so the tab selections made while tabs are
        // added do not reach onTabSelected or send tracking events.
        setupTabListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 421 refreshes the magazines pages; any other result is ignored.
        if(resultCode == 421 && magazinesAdapter != null)
            magazinesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Kept for the preference lookups in onResume.
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the magazines and bookmarks types refresh their adapter on a configuration change.
        if (collectionType == 1)
            magazinesAdapter.notifyDataSetChanged();
        else if (collectionType == 5)
            bookmarksAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initReceiver();

        if (getActivity() instanceof HomeActivity) {
            homeActivity = (ViewCallback) getActivity();
        }

        // Labels are positional: the label at index i becomes the text of tab i.
        magazineTabs[0] = getActivity().getResources().getString(R.string.on_my_device);
        magazineTabs[1] = getActivity().getResources().getString(R.string.faves);
        magazineTabs[2] = getActivity().getResources().getString(R.string.purchased);
        magazineTabs[3] = getActivity().getResources().getString(R.string.saved_articles);
        magazineTabs[4] = getActivity().getResources().getString(R.string.clips);
        magazineTabs[5] = getActivity().getResources().getString(R.string.bookmarks);
        magazineTabs[6] = getActivity().getResources().getString(R.string.my_topics);

        topicTabs[0] = getActivity().getResources().getString(R.string.my_topics);

        articleTabs[0] = getActivity().getResources().getString(R.string.saved_articles);

        newsTabs[0] = getActivity().getResources().getString(R.string.saved_news);
        newsTabs[1] = getActivity().getResources().getString(R.string.sources);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_fragment, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.collectionTabLyout);
        viewPager = (ViewPager) view.findViewById(R.id.collectionViewPager);

        return view;
    }

    @Override
    public void onDetach() {
        // The adapters are built on the child fragment manager and are released once the fragment
        // leaves its host; collectionType and selectedPosition are kept.
        bookmarksAdapter = null;
        newsAdapter = null;
        magazinesAdapter = null;
        topicsAdapter = null;
        articlesAdapter = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Registered on each resume, which pairs with the unregister call in onStop.
        getActivity().registerReceiver(receiver, receiverFilter);
        // continue_read is a one-shot flag: when set, the pager goes to its first page, the
        // magazines pages refresh, and the flag is cleared.
        if ((Boolean) PreferenceHelper.getInstance(context).getBoolean("continue_read", false)) {
            if (viewPager != null)
                viewPager.setCurrentItem(0);
            if (magazinesAdapter != null){
                magazinesAdapter.notifyDataSetChanged();
            }
            PreferenceHelper.getInstance(context).putBoolean("continue_read", false);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Child fragments are removed only when the device is unlocked, hasRefreshMyCollection
        // reads true (its default when unset) and collection_store_instance already exists; every
        // other path only sets collection_store_instance, so the first unlocked save stores the
        // key and a later one removes the fragments.
        KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.inKeyguardRestrictedInputMode()) {
            //it is not locked
            if(PreferenceHelper.getInstance(getActivity()).getBoolean("hasRefreshMyCollection",true)) {
                if (PreferenceHelper.getInstance(getActivity()).contains("collection_store_instance")) {
                    removeFragments(getChildFragmentManager());
                } else {
                    PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", true);
                }
            }else{
                PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", true);
            }
        }else{
            PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        try{
            if(receiver != null){
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the catch below absorbs so stopping continues.
                getActivity().unregisterReceiver(receiver);
            }

        }catch(Exception e){
            e.printStackTrace();
            receiver = null;
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
