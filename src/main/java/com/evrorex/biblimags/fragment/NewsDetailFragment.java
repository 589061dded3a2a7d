package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.NewsSourceActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.NewsPagerAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.DetailArticleModel;
import com.evrorex.biblimags.models.NewsDetails;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.RelatedMagazine;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.views.FlowLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

public class NewsDetailFragment extends Fragment {

    /**
     * Serializable; saved in onSaveInstanceState and restored first from saved state, then from
     * the arguments, in onCreate.
     */
    private NewsLiveModel.Article article;
    /**
     * Null until bindPagerAdapter is called. When set, fetched details are cached in it under the
     * article URL.
     */
    private NewsPagerAdapter newsAdapter;
    private WebView webView;
    /**
     * Filled by renderArticle. An empty value sends source-link taps to NewsSourceActivity instead
     * of WebPageActivity.
     */
    private String webUrl = "";
    private RelativeLayout internetFailureLayout;
    private NestedScrollView scrollView;
    /**
     * Loading overlay that is cross-faded against scrollView.
     */
    private FrameLayout animateLayout;

    /**
     * Waits 200 ms, then fades content in and the overlay out. isAdded is checked again inside the
     * Runnable because the fragment can detach during the delay. The no-argument Handler binds to
     * the calling thread's Looper, which here is the main thread.
     */
    private void hideLoadingAfterDelay() {
        if (isAdded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        scrollView.animate().alpha(1f)
                                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                                .setListener(null);

                        animateLayout.animate().alpha(0f)
                                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Set to GONE only after the fade completes, so the
                                        // overlay no longer takes layout space or touches.
                                        animateLayout.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            }, 200);
        }
    }

    /**
     * The reverse of hideLoadingAfterDelay, run from onPreExecute on the main thread just before
     * the fetch starts.
     */
    private void showLoading() {
        scrollView.animate().alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        animateLayout.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void loadArticle(NewsLiveModel.Article article) {
        // executeOnExecutor with the thread pool lets this run alongside other AsyncTasks instead
        // of waiting in the default serial queue.
        new AsyncTask<NewsLiveModel.Article, Void, NewsDetails>() {

            @Override
            protected NewsDetails doInBackground(NewsLiveModel.Article... params) {

                NewsDetails newsDetails = new NewsDetails();

                // The request path joins source ID and article URL with a slash; source ID "12"
                // and URL "abc" give "12/abc".
                Call<DetailArticleModel> detailArticleModelCall = ApiServiceFactory.createNewsFeedsService().getNewsArticle(params[0].getSrc_id() + "/" + params[0].getUrl());
                // Executing the call synchronously. Will run on a worker Thread
                DetailArticleModel detailArticleModel = null;
                // Each call has its own try, so a failure leaves only its own field null while the
                // other request still runs.
                try {
                    detailArticleModel = detailArticleModelCall.execute().body();
                    newsDetails.setDetailArticleModel(detailArticleModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The related magazines are looked up by platform "android" and the article URL.
                Call<List<RelatedMagazine>> relatedMagazinesModelCall = ApiServiceFactory.createCdnLiveService().getRelatedMagazines("android", params[0].getUrl());
                List<RelatedMagazine> relatedMagazines = null;
                // Executing the call synchronously. Will run on a worker Thread
                try {
                    relatedMagazines = relatedMagazinesModelCall.execute().body();
                    newsDetails.setRelatedMagazineList(relatedMagazines);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newsDetails;
            }


            @Override
            protected void onPostExecute(NewsDetails newsDetails) {
                super.onPostExecute(newsDetails);

                // Success depends only on the detail model; related magazines may be null. The
                // cache key comes from the field article, which is the same object passed to
                // loadArticle from onCreateView.
                if (newsDetails.getDetailArticleModel() != null && isAdded()) {
                    if (newsAdapter != null)
                        newsAdapter.putDetails(NewsDetailFragment.this.article.getUrl(), newsDetails);
                    renderArticle(newsDetails.getDetailArticleModel());
                    hideLoadingAfterDelay();

                } else if (isAdded()) {
                    hideLoadingAfterDelay();
                    internetFailureLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, article);
    }

    /**
     * Only the first detail entry is used. A null model leaves the WebView unchanged.
     */
    private void renderArticle(DetailArticleModel detailArticleModel) {
        if (detailArticleModel != null) {
            String date = "";
            try {
                // addeddate is parsed as seconds and multiplied by 1000 for milliseconds, so "60"
                // becomes 60000. A missing or unparsable value leaves date empty, and the line
                // shows only the source name without the " | " separator.
                DateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(detailArticleModel.getDetail().get(0).getAddeddate()) * 1000L);
                date = sdf.format(calendar.getTime()) + " | ";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The headline is reduced to plain text by Html.fromHtml and then escaped, and the
            // source name is escaped too. The fixed link on the source name is the one
            // shouldOverrideUrlLoading treats as the source link. On load, check_img leaves images
            // 300 px wide or narrower at auto width, makes wider ones full width and unfloated,
            // then caps every image at the wrp container's width.
            String html = "<!doctype html> \n" +
                    "<html> \n" +
                    "<head> \n" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><meta charset=\"utf-8\">\n" +
                    "\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> \n" +
                    "\n" +
                    "<title>News Template</title> \n" +
                    "<link href='http://fonts.googleapis.com/css?family=Hind+Condensed:300italic,400italic,700italic,400,700,300' rel='stylesheet' type='text/css'>\n" +
                    "<link href='http://fonts.googleapis.com/css?family=Hind:400,500,300' rel='stylesheet' type='text/css'>\n" +
                    "\n" +
                    "<style> \n" +
                    "body { padding: 0; margin: 0; margin-top: 3%; font-family: 'Hind', sans-serif; } \n" +
                    "article { overflow:hidden; width: 82%; height: auto; min-height: 500px; margin: 0 auto; margin-top: 0px; padding: 0 7% 0 7% } \n" +
                    "h2, h3, h4, h5, h6{ color:rgba(26, 26, 26, 1); font-weight: normal; font-family: 'Lora', serif; } \n" +
                    "h1 { color: #101010; font-size: 30px; font-weight: normal; font-family: 'Lora', serif; margin: 0px; padding: 0px; } \n" +
                    ".dte { color: #717171; font-weight: 100; font-size: 15px; margin: 15px 0px 3px 0px; padding: 0px; font-family: 'Hind-Regular', sans-serif; } \n" +
                    "a { text-decoration: none; color: rgba(216, 25, 33, 0.88); } \n" +
                    "figure { width: 100%; height: auto; padding: 0; margin: 0; margin-bottom: 20px; } \n" +
                    "img { width: auto; height: auto; float: left; margin: 5px 20px 7px 0px; max-width:100%; } \n" +
                    "hr { margin-bottom: 10px; margin-top:0px; border: 0px solid #673AB7; border-bottom-width: 1px; clear:both } \n" +
                    "p, table { color: #1b1b1b; font-size: 18px; font-family: 'Hind', sans-serif; line-height: 25px; font-weight: 400; } \n" +
                    "ul li, ol li { color: #0c0c0c; font-size: 17px; font-family: 'Hind', sans-serif; line-height: 25px; font-weight: 400; margin-bottom: 6px; }\n" +
                    ".cat { color: #969696; font-size: 16px; margin: 0px; } \n" +
                    ".wrp{width:100%; overflow:hidden; } \n" +
                    "td{ padding:15px; } \n" +
                    "table { border: 1px solid #B3B3B3; } \n" +
                    "@media only screen and (max-width: 550px) { \n" +
                    "h1 { font-size: 23px; } \n" +
                    "img { height: auto; float: none; margin-bottom: 0;} \n" +
                    "hr{margin-bottom:5px;} \n" +
                    "article { width: 92%; height: auto; min-height: 500px; margin: 0 auto; margin-top: 0px; padding: 0 3% 0 3%;}\n" +
                    "} \n" +
                    "</style> \n" +
                    "\n" +
                    "</head> \n" +
                    "<body onload='check_img()'> \n" +
                    "\n" +
                    "<article> \n" +
                    "<h1>" + TextUtils.htmlEncode(Html.fromHtml(detailArticleModel.getDetail().get(0).getHeadline()).toString()) + "</h1> \n" +
                    "<h6 class=\"dte\">" + date + "<a href=\"http://news-source.example\">" + TextUtils.htmlEncode(String.valueOf(detailArticleModel.getDetail().get(0).getSrcname())) + "</a></h6>\n" +
                    "<hr> \n" +
                    "<div class=\"wrp\">";
            // The high-resolution image is added only when its URL is non-empty.
            if (!detailArticleModel.getDetail().get(0).getHighres().equalsIgnoreCase("")) {
                html += "<img src=\"" + TextUtils.htmlEncode(detailArticleModel.getDetail().get(0).getHighres()) + "\" />";
            }
            // The body is inserted as markup, not escaped, so its own tags render inside the wrp
            // container.
            html += detailArticleModel.getDetail().get(0).getBody() + "</p> \n" +
                    "</div> \n" +
                    "</article> \n" +
                    "</body> \n" +
                    "\n" +
                    "<script>\n" +
                    "function check_img() { var img_arr = document.getElementsByTagName('img'); for(var i=0; i<img_arr.length; i++){ var img = new Image(); img.src = img_arr[i].src; if(img.width <= 300){ img_arr[i].style.width = 'auto'; } else{ img_arr[i].style.width = '100%'; img_arr[i].style.cssFloat = 'none'; } } var img_arr = document.getElementsByTagName('img'); var max_width = document.getElementsByClassName('wrp')[0]; for(var i=0; i<img_arr.length; i++){ img_arr[i].style.maxWidth = max_width.offsetWidth+'px'; } } \n" +
                    "</script>\n" +
                    "\n" +
                    "</html>";
            // Kept so a later tap on the source link can open the article's own web page.
            webUrl = detailArticleModel.getDetail().get(0).getWeburl();
            // With a null base URL the string itself is loaded as the page content.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    public void bindPagerAdapter(ViewPager viewPager) {
        // Has to run before a fetch completes for that result to be cached; the cast assumes the
        // pager uses a NewsPagerAdapter.
        newsAdapter = (NewsPagerAdapter) viewPager.getAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the WebView to wrap_content on each configuration change so it re-measures for
        // the new width.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext();

        // Saved state takes priority over the arguments, so a recreated fragment keeps the article
        // it last showed.
        if (savedInstanceState != null)
            article = (NewsLiveModel.Article) savedInstanceState.getSerializable("article");
        else if (getArguments() != null)
            article = (NewsLiveModel.Article) getArguments().getSerializable("article");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detailed_news, container, false);
        scrollView = view.findViewById(R.id.detail_news_scroll_view);
        internetFailureLayout = view.findViewById(R.id.detailed_news_internet_failure);
        webView = view.findViewById(R.id.detailNewsContent);
        // JavaScript is needed for the page's onload check_img script that resizes images.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Every branch returns true, so the WebView itself never navigates away from the
            // rendered article.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                } else if (url.equals("http://news-source.example/")) {
                    // A known web URL opens in WebPageActivity. Otherwise the source feed opens
                    // with its ID, its name and fromWhere "2".
                    if ((webUrl != null) && (!webUrl.isEmpty()) && (!webUrl.equals(""))) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", webUrl);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), NewsSourceActivity.class);
                        intent.putExtra("feedId", article.getSrc_id());
                        intent.putExtra("feedname", article.getSrcname());
                        intent.putExtra("fromWhere", "2");
                        startActivity(intent);
                    }
                    return true;
                } else {
                    Intent intent = new Intent(getActivity(), WebPageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
            }
        });

        animateLayout = view.findViewById(R.id.detailed_news_animate_layout);

        LinearLayout relatedTopicLayout = view.findViewById(R.id.layout_relatedtopic);
        FlowLayout relatedTopicFlowLayout = view.findViewById(R.id.relatedTopicFlow);

        // Prefetched details skip the network. A null value under the key still triggers a fetch,
        // and with no key and no article nothing is loaded.
        if (getArguments().containsKey("newsDetails")) {
            NewsDetails newsDetails = (NewsDetails) getArguments().getSerializable("newsDetails");
            if (newsDetails != null) {
                renderArticle(newsDetails.getDetailArticleModel());
                hideLoadingAfterDelay();

            } else
                loadArticle(article);
        } else if (article != null)
            loadArticle(article);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that after recreation onCreate restores the same article before the arguments
        // are consulted.
        outState.putSerializable("article", article);
    }
}
