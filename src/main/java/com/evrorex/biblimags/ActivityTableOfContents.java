/*
 * Shows the articles of one magazine edition, read from the local database, and hands the chosen
 * page back to the screen that opened it. onCreate sets the layout and status bar colour, then
 * loadTableOfContents runs the query off the main thread. When the list is non-empty,
 * showTableOfContents sets up the toolbar and a vertical list backed by TocAdapter. Tapping a row
 * sets result code 220 with the trimmed page number under "pageNo" and closes the screen. When the
 * query finds nothing, neither the toolbar nor the list is set up.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Article_keywords;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.util.ArrayList;

public class ActivityTableOfContents extends AppCompatActivity {

	private void loadTableOfContents() {
		// Either extra is null if the caller left it out. Both are passed unchanged to the query
		// as params[0] and params[1].
		String magazineId = getIntent().getStringExtra("magazineId"), editionId = getIntent().getStringExtra("editionId");

		new AsyncTask<String, Void, ArrayList<Article_keywords>>() {

			@Override
            protected ArrayList<Article_keywords> doInBackground(String... params) {
				// The DAO is built and opened inside doInBackground, so the database work stays
				// off the main thread.
				MagazineDao magazineDao = new MagazineDao(ActivityTableOfContents.this);
				magazineDao.openWritableDatabase();
				ArrayList<Article_keywords> articlesList = magazineDao.getArticleKeywords(params[0], params[1]);
				// An empty list is turned into null, so onPostExecute has a single case meaning
				// "nothing to show".
				if (articlesList != null && articlesList.size() > 0) {
					return articlesList;
				}

				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<Article_keywords> articlesList) {
				super.onPostExecute(articlesList);

				// If the activity is closing by the time the query returns, the UI work is
				// skipped.
				if (!isFinishing() && articlesList != null) {
					showTableOfContents(articlesList);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, editionId);
	}

	/**
	 * This runs only once articles exist, so the toolbar, back arrow and list are configured only
	 * in that case.
	 */
	private void showTableOfContents(ArrayList<Article_keywords> articlesList) {
		Toolbar tableOfContentsToolbar = (Toolbar) findViewById(R.id.toc_toolbar);
		setSupportActionBar(tableOfContentsToolbar);
		// Enabling home-as-up produces the android.R.id.home item that onOptionsItemSelected
		// handles.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tableOfContentsToolbar.setNavigationIcon(R.drawable.ic_arrow_back);

		RecyclerView tocList = (RecyclerView) findViewById(R.id.toc_list);
		// The list gets 15 dp of left and right padding, converted to pixels for the current
		// screen, and no top or bottom padding.
		int padding = (int) AppUtils.dpToPixels(15, ActivityTableOfContents.this);
		tocList.setPadding(padding, 0, padding, 0);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityTableOfContents.this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		tocList.setLayoutManager(linearLayoutManager);

		TocAdapter adapter = new TocAdapter(articlesList);
		tocList.setAdapter(adapter);
	}

	/**
	 * On API 21 and above the window colours the status bar directly. On API 19 and 20
	 * StatusBarHelper tints it instead. Below 19 nothing changes. resourse must be a colour
	 * resource id.
	 */
	private void setStatusBarColor(int resourse){    //resourse=R.color.XXXXX
		int apiVerison = android.os.Build.VERSION.SDK_INT;
		if (apiVerison>= 21){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(resourse));

		}else if (apiVerison >= 19){
			StatusBarHelper mTintManager=new StatusBarHelper(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(getResources().getColor(resourse));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table_of_contents);
		setStatusBarColor(R.color.magazineStatusColor);
		loadTableOfContents();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/*
		Table of contents adapter
	*/
	private class TocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Article_keywords> items;

        public TocAdapter(ArrayList<Article_keywords> items) {
            // The rows are copied into a new list, so later changes to the caller's list do not
            // change the rows shown.
            this.items = new ArrayList<Article_keywords>();
            this.items.addAll(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_toc_item, parent, false);
            TocViewHolder tocViewHolder = new TocViewHolder(view);
            return tocViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TocViewHolder tocViewHolder = (TocViewHolder) holder;

            tocViewHolder.titleView.setText(items.get(position).getArt_title());
            tocViewHolder.pageNoView.setText(items.get(position).getPagenum());
			// A null or empty description hides the view with GONE. The explicit VISIBLE in the
			// other branch is needed because a recycled holder may still be hidden from an earlier
			// row.
			if (items.get(position).getArt_description() != null && !items.get(position).getArt_description().isEmpty()) {
				tocViewHolder.descriptionView.setVisibility(View.VISIBLE);
				tocViewHolder.descriptionView.setText(items.get(position).getArt_description());
			} else {
				tocViewHolder.descriptionView.setVisibility(View.GONE);
			}
            // The listener captures the position at bind time and reads that item from items when
            // tapped.
            tocViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    // The caller has to check for result code 220 and read the trimmed page number
                    // from "pageNo".
                    data.putExtra("pageNo", items.get(position).getPagenum().trim());
                    setResult(220, data);
                    finish();
                }
            });
        }

		@Override
        public int getItemCount() {
            return items.size();
        }

		/**
		 * Looks up the row's container and its three text views once per holder, so binding does
		 * not search the view tree again.
		 */
		class TocViewHolder extends RecyclerView.ViewHolder {

            LinearLayout parentLayout;
            AppCompatTextView titleView, pageNoView, descriptionView;

            public TocViewHolder(View itemView) {
				super(itemView);

				parentLayout = (LinearLayout) itemView.findViewById(R.id.toc_parent_layout);
				titleView = (AppCompatTextView) itemView.findViewById(R.id.toc_title);
				pageNoView = (AppCompatTextView) itemView.findViewById(R.id.toc_page_no);
				descriptionView = (AppCompatTextView) itemView.findViewById(R.id.toc_description);
			}
        }
    }
}
