/*
 * Shows a toolbar with the title passed in and hosts the favourites list fragment, which receives
 * the caller's position. The screen implements the fragment's callback interface but gives every
 * callback an empty body.
 */
package com.evrorex.biblimags;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.evrorex.biblimags.fragment.MagazineFavouritesFragment;
import com.evrorex.biblimags.views.ViewCallback;

/**
 * Home's "My Favorites" view all: the favourite magazines of the device, as My Collections' favourites tab
 * lists them (MagazineFavouritesFragment); a tap opens the magazine page.
 */
public class FavoriteCategoryActivity extends AppCompatActivity implements ViewCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.favorite_category_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is the categoryname extra; it is null if the caller did not send one.
        getSupportActionBar().setTitle(getIntent().getStringExtra("categoryname"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Adding the fragment only on first creation prevents a duplicate, because after
        // re-creation the fragment manager restores the existing one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The caller's position is forwarded as the fragment's "position" argument and
            // defaults to 0.
            args.putInt("position", getIntent().getIntExtra("position", 0));
            MagazineFavouritesFragment favourites = new MagazineFavouritesFragment();
            favourites.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.favorite_category_container, favourites).commit();
        }
    }

    // The list reports its scrolling to its host; this screen has no bars to hide.
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onAttach2(ActivityOptionsCompat activity) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDetach2() {
    }

    @Override
    public void onMenuClicked() {
    }
}
