/*
 * Drives a two-page setup pager: page 0 lists stores fetched from the network, and page 1 is a
 * category grid where the user picks interests. onCreate binds the views and calls init, which
 * opens the local database, tints the status bar and starts loadStores. The pager adapter is only
 * created after the store list arrives. The fragments report back through the listener interfaces,
 * and selectedCount from the grid decides whether the shared done button is active on page 1.
 * Pressing done on page 1 checks the comma-separated interest ids saved in preferences and, when
 * there are at least four, moves on to HomeActivity.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.CategoryGridFragment;
import com.evrorex.biblimags.fragment.StoreSelectionFragment;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.CirclePageIndicator;
import com.evrorex.biblimags.views.MProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class UserChoiceActivity extends AppCompatActivity implements View.OnClickListener, StoreSelectionFragment.StoreSelectionListener, CategoryGridFragment.OnInterestChangeListener {

    private MagazineDao database;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private StoresPagerAdapter pagerAdapter;
    private LinearLayout contentLayout;
    private MProgress progressView;
    /**
     * Filled by loadStores on success and handed to the store page; onStoreSelected searches it by
     * store id.
     */
    private ArrayList<Stores> stores = new ArrayList<Stores>();
    private PreferenceHelper prefs;
    private AppCompatButton doneButton;
    /**
     * Latest count reported by the category grid; PageChangeListener reads it again whenever page
     * 1 is selected, so the button state holds after swiping away and back.
     */
    private int selectedCount = 0;

    /**
     * Fades the content in and the spinner out over the platform long-animation duration. Skipped
     * once the activity is finishing, because this is reached asynchronously from the store
     * request.
     */
    private void showContent() {
        if (!isFinishing()) {

            if (contentLayout != null)
                contentLayout.animate().alpha(1.0f).
                        setDuration(getResources().
                                getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            if (progressView != null) {
                progressView.animate().alpha(0.0f).
                        setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hidden only after the fade ends, so the spinner stops taking
                                // layout space without cutting the animation short.
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }

    }

    /**
     * With no adapter set yet, the content is fully hidden (alpha 0). On a later reload with pages
     * present, it is dimmed to 0.5 so the existing pages stay faintly visible behind the spinner.
     */
    private void showLoading() {
        if (contentLayout != null) {
            if (viewPager == null || viewPager.getAdapter() == null) {
                contentLayout.animate().alpha(0.0f).
                        setDuration(getResources()
                                .getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            } else {
                contentLayout.animate().alpha(0.5f).
                        setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
        }

        progressView.animate().alpha(1.0f).
                setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });

    }

    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.activity_user_choice_linear);
        progressView = (MProgress) findViewById(R.id.activity_user_choice_progress);
        viewPager = (ViewPager) findViewById(R.id.user_choice_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.user_choice_circular_indicator);
        indicator.setmExtraSpacing(10);
        doneButton = (AppCompatButton) findViewById(R.id.user_choice_done);
        doneButton.setOnClickListener(this);
        // A limit of 2 exceeds the single neighbouring page, so both fragments stay alive and the
        // grid keeps its state when the user returns to the store page.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Only runs with a network connection; offline, the press does nothing. The current selection
     * is copied to "mag_temp_selected" and two flags are cleared before validation, so these
     * writes happen even when the dialog rejects the choice.
     */
    private void saveSelections() {
        if (AppUtils.isNetworkConnected(this)) {

            PreferenceHelper.getInstance(this).putBoolean("myinterest_selected", false);
            PreferenceHelper.getInstance(this).putBoolean("refresh_myinterest", false);
            PreferenceHelper.getInstance(this).putString("mag_temp_selected", PreferenceHelper.getInstance(this).getString("mag_orderid"));
            String interest = prefs.getString("mag_orderid");
            // "mag_orderid" holds comma-separated ids. An empty value still splits into one
            // element and "a,b,c" gives 3, so both show the minimum dialog; "a,b,c,d" gives 4 and
            // proceeds.
            String[] interested_list = interest.split(",");
            if (interested_list == null || interested_list.length < 4) {
                showMinimumDialog();
            } else {
                interest = prefs.getString("mag_orderid");
                prefs.putString("mag_orderid", interest);
                // Marks the interest list as changed for later screens; finish() removes this
                // screen so Home is left on top.
                prefs.putBoolean("myinterest_changed", true);
                Intent intent = new Intent(UserChoiceActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }

        }

    }

    /**
     * Left empty and without a call to super, so the back key is ignored on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * color is a color resource id. From Lollipop on, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
     * set for setStatusBarColor to take effect. On KitKat a StatusBarHelper draws a tint instead,
     * and older versions keep the default bar.
     */
    private void applyStatusBarColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            android.view.Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper tintManager = new StatusBarHelper(this);
            tintManager.setStatusBarTintEnabled(true);

            tintManager.setStatusBarTintColor(getResources().getColor(color));
        }

    }

    private void showMinimumDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Oops");
        builder.setMessage(
                "Atleast 4 to be selected ");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    /**
     * Not cancelable, so the only way out is Retry, which runs loadStores again and brings the
     * spinner back.
     */
    private void showLoadErrorDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Oops");
        builder.setMessage("Unable to load stores. Please try again.");
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadStores();
            }
        });

        builder.show();
    }

    /**
     * Runs on the thread-pool executor, so it is not queued behind other AsyncTasks. onPreExecute
     * and onPostExecute run on the main thread, while doInBackground makes a blocking Retrofit
     * call.
     */
    private void loadStores() {

            new AsyncTask<Void, Void, ArrayList<Stores>>() {
                protected void onPreExecute() {
                    showLoading();
                }

                protected ArrayList<Stores> doInBackground(Void... params) {

                    try {
                        ApiServices mService = ApiServiceFactory.createMagServicesProdService();
                        Call<List<Stores>> call = mService.getStores();
                        Response<List<Stores>> response = call.execute();
                        List<Stores> json = response.body();
                        if (json != null && json.size() > 0) {
                            // Sorting uses the natural order of Stores, and the store page shows
                            // them in that order.
                            Collections.sort(json);
                            // Any exception, including a failed cast of the body, is caught below
                            // and ends as null. The main thread treats null the same as an empty
                            // reply.
                            return (ArrayList<Stores>) json;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                protected void onPostExecute(ArrayList<Stores> result) {
                    super.onPostExecute(result);

                    // The adapter and indicator are only set up on a non-empty result. A retry
                    // after a failure starts with stores still empty, so addAll adds each store
                    // once.
                    if (result != null && result.size() > 0) {
                        stores.addAll(result);
                        viewPager.setAdapter(pagerAdapter = new StoresPagerAdapter(getSupportFragmentManager()));
                        viewPager.addOnPageChangeListener(new PageChangeListener());
                        indicator.setViewPager(viewPager, 0);
                    } else if (!isFinishing()) {
                        showLoadErrorDialog();
                    }
                    // Called on both paths, so on failure the spinner is removed behind the error
                    // dialog.
                    showContent();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * prefs must be set here before saveSelections can run. If the handle from openDatabase is not
     * open, a writable open is tried.
     */
    private void init() {
        prefs = PreferenceHelper.getInstance(this);
        database = new MagazineDao(this);
        if (database != null) {
            if (!database.openDatabase().isOpen()) {
                database.openWritableDatabase();
            }
        }
        applyStatusBarColor(R.color.magazineColor);
        loadStores();

    }

    /**
     * Fragments call this with their class name. When the category grid resumes inside this pager,
     * its own continue button and label are hidden so the activity's done button drives the flow.
     * getExistingFragment returns null until page 1 has been instantiated, so early calls do
     * nothing.
     */
    @Override
    public void onFragmentResumed(String fragment) {

        if (fragment.equalsIgnoreCase(CategoryGridFragment.class.getName())) {

            if (pagerAdapter != null) {
                CategoryGridFragment f = (CategoryGridFragment) pagerAdapter.getExistingFragment(1);
                if (f != null && f.getView() != null) {
                    TextView done = (TextView) f.getView().findViewById(R.id.continueBtn);
                    done.setVisibility(View.GONE);

                    TextView txt = (TextView) f.getView().findViewById(R.id.mTxtLabel);
                    txt.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The same button moves from the store page to the grid and, on the grid, submits the
     * selection; other positions do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_choice_done) {

            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1);
            } else if (viewPager.getCurrentItem() == 1) {
                saveSelections();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_user_choices);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();
        init();

    }

    @Override
    public void onCategoryToggled(String id, boolean value) {

    }

    /**
     * count > 3 means at least four, matching the check in saveSelections. Only the color changes
     * here and the listener stays attached in both branches, so an early press reaches the minimum
     * dialog.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        selectedCount = count;
        if (count > 3) {
            doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
            doneButton.setOnClickListener(UserChoiceActivity.this);
        } else {
            doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
            doneButton.setOnClickListener(UserChoiceActivity.this);
        }
    }

    /**
     * Only acts once the adapter exists. If the id matches a loaded store, the pager animates to
     * the category page; otherwise nothing happens.
     */
    @Override
    public void onStoreSelected(String id) {
        if (pagerAdapter != null) {

            Iterator<Stores> iter = stores.iterator();
            while (iter.hasNext()) {
                Stores temp = iter.next();
                if (temp.getStore_id().equals(id)) {
                    viewPager.setCurrentItem(1, true);
                    break;
                }
            }
        }
    }

    /**
     * Fixed two-page adapter. FragmentPagerAdapter reuses a fragment the FragmentManager already
     * holds instead of calling getItem, so every instantiateItem records the fragment's tag to
     * find the live page later.
     */
    private class StoresPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        // Tag of each created page fragment, so the page can be found again later
        private Map<Integer, String> fragmentTags;

        public StoresPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new HashMap<Integer, String>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj =super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }

            return obj;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment f = null;
            switch (pos) {
                case 0:
                    f = new StoreSelectionFragment();
                    ((StoreSelectionFragment) f).setStoreListener(UserChoiceActivity.this);
                    ((StoreSelectionFragment) f).addStores(stores);
                    break;
                case 1:
                    f = new CategoryGridFragment();
                    break;

            }
            return f;
        }


        /**
         * Looks the fragment up by its recorded tag rather than keeping a reference, so a fragment
         * recreated by the FragmentManager is still found. Returns null for a position never
         * instantiated.
         */
        public Fragment getExistingFragment(int position) {
            String tag = fragmentTags.get(position);
            if (tag == null)
                return null;
            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * On the grid page the button's color and listener follow selectedCount; with fewer than
         * four, its click listener is removed. Every other page restores the active color, the
         * listener and the "next" label.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 1:
                    if (selectedCount > 3) {
                        doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                        doneButton.setOnClickListener(UserChoiceActivity.this);
                    } else {
                        doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
                        doneButton.setOnClickListener(null);
                    }

                    doneButton.setText(getResources().getString(R.string.build_evrorex));
                    break;

                default:
                    doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                    doneButton.setOnClickListener(UserChoiceActivity.this);
                    doneButton.setText(getResources().getString(R.string.next));
                    break;
            }

        }

    }
}
