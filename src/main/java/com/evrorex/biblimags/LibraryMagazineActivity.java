/*
 * Shows one library's content by hosting a LibraryDetailFragment under a toolbar titled with the
 * library name. onCreate reads libraryId and libraryName from the intent and calls init. init
 * binds and hides the pager, tabs and progress bar, opens the database, marks a notification read
 * when a uniqId extra is present, and then adds the fragment. openIssue launches the issue screen
 * for a magazine with request code 450. When the screen was launched with an isPush extra, leaving
 * it starts SplashActivity first.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.LibraryDetailFragment;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.MProgress;

import java.util.HashMap;
import java.util.Map;

public class LibraryMagazineActivity extends AppCompatActivity {

    private TextView titleText;
    private String libraryId;
    private String libraryName;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MProgress progressBar;
    private MagazineDao database;

    /**
     * Builds the fragment from the current libraryId and libraryName, so both must be read from
     * the intent before this runs. Nothing is committed once the activity is finishing.
     */
    private void loadFragment(){
        if(!isFinishing()) {
            Fragment libraryFragment = LibraryDetailFragment.newInstance(libraryId, libraryName);
            FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
            manager.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
            // Replaces the content if this fragment instance is already attached, otherwise adds
            // it. Either way the transaction uses an empty tag and the fade animations.
            if(libraryFragment.isAdded()){
                manager.replace(R.id.library_content_layout, libraryFragment, "");
            }else {
                manager.add(R.id.library_content_layout, libraryFragment, "");
            }
            // The transaction is put on the back stack before commit.
            manager.addToBackStack("null");
            manager.commit();
        }
    }

    private void applyStatusBarColor(int colorId) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorId));

        } else if (currentapiVersion >= 19) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(colorId));

        }

    }

    private void init(){
        final Toolbar toolbar = findViewById(R.id.library_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("");

        viewPager = findViewById(R.id.library_activity_viewpager);
        tabLayout = findViewById(R.id.library_activity_tab);
        progressBar = findViewById(R.id.library_activity_progress);
        titleText = findViewById(R.id.title_text);
        // Shows the library name passed in the intent; the toolbar title is cleared above so only
        // this view shows it.
        titleText.setText(libraryName);
        // The pager, tabs and progress bar start hidden; the content comes from the fragment
        // placed in library_content_layout.
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        database = new MagazineDao(this);
        // If the handle from openDatabase reports that it is not open, openWritableDatabase is
        // tried before the notification update.
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();
        if(getIntent().hasExtra("uniqId")) {
            String uniqId = getIntent().getStringExtra("uniqId");
            // Only a non-null, non-empty uniqId marks a notification read; a missing or empty
            // extra skips the database write.
            if(uniqId != null && !uniqId.isEmpty()){
                database.markNotificationRead(uniqId);
            }
        }

        loadFragment();
    }

   /**
    * Opens the issue screen for the given magazine, passing this screen's libraryId along with the
    * magazine id.
    */
   public void openIssue(String magazineId){
        Intent intent = new Intent(this,IssueActivityNew.class);
        intent.putExtra("magazine_id",magazineId);
        intent.putExtra("libraryId",libraryId);
        // Request code 450 is non-zero, so the result handled in onActivityResult reaches the
        // fragment flush when data is returned.
        startActivityForResult(intent,450);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // For any non-zero request code that comes back with data, pending fragment transactions
        // are run at once. A cancelled result without data changes nothing.
        if(requestCode!=0) {
            if (data != null) {
                getSupportFragmentManager().executePendingTransactions();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a push notification, the splash screen is started first so the user
        // lands somewhere in the app instead of leaving it.
        if(getIntent().hasExtra("isPush")) {
            Intent intent = new Intent(LibraryMagazineActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        // finish is called before super, so the screen closes on every back press, whatever the
        // back stack holds.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation with saved state, the activity finishes and restarts itself with the same
        // intent, so init always runs on a fresh instance without restored state.
        if(savedInstanceState != null){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }else {
            setContentView(R.layout.activity_library_magazine);

            applyStatusBarColor(R.color.magazineStatusColor);

            libraryId = getIntent().getStringExtra("libraryId");
            libraryName = getIntent().getStringExtra("libraryName");

            if (getIntent().hasExtra("isPush")) {
                String message = getIntent().getStringExtra("message");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_message", message);

            }
            // A screen_type resource of "1" locks the screen to portrait, as in the library list.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            init();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            // The toolbar's back arrow goes through onBackPressed, so push launches get the splash
            // screen on this path too.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


}
