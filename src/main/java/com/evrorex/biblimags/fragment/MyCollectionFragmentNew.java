/*
 * Shows the user's collection as seven fixed tabs over a single MainPagerAdapter. onCreate fills
 * the labels and builds the broadcast receiver, onCreateView finds the views, and
 * onActivityCreated installs the adapter, links tabs and pages, and opens the bookmarks page once
 * if a preference asks for it. The receiver, registered in onResume and unregistered in onStop,
 * passes download broadcasts to the adapter keyed by a position string. onSaveInstanceState may
 * remove all child fragments, depending on the lock state and two preference keys.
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
import com.evrorex.biblimags.adapters.MainPagerAdapter;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.HashMap;
import java.util.List;

public class MyCollectionFragmentNew extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Seven slots, one per page of MainPagerAdapter, filled in onCreate.
     */
    private String[] tabs = new String[7];
    /**
     * Replaced by a new instance on each refreshCollection and set to null in onDetach.
     */
    private MainPagerAdapter magazinesAdapter;
    /**
     * Assigned in onCreate only when the host is a HomeActivity; onTabSelected calls onDetach2 on
     * it.
     */
    private ViewCallback homeActivity;
    private Context context;
    /**
     * Both are created by initReceiver in onCreate; the receiver is registered with this filter in
     * onResume and unregistered in onStop.
     */
    private MyReceiver receiver = null;
    private IntentFilter receiverFilter = null;


    // removes every child fragment in one transaction
    private void removeFragments(FragmentManager fm){
        List<Fragment> fragments = fm.getFragments();

        // With no child fragments, no transaction is started.
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        FragmentTransaction trans = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            trans.remove(fragment);
        }

        // commitAllowingStateLoss lets the removal proceed even after the fragment manager has
        // saved its state, where commit() would throw IllegalStateException.
        trans.commitAllowingStateLoss();
    }

    /**
     * Takes no arguments; the fragment reads its setup from resources and preferences.
     */
    public static MyCollectionFragmentNew newInstance(){
        MyCollectionFragmentNew myCollectionFragment = new MyCollectionFragmentNew();
        return myCollectionFragment;
    }

    private void initReceiver(){
        receiver = new MyReceiver();
        receiverFilter = new IntentFilter();
        // Only broadcasts with this action reach the receiver, and handleIntent checks the action
        // again.
        receiverFilter.addAction("com.dci.evrorex");
    }

    /**
     * Adds one tab per label without clearing the strip first; refreshCollection calls it on every
     * refresh.
     */
    private void populateTabs(){
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
        }
    }

    private void setupTabListener(){
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab index equals page index, since both follow the label order set in onCreate.
                viewPager.setCurrentItem(tab.getPosition(), true);
                homeActivity.onDetach2();

                // Records a clips-list event with the tab label as its type and "MC - " plus the
                // label as its action.
                HashMap eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", tab.getText());
                eventValue.put("Action", "MC - "+tab.getText());
                eventValue.put("Page", "My Collections Page");
                AppUtils.trackClipsList(context, eventValue);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }


    /**
     * Returns at once when not attached, because it needs the activity and the child fragment
     * manager.
     */
    public void refreshCollection(){
        if (!isAdded())
            return;

        // onSaveInstanceState reads this flag when deciding whether to remove child fragments.
        PreferenceHelper.getInstance(getActivity()).putBoolean("hasRefreshMyCollection",true);

        populateTabs();

        // A new adapter on the child fragment manager replaces every page the pager shows.
        magazinesAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(magazinesAdapter);
    }

    public class MyReceiver extends DownloadReceiver{

        private void handleIntent(Intent intent){
            if(intent != null && intent.getAction().equals("com.dci.evrorex")){
                // A missing type extra yields -1, which ends handling below.
                int type = intent.getIntExtra("type", -1);
                String position = "";
                String zero_pdf_position = "";
                try {
                    zero_pdf_position = intent.getStringExtra("zero_pdf_position");
                    // The first comma-separated field is the position key, e.g. "12,3" gives "12".
                    position = zero_pdf_position.split(",")[0];
                }catch(NumberFormatException e){
                    e.printStackTrace();
                    CrashReporter.recordException2(e);
                }catch(Exception e){
                    e.printStackTrace();
                    CrashReporter.recordException2(e);
                }

                // Empty strings or a missing type end handling before any adapter call.
                if(zero_pdf_position.equals("") || position.equals("") || type == -1)
                    return;

                // Event types 0, 1, 4 and 6 each map to one adapter call keyed by the position;
                // other event types do nothing.
                switch(type){
                    case 0:
                        magazinesAdapter.dispatchEvent(position, intent);
                        break;

                    case 1:
                        magazinesAdapter.notifyUpdate(position);
                        break;

                    case 4:
                        magazinesAdapter.deliverResult(position, intent);
                        break;

                    case 6:
                        if(magazinesAdapter != null)
                            magazinesAdapter.dispatchMessage(position);
                        break;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent){
            super.onReceive(context, intent);
            try {
                // Exceptions are printed and sent to CrashReporter instead of leaving onReceive.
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
        // The adapter and tabs are installed before the listeners, so tab selections made while
        // tabs are added do not send tracking events.
        refreshCollection();
        setupTabListener();

        // A one-time bookmarks view-all request opens the bookmarks page, then the flag is cleared
        // so it does not repeat.
        if(PreferenceHelper.getInstance(context).isBookmarksViewAll()) {
            // Page 1 holds the bookmarks label in the order set in onCreate.
            viewPager.setCurrentItem(1);
            PreferenceHelper.getInstance(context).putBoolean("bookmarks_viewall", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 421 refreshes the pages; any other result is ignored.
        if(resultCode == 421 && magazinesAdapter != null)
            magazinesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike the other callers of notifyDataSetChanged(), this has no null check.
        magazinesAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initReceiver();

        if (getActivity() instanceof HomeActivity) {
            homeActivity = (ViewCallback) getActivity();
        }

        // Labels are positional: index 1 is bookmarks, the page onActivityCreated opens for a
        // bookmarks view-all request.
        tabs[0] = getActivity().getResources().getString(R.string.on_my_device);
        tabs[1] = getActivity().getResources().getString(R.string.bookmarks);
        tabs[2] = getActivity().getResources().getString(R.string.faves);
        tabs[3] = getActivity().getResources().getString(R.string.purchased);
        tabs[4] = getActivity().getResources().getString(R.string.saved_articles);
        tabs[5] = getActivity().getResources().getString(R.string.clips);
        tabs[6] = getActivity().getResources().getString(R.string.my_topics);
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
        // Releases the adapter built on the child fragment manager once the fragment leaves its
        // host.
        magazinesAdapter = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Registered on each resume, which pairs with the unregister call in onStop.
        getActivity().registerReceiver(receiver, receiverFilter);
        // continue_read is a one-shot flag: when set, the pager goes to page 0, the pages refresh,
        // and the flag is cleared.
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
        // Child fragments are removed only when unlocked, hasRefreshMyCollection reads true (its
        // default when unset) and collection_store_instance already exists; every other path only
        // stores collection_store_instance.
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
                // which the catch below absorbs.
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
