/*
 * Shows a toolbar titled with the "feedname" extra and hosts SourceArticleFragment, which takes
 * its own input from this activity's intent rather than from arguments.
 */
package com.evrorex.biblimags;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evrorex.biblimags.fragment.SourceArticleFragment;

/**
 * The articles of one news source (extras feedId, feedname, fromWhere), shown by
 * SourceArticleFragment, which reads feedId and fromWhere from this intent.
 */
public class NewsSourceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_source);

        Toolbar toolbar = (Toolbar) findViewById(R.id.news_source_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.news_source_title)).setText(getIntent().getStringExtra("feedname"));

        // Added only when there is no saved state. On recreation the restored fragment reads the
        // same intent again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_source_container, new SourceArticleFragment()).commit();
        }
    }
}
