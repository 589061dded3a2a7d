/*
 * Shows a vertical list of articles that arrives serialized in the intent under "articlemodel",
 * with the "title" extra as the header. onCreate sets up the toolbar, reads the screen_type string
 * and the display metrics, then init attaches ArticleAdapter. The adapter sizes each row from the
 * screen width and the screen type. Tapping a row opens MainActivity1 with the whole list and the
 * tapped index.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.MyCustomLayoutManager;

import java.util.ArrayList;
import java.util.Locale;

/*
		Articles list
 */
public class ArticleActivity extends AppCompatActivity {
	private ImageLoader imageLoader;
	private String screenType;
	private DisplayMetrics displayMetrics;
	private TextView headerTitle;
	private String title;
	private ArrayList<GetDetailedArticles.Articles> articles;
	private Typeface typeface;

	/**
	 * On API 21 and above the window colours the status bar. On API 19 and 20 StatusBarHelper
	 * tints it. Below 19 nothing changes.
	 */
	private void setStatusBarColor(int resourse){    //resourse=R.color.XXXXX
		int apiVerison = android.os.Build.VERSION.SDK_INT;
		if (apiVerison>= 21){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(resourse));
		} else if (apiVerison >= 19){
			StatusBarHelper mTintManager=new StatusBarHelper(this);
			mTintManager.setStatusBarTintEnabled(true);// enable status bar tint
			mTintManager.setStatusBarTintColor(getResources().getColor(resourse));//set status bar tint color
		}
	}

	private void init() {
		// With an empty list no adapter or layout manager is attached, but the header title is
		// still set.
		if (articles.size() > 0) {
			ArticleAdapter adapter = new ArticleAdapter(ArticleActivity.this, articles);
			RecyclerView lv = (RecyclerView)findViewById(R.id.marticlelistView);
			lv.setAdapter(adapter);
			// A vertical MyCustomLayoutManager is used in place of a plain LinearLayoutManager.
			LinearLayoutManager linearLayoutManager = new MyCustomLayoutManager(ArticleActivity.this);
			linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
			lv.setLayoutManager(linearLayoutManager);
		}

		headerTitle.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		imageLoader = new ImageLoader(getApplicationContext());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The value "1" selects the smaller text sizes in onCreateViewHolder; any other value
		// selects the larger ones.
		screenType = getResources().getString(R.string.screen_type);
		displayMetrics = new DisplayMetrics();
		// The screen width read here sets the height of every row and thumbnail.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		headerTitle = (TextView) findViewById(R.id.headerTitle);
		// This is an unchecked cast from the serialized extra. The list is later passed on
		// unchanged to MainActivity1.
		articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");
		title = getIntent().getStringExtra("title");

		setStatusBarColor(R.color.articleStatusColor);

		init();

		// onCreateViewHolder reads this field. View holders are created in the layout pass after
		// onCreate returns, so the field is set by then even though it is assigned after init.
		typeface = Typeface.createFromAsset(this.getAssets(), "Hind-Regular.ttf");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<GetDetailedArticles.Articles> articles;

		public ArticleAdapter(Context context, ArrayList<GetDetailedArticles.Articles> articles) {
			this.context = context;
			this.articles = articles;
			inflater = (LayoutInflater) ArticleActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemCount() {
			return articles.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;

			// articleView is hidden only for the first row. Setting VISIBLE in the other case
			// resets holders recycled from position 0.
			if (position == 0) {
				articleViewHolder.articleView.setVisibility(View.GONE);
			} else {
				articleViewHolder.articleView.setVisibility(View.VISIBLE);
			}

			// Uppercasing with the English locale keeps the result the same whatever the device
			// language, for example it avoids Turkish dotted-i rules. The line reads "MAGNAME |
			// issue name".
			articleViewHolder.magNameView.setText(articles.get(position).getMagname().toUpperCase(Locale.ENGLISH) + " | " + articles.get(position).getIssuename());
			articleViewHolder.titleView.setText(articles.get(position).getTitle());
			imageLoader.loadImageCached(articles.get(position).getThumb(), articleViewHolder.thumbnail);

			articleViewHolder.parentFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The whole list is sent along with the tapped index and "from" set to
					// "articles".
					Intent intent = new Intent(context, MainActivity1.class);
					intent.putExtra("articlemodel", articles);
					intent.putExtra("position", position);
					intent.putExtra("from", "articles");
					startActivity(intent);
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.article_row, parent, false);
			ArticleViewHolder articleViewHolder = new ArticleViewHolder(view);

			// If screen_type is not "1", the magazine name is 16 sp and the title 33 sp. If it is
			// "1", they are 15 sp and 23 sp.
			if (!screenType.equals("1")) {
				articleViewHolder.magNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				articleViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33f);
			} else {
				articleViewHolder.magNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
				articleViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
			}
			articleViewHolder.titleView.setTypeface(typeface);

			// Row height is the screen width divided by 1.6, truncated to an int. For example,
			// 1080 px wide gives 675 px.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.6));
			articleViewHolder.parentFrame.setLayoutParams(layoutParams);

			// The thumbnail gets the same height, so it fills the whole row frame.
			FrameLayout.LayoutParams thumbLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.6));
			articleViewHolder.thumbnail.setLayoutParams(thumbLayoutParams);

			return articleViewHolder;
		}
	}

	public class ArticleViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public TextView magNameView, titleView;
		public FrameLayout parentFrame;
		public View articleView;

		public ArticleViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.mArticleImage);
			parentFrame = (FrameLayout) itemView.findViewById(R.id.mFrameParent);
			articleView = itemView.findViewById(R.id.mViewArticle);
			magNameView = (TextView) itemView.findViewById(R.id.mTxtArticleMagName);
			titleView = (TextView) itemView.findViewById(R.id.mTxtArticleTitle);
		}
	}
}
