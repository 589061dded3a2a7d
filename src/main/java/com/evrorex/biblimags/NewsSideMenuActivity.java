/*
 * Hosts NewsFragment under a toolbar whose back arrow finishes the activity. On first creation, it
 * reads the stored user and passes the country code as the fragment's "country" argument. Without
 * a usable code the fragment gets no arguments at all.
 */
package com.evrorex.biblimags;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.NewsFragment;
import com.evrorex.biblimags.models.UserDetails;

/**
 * The news screen opened from the home menu: NewsFragment's live categories as tabs, for the
 * user's country.
 */
public class NewsSideMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_side_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.news_side_menu_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Only on first creation. After recreation the fragment manager restores the fragment and
        // its arguments itself, so adding another would stack a second copy.
        if (savedInstanceState == null) {
            MagazineDao dbHelper = new MagazineDao(this);
            if (!dbHelper.openDatabase().isOpen())
                dbHelper.openWritableDatabase();
            UserDetails userDetails = dbHelper.getUserDetails();
            NewsFragment newsFragment = new NewsFragment();
            // A null user, a null code or an empty code all leave the fragment without arguments,
            // not with an empty "country".
            if (userDetails != null && userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
                Bundle args = new Bundle();
                args.putString("country", userDetails.getCountry_Code());
                newsFragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_side_menu_container, newsFragment).commit();
        }
    }
}
