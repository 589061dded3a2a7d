/*
 * Loads one article into a WebView from an HTML template and handles the share links inside it.
 * onCreate reads the article from the intent, starts fetchArticle in the background and configures
 * the WebView. When the fetch returns, loadArticleHtml fills the asset template with the article
 * fields and custom share URL schemes. LinkInterceptClient catches those schemes and calls
 * shareArticle. shareArticle downloads the thumbnail to a file on a background task and hands it
 * to ShareHelper along with the title, description and link. VideoChromeClient handles the
 * WebView's fullscreen video view.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

@SuppressWarnings("deprecation")
public class ArticleWebviewActivity extends Activity {

    private WebView webView;
    private VideoChromeClient chromeClient;
    private Context context;
    /**
     * shareTitle, shortDesc and shareUrl are set by shareArticle and read later in the share
     * task's onPostExecute.
     */
    private String userAgent, shareTitle, shortDesc, shareUrl;

    private MagazineDao userStore;
    private UserDetails userDetails;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private GetDetailedArticles.Articles article;
    private RelativeLayout mainLayout;
    /**
     * Stays empty unless the intent supplies nextArticleTitle; it is passed into the template.
     */
    private String nextArticleTitle = "";

    /**
     * Fetches the full article on a pool thread and renders it on the main thread. The url's first
     * character is dropped before the call, so "/a/b" is requested as "a/b". Any failure or empty
     * body yields null, and the page is then left unloaded.
     */
    private void fetchArticle(String articleUrl) {
        new AsyncTask<String, Void, GetArticle>() {
            @Override
            protected GetArticle doInBackground(String... params) {
                String url = params[0].substring(1, params[0].length());
                Call<GetArticle> magArticlesCall = ApiServiceFactory.createMagArticlesRootService().getDetailedArticle(url);
                try {
                    // execute() is synchronous, which is why the call runs in doInBackground.
                    GetArticle magArticles = magArticlesCall.execute().body();
                    return magArticles;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetArticle articles) {
                super.onPostExecute(articles);
                if (articles != null) {
                    loadArticleHtml(articles);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl);
    }

    /**
     * Fills the bibliarticle.html asset with String.format, so the template's placeholders must
     * match the arguments in order: title, summary, author, image, content, five share schemes,
     * next title and a script. A literal percent sign in the template must be written as %% or
     * format throws; any such exception is logged and an empty page loads.
     */
    private void loadArticleHtml(GetArticle articles) {
        String articleTitle = articles.getTitle();
        String articleSummary = articles.getShortDesc();
        String articleSubTitle = articles.getAuthor();
        String articleBackground = articles.getPrefImg();
        String articleContent = articles.getArticleContent();
        String content = "";
        try {
            InputStream is = getAssets().open("bibliarticle.html");
            // The buffer is sized from available() and filled by a single read.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The bytes are decoded with the platform default charset.
            String htmlScript = new String(buffer);
            Resources resources = getResources();
            // The last argument is a script that runs 500 ms after DOMContentLoaded and sums
            // paragraph heights in the first wrp element, starting from topSection. It inserts a
            // rel_topics div where the running height falls between two and three screen heights,
            // or one and two on screens at least 768 wide. A magFeaName div goes into a later
            // band, and the cover image's data-imgsrc is copied into its src.
            content = String.format(htmlScript, articleTitle, articleSummary, articleSubTitle, articleBackground, articleContent, "articlefacebook://", "articletwiter://", "articlemail://", "articlewhatsapp://", "articlemore://", nextArticleTitle,
                    "<script>document.addEventListener('DOMContentLoaded',function(){setTimeout(function(){var rel_topics=document.createElement('div');rel_topics.setAttribute('class','rel_topics');rel_topics.innerHTML='';var mag_FeaName=document.createElement('div');mag_FeaName.setAttribute('class','magFeaName');mag_FeaName.innerHTML='';var device_Height=window.screen.height;var device_Width=window.screen.width;var device_3rd_page=device_Height*2;var device_4th_page=device_Height*3;if(device_Width>=768){device_3rd_page=device_Height;device_4th_page=device_Height*2}\nvar topSec_Height=document.getElementById('topSection').clientHeight;var wrp_tags=document.getElementsByClassName('wrp');var wrp_tags_p=wrp_tags[0].getElementsByTagName('p');var calc_Height=0;for(var i=0;i<wrp_tags_p.length;i++){if(i==0){calc_Height+=topSec_Height+wrp_tags_p[i].clientHeight}else{calc_Height+=wrp_tags_p[i].clientHeight}\nif(calc_Height>device_3rd_page&&calc_Height<device_4th_page){wrp_tags[0].insertBefore(rel_topics,wrp_tags_p[i])}else if(calc_Height>(device_4th_page+(device_Height/3))&&calc_Height<(device_Height*4)){wrp_tags[0].insertBefore(mag_FeaName,wrp_tags_p[i])}}\nvar getMagCov_div=document.getElementsByClassName('imgSec')[0];var getMagCov_img=getMagCov_div.getElementsByTagName('img')[0];var getOri_img=getMagCov_img.getAttribute('data-imgsrc');getMagCov_img.setAttribute('src',getOri_img);var isItLast='';if(isItLast=='lastArticle'){document.getElementsByClassName('nxtArticle')[0].style.display='none'}},500)})</script>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The asset base URL lets relative paths in the template resolve to files in the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
    }


    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_webview);
        webView = (WebView) findViewById(R.id.article_web);
        context = ArticleWebviewActivity.this;
        userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
        webView.setWebViewClient(new LinkInterceptClient());
        chromeClient = new VideoChromeClient();
        webView.setWebChromeClient(chromeClient);

        if (getIntent().hasExtra("articlemodel")) {
            article = (GetDetailedArticles.Articles) getIntent().getExtras().get("articlemodel");
            // The fetch result is delivered on the main thread only after onCreate returns, so
            // nextArticleTitle, set below, is in place before loadArticleHtml uses it.
            fetchArticle(article.getUrl());

            if (getIntent().hasExtra("nextArticleTitle")) {
                nextArticleTitle = getIntent().getStringExtra("nextArticleTitle");
            }
        }

        userStore = new MagazineDao(context);
        // Opens for reading first and makes a writable open only when that handle is not open.
        if (!userStore.openDatabase().isOpen())
            userStore.openWritableDatabase();

        userDetails = userStore.getUserDetails();
        userStore.hasActiveGold(userDetails.getUuID(), "1");


        // JavaScript is required by the template's layout script; wide viewport with overview mode
        // fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // A fixed mobile browser user agent string replaces the WebView default for every request.
        webView.getSettings().setUserAgentString(userAgent);

        // mainLayout anchors the snackbars and is also passed to ShareHelper.
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

    }

    /**
     * onShowCustomView keeps the callback so that onHideCustomView can tell the WebView the custom
     * view was closed.
     */
    private class VideoChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        // reaches into the legacy HTML5 fullscreen video view to stop its player
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback vcb) {
            try {
                // Reads private fields through reflection; where the class or fields do not exist,
                // the exception is caught and logged, and customViewCallback is left unset.
                Class<?> cls = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
                Field mProxyField = cls.getDeclaredField("this$0");
                mProxyField.setAccessible(true);

                Field playerField = mProxyField.getType().getSuperclass().getDeclaredField("mPlayer");
                playerField.setAccessible(true);

                Field uriField = mProxyField.getType().getSuperclass().getDeclaredField("mUri");
                uriField.setAccessible(true);

                // Expects the custom view to be a FrameLayout whose first child is the video
                // surface.
                FrameLayout frameLayout = (FrameLayout) view;
                View surfaceView = frameLayout.getChildAt(0);
                Object target = mProxyField.get(surfaceView);
                MediaPlayer mediaPlayer = (MediaPlayer) playerField.get(target);
                // A video that is playing is stopped when the fullscreen view opens.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.getCurrentPosition();
                } else {
                    if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration() && mediaPlayer.getCurrentPosition() > 0) {
                        // playback is paused
                        mediaPlayer.getCurrentPosition();
                    }
                }
                Uri videoUri = (Uri) uriField.get(target);
                customViewCallback = vcb;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * If no callback was stored, this call fails and the failure is only logged.
         */
        public void onHideCustomView() {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides for each URL whether the WebView loads it; returning true keeps that URL out of the
     * WebView.
     */
    class LinkInterceptClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView webView, String url) {

        }

        @SuppressWarnings("unused")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // PDFs and store or video-site links open in another app via ACTION_VIEW, after which
            // this activity goes back. If no app can handle the link, the error is logged and the
            // page stays.
            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google.com") || url.contains("youtube.com")) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i);
                    onBackPressed();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("mailto")) {
                // mailto, itms-apps and share-page links are consumed here with no action.
                return true;
            } else if (url.startsWith("itms-apps")) {
                return true;
            } else if (url.contains("https://www.newsleaf.example/share/")) {
                return true;
            } else if (url.startsWith("articlefacebook://")) {
                // The template's share buttons use these custom schemes, and each scheme maps to
                // the matching share target id.
                shareArticle(R.id.article_facebook);
                return true;
            } else if (url.startsWith("articletwiter://")) {
                shareArticle(R.id.article_twitter);
                return true;
            } else if (url.startsWith("articlemail://")) {
                shareArticle(R.id.article_mail);
                return true;
            } else if (url.startsWith("articlewhatsapp://")) {
                shareArticle(R.id.article_watsapp);
                return true;
            } else if (url.startsWith("articlemore://")) {
                shareArticle(R.id.article_more);
                return true;
            } else {
                // Every other URL loads normally inside the WebView.
                return false;
            }
        }
    }

    /**
     * Shows msg over mainLayout with white, vertically filled text; snackbar_text is the Material
     * library's text view id.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, "" + msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Builds the share link and text for article, then on a background task saves its thumbnail as
     * a JPEG and passes everything to ShareHelper for the target named by source. Does nothing
     * when article is null and only shows a snackbar when offline.
     */
    @SuppressLint("SdCardPath")
    public void shareArticle(final int source) {
        if (article != null) {
            shareUrl = "http://www.newsleaf.example/articles/" + article.getMagid() + "/" + article.getIssueid() + "/"
                    + article.getArtid() + "?mg_pf=android_newsleaf";
            // Spaces become %20 and apostrophes are backslash-escaped.
            shareUrl = shareUrl.replace(" ", "%20").replace("'", "\\'").trim();

            // The user id is appended as utm_ID only when it is non-empty and not "0".
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                    && !userDetails.getUserID().equalsIgnoreCase("0")) {
                shareUrl += "&utm_ID=" + userDetails.getUserID();
            }

            // &amp; entities in the title become plain ampersands.
            shareTitle = article.getTitle().replace("&amp;", "&").replace("'", "'");
            if (source == R.id.article_mail) {
                // short_desc holds HTML and is converted to plain text for sharing.
                shortDesc = Html.fromHtml(article.getShort_desc()).toString();
            } else {
                shortDesc = Html.fromHtml(article.getShort_desc()).toString();
            }

            if (AppUtils.isNetworkConnected(context)) {
                new AsyncTask<Void, Void, File>() {
                    ProgressDialog progressDialog = new ProgressDialog(context, R.style.Theme_PurchaseMessage);

                    @Override
                    protected File doInBackground(Void... undefined) {
                        ImageLoader imageLoader = new ImageLoader(context);
                        try {
                            String path = article.getThumb();
                            Bitmap mBitmap = imageLoader.fetchBitmap(article.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Bitmap mBitmap = null;
                        try {
                            // The thumbnail is downloaded directly from its URL and decoded; this
                            // bitmap is the one written to the file.
                            URL url = new URL(article.getThumb());
                            InputStream content = (InputStream) url.getContent();
                            mBitmap = BitmapFactory.decodeStream(content);
                            content.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The image is saved to a fixed hidden folder in external storage, and any
                        // existing shareNews.jpg is deleted so each share writes a fresh file. The
                        // file is returned even if writing fails.
                        String file_path = Environment.getExternalStorageDirectory().toString();
                        File dir = new File(file_path + "/.NewsleafShare");
                        dir.mkdirs();
                        File file = new File(dir, "shareNews.jpg");
                        if (file.exists()) file.delete();
                        try {
                            FileOutputStream fOut = new FileOutputStream(file);
                            // The bitmap is written as a JPEG at quality 80.
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return file;
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ShareHelper shareHelper = new ShareHelper(context, "" + shortDesc, "" + shareTitle,
                                "" + shareUrl, mainLayout, file, "Article Sharing");
                        if (source == R.id.article_facebook) {
                                shareHelper.shareViaFacebook();
                        } else if (source == R.id.article_twitter) {
                                shareHelper.shareViaTwitter();
                        } else if (source == R.id.article_mail) {
                                shareHelper.shareByEmail("article");
                        } else if (source == R.id.article_watsapp) {
                                shareHelper.shareViaWhatsapp();
                        } else if (source == R.id.article_more) {
                                shareHelper.shareGeneric();
                        } else if (source == -1) {
                                shareHelper.showSnackbar(mainLayout, "No Items found to share!.");
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // With no connection, nothing is downloaded and only this message appears.
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }
}
