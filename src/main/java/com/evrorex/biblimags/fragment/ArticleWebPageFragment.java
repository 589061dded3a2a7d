/*
 * Shows one article of a swipeable reader in a WebView and limits how much of it a non-subscriber
 * may read. After construction, init() inflates the layout, opens the local database and sets the
 * gold access level. It then loads the article from the network through fetchArticle or from a
 * saved copy, and setData fills an HTML asset template and caches the article in the pager's
 * adapter. Free reading is counted through the shared "article_count" and "free_article_id"
 * preferences, which checkFreeArticleLimit, unlockFreeArticle and hasArticleAccess read and
 * update. Links in the page use custom URL schemes to drive sharing, following and navigation,
 * while a text-to-speech engine reads the article aloud one sentence at a time and a seek bar sets
 * a stored text zoom.
 */
package com.evrorex.biblimags.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.ArticleActionListener;
import com.evrorex.biblimags.ArticlePageListener;
import com.evrorex.biblimags.ArticlePagerAdapter;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.MainActivity1;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.ShareHelper;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.DynamoDbUpdation;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetSubscribedIssues;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.ArticleParentViewPager;
import com.evrorex.biblimags.views.CustomWebView;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.ObservableScrollListener;
import com.evrorex.biblimags.views.ObservableScrollView;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A plain FrameLayout held by the pager rather than a framework fragment, so nothing runs on its
 * own. The host must call init() once, then updateSelection, onPageSelected, setArticleInfo, start
 * and stop as the user acts.
 */
public class ArticleWebPageFragment extends FrameLayout implements View.OnClickListener, ObservableScrollListener,
        TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SeekBar.OnSeekBarChangeListener {
    public String magazineName = "",magazineId, issueId,articleSource,issueName,coverImage,startPage="0";

    private UserDetails userDetails;

    private Dialog magazineDialog;
    private GetDetailedArticles.Articles articleDetails;
    private CustomWebView webView;
    private RelativeLayout freeArticleLayout;
    private FullscreenChromeClient chromeClient;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private TextView magazineNameView;
    private AppCompatTextView noInternetText, freeReadText;
    private ObservableScrollView scrollView;
    /**
     * position is this page's index in the pager, used as the cache slot in setData. articleCount
     * holds the last value read from the "article_count" preference.
     */
    private int position, articleCount, screenWidth = 0;
    private ImageView backArrow;
    private String articleKey;
    private MProgress progressView;
    private RelativeLayout mainLayout;
    private Context context,activityContext;
    private String screenType;
    /**
     * Both start false through the chained assignment. shareArticleEnabled is later replaced from
     * the "shareArticle" preference in init. articleUnlocked becomes true once this article is
     * unlocked for free, which stops the scroll lock in init's scroll callback.
     */
    private Boolean shareArticleEnabled, articleUnlocked=shareArticleEnabled = false;
    private LinearLayout goldBottomLayout, paginationMenu,loginLayout;
    private AppCompatTextView goldSubscribeText, goldLabel;
    private ArticleParentViewPager pager;
    private ImageLoader imageLoader;
    private String shareUrl, shareTitle, shareText;
    private MagazineDao database;
    private String userAgent;
    private RelativeLayout fontChangeLayout;
    private SeekBar fontSeekBar;
    private TransparentProgressDialog loadingDialog;
    private GetArticle article;
    private Handler handler = new Handler();
    private Runnable hideFontRunnable;
    private ImageView closeButton;
    private TextToSpeech textToSpeech = null;
    private String textToSpeak;
    /**
     * speechIndex is the index of the next sentence that speakText or onUtteranceCompleted will
     * send to the engine. accessLevel is 1 for a gold user and 0 otherwise, set in init and raised
     * in checkFreeArticleLimit.
     */
    private int speechIndex = 0, accessLevel;
    /**
     * speechActive goes false when start() stops playback, so the completion callback for the
     * interrupted sentence does not queue the next one.
     */
    private boolean speechActive = true, hideControls;
    private ArticleCallback callback;
    private AppCompatButton loginButton, freeContinueButton;

    private ArticlePageListener menuListener;
    private ArticleActionListener articleNavigationListener;

    /**
     * Only stores its arguments and picks up the host as ArticleCallback when it implements it. No
     * views exist until init() runs, so every other method that touches webView, database or the
     * layouts needs init() to have been called first.
     */
    public ArticleWebPageFragment(Context context, GetDetailedArticles.Articles articleDetails, int position,
                                  ArticleParentViewPager pager, int accessLevel, String articleKey, String startNo, boolean hideControls, String articleSource) {
        super(context);
        this.activityContext = context;
        this.articleDetails = articleDetails;
        this.position = position;
        this.articleKey = articleKey;
        this.pager = pager;
        this.articleSource=articleSource;
        int navigationHeight =0;
        TypedValue tv = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            navigationHeight = TypedValue.
                    complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        navigationHeight = (int) AppUtils.dpToPixels(38,context);

        this.hideControls = hideControls;
        this.imageLoader = new ImageLoader(getContext());
        if (context instanceof ArticleCallback) {
            this.callback = (ArticleCallback) context;
        }

    }

    /**
     * Reads the stored zoom percentage and applies it to the live WebView. It is called right
     * after onStopTrackingTouch writes a new value.
     */
    private void applyTextZoom() {
        int textZoom = PreferenceHelper.getInstance(activityContext).getTextZoom();
        webView.getSettings().setTextZoom(textZoom);
    }

    /**
     * Jsoup parses the markup and returns only its text, with entities decoded and whitespace
     * collapsed. This gives the speech engine plain sentences to split.
     */
    public static String stripHtml(String html) {
        return org.jsoup.Jsoup.parse(html).text();
    }

    /**
     * Runs the synchronous Retrofit call on the thread pool. Any exception, or a null body, which
     * Retrofit also returns for an unsuccessful HTTP status, ends in showNoInternet instead of
     * setData.
     */
    private void fetchArticle(String url){
        new AsyncTask<String,Void,GetArticle>(){

            @Override
            protected GetArticle doInBackground(String... strings) {
                Call<GetArticle> call = ApiServiceFactory.createMagArticlesRootService().getDetailedArticle(strings[0]);
                try {
                    Response<GetArticle> response = call.execute();
                    return response.body();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetArticle getArticle) {
                super.onPostExecute(getArticle);
                if(getArticle!=null){
                    setData(getArticle);
                }else{
                    showNoInternet();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    /**
     * Changes the follow state in the local database first, then reports it to the server only
     * when online. The status code sent is "1" for a new follow and "2" for an unfollow. With no
     * network the local change stands and the page's button is not updated.
     */
    private void toggleFollow(final String magID) {

        final String[] status = new String[1];
        final boolean isFollowing = database.isFollowingNews(magID);
        if (isFollowing == true) {
            database.deleteFollowingNews(magID.trim());
            status[0] = "2";
        } else {
            database.saveNewsFollowing( magID, (System.currentTimeMillis()/1000)+"", database.getUserDetails().getUuID(), "");
            status[0] = "1";
        }
        new ArrayList<>();
        database.getFollowingNames(database.getUserDetails().getUuID());
        if (AppUtils.isNetworkConnected(getContext())) {
            loadingDialog = new TransparentProgressDialog(getContext(), true);
            // The six values passed below arrive here in order as strings[0..5]: language, user
            // uuid, status, a fixed "0", the trimmed magazine id and the platform.
            new AsyncTask<String, Void, DynamoDbUpdation>() {

                @Override
                protected DynamoDbUpdation doInBackground(String... strings) {
                    Call<DynamoDbUpdation> loginCall = ApiServiceFactory.createLiveService().deleteFollowing(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5]);
                    try {
                        Response<DynamoDbUpdation> response = loginCall.execute();
                        return response.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(DynamoDbUpdation deleteFollowing) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Runs even when the server call failed and returned null. It tells the page
                    // script the new state, with the id stripped of spaces and the flag as the
                    // text "true" or "false"; for example, unfollowing sends "false".
                    webView.loadUrl("javascript:handleFollow(\"" + magID.replace(" ", "") + "\",\"" + !isFollowing + "\")");
                    super.onPostExecute(deleteFollowing);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (loadingDialog != null) {

                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "en", database.getUserDetails().getUuID(), status[0], "0", magID.trim(), "android");
        }
    }


    /**
     * Returns true only when checkDate lies strictly inside one of the stored subscription windows
     * for this id. Long.compareTo yields -1, 0 or 1, so a date equal to a start or end date does
     * not count: with start 100 and end 200, 150 passes but 100 and 200 do not. An empty list, or
     * any exception while reading, gives false.
     */
    private boolean isWithinSubscription(String bkId,Long checkDate){
        ArrayList<GetSubscribedIssues> getSubscribedIssues = database.getSubscriptions2(bkId);
        if (getSubscribedIssues != null && getSubscribedIssues.size() > 0) {
            try {

                for (int i = 0; i < getSubscribedIssues.size(); i++) {
                    int compare = Long.valueOf(checkDate).compareTo(getSubscribedIssues.get(i).getStartDate());
                    int compare1 = Long.valueOf(checkDate).compareTo(getSubscribedIssues.get(i).getEndDate());


                    if (compare == 1 && compare1 == -1) {

                        // checkDate falls strictly between start date and end date

                        return true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;

    }

    /**
     * mainLayout is the anchor, so this works only after init has found it. The snackbar's own
     * text view is fetched to force white text.
     */
    private void showSnackbar(String msg) {
        Snackbar sn = Snackbar.make(mainLayout, "" + msg, Snackbar.LENGTH_LONG);
        View snView = sn.getView();
        TextView tv = (TextView) snView.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.FILL_VERTICAL);
        tv.setTextColor(Color.WHITE);
        sn.show();
    }

    /**
     * Returns 0 when no activity context was given; otherwise the display height in pixels from
     * the resources.
     */
    private int getScreenHeight() {
        int height = 0;
        if (activityContext != null) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    /**
     * Same rule as getScreenHeight. init stores the result in screenWidth, which setGoldBottom
     * uses to size the tablet buttons.
     */
    private int getScreenWidth() {
        int width = 0;
        if (activityContext != null) {
            width = getResources().getDisplayMetrics().widthPixels;
        }

        return width;
    }

    /**
     * Handles full-screen video requests from the page. onHideCustomView relies on the callback
     * saved by onShowCustomView, and any exception there is caught.
     */
    private class FullscreenChromeClient extends WebChromeClient {

        @Override
        public void onHideCustomView() {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // Reads the HTML5 video player's state through reflection
                Field f1 = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView").getDeclaredField("this$0");
                f1.setAccessible(true);
                Field f2 = f1.getType().getSuperclass().getDeclaredField("mPlayer");
                f2.setAccessible(true);


                Field f3 = f1.getType().getSuperclass().getDeclaredField("mUri");
                f3.setAccessible(true);
                // The full-screen view is expected to be a FrameLayout whose first child is the
                // video surface; its enclosing instance holds the player and its URI.
                Object obj = f1.get(((FrameLayout) view).getChildAt(0));

                MediaPlayer videoViewObj = (MediaPlayer) f2.get(obj);

                int mIntUriPositionOnDestroy;
                // A playing video is stopped and its position taken. A paused one counts as
                // position 0 when it sits at the end or not past the start.
                if (videoViewObj.isPlaying()) {
                    videoViewObj.stop();
                    mIntUriPositionOnDestroy = videoViewObj.getCurrentPosition();
                } else {
                    if ((videoViewObj.getCurrentPosition() == videoViewObj.getDuration()) || (videoViewObj.getCurrentPosition() <= 0)) {
                        mIntUriPositionOnDestroy = 0;
                    } else {
                        mIntUriPositionOnDestroy = videoViewObj.getCurrentPosition();
                    }
                }
                Uri mUriPlayedOnDestroy = (Uri) f3.get(obj);
                // Reached only when every reflective lookup and cast above succeeded. If any of
                // them throws, the callback is never stored and onHideCustomView's call fails
                // inside its own catch.
                customViewCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ArticleWebViewClient extends WebViewClient {

        public ArticleWebViewClient() {


        }

        /**
         * Hides the spinner as soon as the first frame of content is visible, instead of waiting
         * for onPageFinished.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Returning true keeps the article WebView on its page for every URL; each branch either
         * routes the link elsewhere or drops it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // PDF files, app-store links and video-host links go to whatever app handles
            // ACTION_VIEW. NEW_TASK allows the start from a context that may not be an activity,
            // and a missing handler is caught and ignored.
            if (url.endsWith(".pdf") || url.startsWith("market://") || url.contains("play.google.com")
                    || url.contains("youtube.com")) {
                Intent intent = null;
                Uri uri = Uri.parse(url);

                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activityContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }


                return true;
            } else if (url.startsWith("mailto")) {
                return true;
            } else if (url.startsWith("itms-apps")) {
                return true;
            } else {
                // Links into the site's own share path are dropped here. The schemes below are the
                // share buttons in the HTML template, whose targets setData passes into it.
                if (url.contains("https://www.periodix.example/share/")) {
                    return true;
                } else if (url.startsWith("articlefacebook://")) {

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
                }else if ( url.startsWith("followunfollow://")) {
                    if(userDetails.getUserID()!=null&&!userDetails.getUserID().isEmpty()){
                        String[] magzID=url.split("://");
                        toggleFollow(magzID[1]);
                    }else if (callback != null) {
                        callback.onLoginRequired();
                    }
                    return true;
                }
                else if( url.startsWith("nextarticle://")){
                    articleNavigationListener.onClose();
                return true;
                }
                else if(url.startsWith("readthismagazine://")){

                    // Logs an analytics event and opens the issue reader at the article's start
                    // page, using the ids that setData stored.
                    HashMap<String, Object> eventValue2 = new HashMap<>();
                    eventValue2.put("OS", "Android");
                    eventValue2.put("Action", "ARP - Read Magazine - Button Click");
                    eventValue2.put("Page", "Article Reader Page");
                    eventValue2.put("Type", "Magazine Reader Page");
                    AppUtils.trackAppClick(context,eventValue2);
                    Intent intent = new Intent(context, IssueActivityNew.class);
                    intent.putExtra("magazine_id", magazineId);
                    intent.putExtra("issueId", issueId);
                    intent.putExtra("pNo", startPage);
                    activityContext.startActivity(intent);
                    return  true;
                }
                else {

                    // Any other link opens in the separate WebPageActivity, so the article page
                    // itself never navigates away.
                    Intent intent = new Intent(context, WebPageActivity.class);
                    intent.putExtra("url", url);
                    activityContext.startActivity(intent);
                    return true;
                }
            }

        }
    }

    /**
     * Copies the magazine and issue fields, adjusts the header and gold overlays, caches the
     * article in the adapter under this page's position, then renders it. Called either from
     * fetchArticle's result or with the saved copy from the database.
     */
    private void setData(GetArticle getArticle){
        String title = getArticle.getTitle();
        String image_desc = getArticle.getShortDesc();
        String authorName = getArticle.getMagzByline();
        String article_image = getArticle.getPrefImg();
        String article_desc = getArticle.getArticleContent();
        magazineId=getArticle.getMagazineID();;
        magazineName=getArticle.getMagazineName();;
        issueId=getArticle.getIssueID();;
        issueName=getArticle.getIssueName();
        coverImage=getArticle.getCoverImage();
        startPage=getArticle.getStart();
        // Gold users and pages shown with controls hidden never see the subscribe or login bars,
        // and their WebView can scroll freely.
        if (accessLevel == 1||hideControls) {
            goldBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            webView.setVerticalScrollBarEnabled(true);
        }
        // The placeholder name "Magazine" shows the back arrow instead of a real title. A "0"
        // magazine or issue id hides the title, which also leaves its popup unreachable.
        if (magazineName.equals("Magazine")) {
            backArrow.setVisibility(View.VISIBLE);
            magazineNameView.setText("Magazine");
        } else {
            backArrow.setVisibility(View.GONE);
            if(magazineId.equals("0")||issueId.equals("0")){
                magazineNameView.setVisibility(INVISIBLE);
            }else {
                magazineNameView.setText(magazineName);
            }
        }

        ArticlePagerAdapter adapter = (ArticlePagerAdapter) pager.getAdapter();
        adapter.cacheArticle(getArticle, position);
        String description = "";
        try {
            InputStream in = null;
            in = getContext().getAssets().open("bibliarticle.html");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            description = new String(buffer);
            Resources res = getResources();
            // The template's format specifiers are filled in this fixed order: title, short
            // description, byline, image, body, the five share schemes, the article key and the
            // source. A template with fewer specifiers ignores the extra arguments, while one with
            // more throws and drops into the catch.
            description = String.format(description, title, image_desc, authorName, article_image, article_desc,
                    "articlefacebook://", "articletwiter://", "articlemail://", "articlewhatsapp://",
                    "articlemore://",articleKey,articleSource);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the page loads empty HTML rather than the raw template.
            description = "";
        }

        // The asset folder as base URL lets relative links in the template resolve to bundled
        // files; this needs the file access enabled in init.
        webView.loadDataWithBaseURL("file:///android_asset/", description, "text/html",
                "utf-8", null);



    }

    /**
     * Spends one free read on articleId, or sends the user to log in. From 4 reads on, an
     * anonymous user, meaning null details, a null or empty id, or "0", gets LoginNewActivity with
     * request code 111 and false is returned. context must be a MainActivity1 or the cast throws
     * ClassCastException.
     */
    public boolean unlockFreeArticle(final String articleId) {

        if (articleCount >= 4&&(userDetails==null
                ||userDetails.getUserID()==null
                ||userDetails.getUserID().isEmpty()
                ||userDetails.getUserID().equals("0"))) {

            Intent intent = new Intent(context, LoginNewActivity.class);
            ((MainActivity1) context).startActivityForResult(intent, 111);

            return false;
        } else {

            freeArticleLayout.setVisibility(View.GONE);
            goldBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            webView.setVerticalScrollBarEnabled(true);

            // The count is kept in preferences so the limit holds across pages and launches.
            articleCount++;
            PreferenceHelper.getInstance(getContext()).putInt("article_count", articleCount);

            articleUnlocked=true;
            String freeArtID = PreferenceHelper.getInstance(getContext()).getString("free_article_id");
            // The id list is comma separated. A stored value longer than one character gets the
            // new id after a comma, otherwise the new id replaces it: "12,34" plus "56" gives
            // "12,34,56".
            if (freeArtID.length() > 1) {
                freeArtID = freeArtID + "," + articleId;
            } else {
                freeArtID = articleId;
            }
            PreferenceHelper.getInstance(getContext()).putString("free_article_id", freeArtID);
            return true;
        }
    }

    /**
     * Called when this page becomes current and when scrolling reaches the lock point. It applies
     * the zoom and seek position, then either shows the free-article check or opens an article
     * already unlocked for free. The return value is the current articleUnlocked, which
     * checkFreeArticleLimit itself never sets.
     */
    public boolean updateSelection(String articleId,int zoom){
        webView.getSettings().setTextZoom(zoom);
        fontSeekBar.setProgress(zoom);
        if(!AppUtils.isFreeArticle(getContext(), articleId)){
           checkFreeArticleLimit();
        }else{
            freeArticleLayout.setVisibility(View.GONE);
            goldBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            webView.setVerticalScrollBarEnabled(true);
            articleUnlocked=true;
        }
        return articleUnlocked;
    }

    /**
     * Decides which overlay to show from the gold level, the "Article" access flag, the free count
     * and the login state. For example, count 5 with user id "0" shows "You've read 5/10 free
     * articles. Log in to continue reading articles", relabels the button "Login" and locks
     * scrolling.
     */
    public void checkFreeArticleLimit(){

        articleCount = PreferenceHelper.getInstance(getContext()).getInt("article_count", 0);
        if (accessLevel != 1 && !database.hasAccess("Article") && articleCount < 10) {

            freeArticleLayout.setVisibility(View.VISIBLE);

            if (articleCount>=4 &&(userDetails==null
                    ||userDetails.getUserID()==null
                    ||userDetails.getUserID().isEmpty()
                    ||userDetails.getUserID().equals("0"))) {
                freeReadText.setText("You've read " + String.valueOf(articleCount)
                        +"/10 " + "free articles. Log in to continue reading articles");
                freeContinueButton.setText("Login");
                goldBottomLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                webView.setVerticalScrollBarEnabled(false);
            } else {
                freeReadText.setText("You've read " + String.valueOf(articleCount)
                        +"/10 " + "free articles. Would you like to read this article?");
            }

        }else if(accessLevel != 1 && !database.hasAccess("Article")&& articleCount >= 10){
            if(isWithinSubscription(magazineId ,(System.currentTimeMillis()/1000))){
                freeArticleLayout.setVisibility(View.GONE);
                goldBottomLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                webView.setVerticalScrollBarEnabled(true);
            }else {
                freeArticleLayout.setVisibility(View.GONE);
                goldBottomLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                webView.setVerticalScrollBarEnabled(false);
            }
        }
         else if (accessLevel != 1&&!hideControls) {
             if (database.hasAccess("Article")) {
                 if (userDetails != null &&
                         userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                         !userDetails.getUserID().equals("0")) {
                     accessLevel=1;
                     goldBottomLayout.setVisibility(View.GONE);
                     loginLayout.setVisibility(View.GONE);
                     webView.setVerticalScrollBarEnabled(true);
                 }else {
                     goldBottomLayout.setVisibility(View.GONE);
                     loginLayout.setVisibility(View.VISIBLE);
                     webView.setVerticalScrollBarEnabled(false);

                 }
             }


        } else {
            goldBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            webView.setVerticalScrollBarEnabled(true);
        }
    }

    /**
     * Moves the seek bar to the stored zoom, then toggles the font panel. Bands are tried in
     * order, so a shared edge such as 95 matches the lower band: 80–95 gives 10, up to 110 gives
     * 30, up to 125 gives 50, up to 140 gives 70, below 155 gives 90, and 155 or more gives 100. A
     * zoom below 80 leaves the bar unchanged. The fontLevel argument is not read.
     */
    public void onPageSelected(int fontLevel) {

        if (PreferenceHelper.getInstance(activityContext)
                .getTextZoom() >= 80 && PreferenceHelper.getInstance(activityContext).getTextZoom() <= 95) {
            fontSeekBar.setProgress(10);

        } else if (PreferenceHelper.getInstance(activityContext).getTextZoom() >= 95 && PreferenceHelper.getInstance(activityContext).getTextZoom() <= 110) {
            fontSeekBar.setProgress(30);

        } else if (PreferenceHelper.getInstance(activityContext).getTextZoom() >= 110 && PreferenceHelper.getInstance(activityContext).getTextZoom() <= 125) {
            fontSeekBar.setProgress(50);

        } else if (PreferenceHelper.getInstance(activityContext).getTextZoom() >= 125 && PreferenceHelper.getInstance(activityContext).getTextZoom() <= 140) {
            fontSeekBar.setProgress(70);

        } else if (PreferenceHelper.getInstance(activityContext).getTextZoom() >= 140 && PreferenceHelper.getInstance(activityContext).getTextZoom() < 155) {
            fontSeekBar.setProgress(90);

        } else if (PreferenceHelper.getInstance(activityContext).getTextZoom() >= 155) {
            fontSeekBar.setProgress(100);
        }
        if (fontChangeLayout.getVisibility() == View.VISIBLE) {
            fontChangeLayout.setVisibility(View.GONE);
        } else {
            fontChangeLayout.setVisibility(View.VISIBLE);
        }

        // Each call posts a new runnable that hides the panel after 5 seconds, unless the close
        // button hides it first.
        hideFontRunnable = new Runnable() {
            @Override
            public void run() {

                fontChangeLayout.setVisibility(View.GONE);
                handler.removeCallbacks(hideFontRunnable);
            }
        };
        handler.postDelayed(hideFontRunnable, 5000l);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fontChangeLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * After shutdown the engine cannot speak again, so refresh() must create a new one before
     * start or speakText is used.
     */
    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Used for both a failed fetch and an offline user with no saved copy; the spinner is hidden
     * too, since the page will never commit.
     */
    public void showNoInternet(){
        noInternetText.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        fontChangeLayout.setVisibility(View.GONE);
    }


    /**
     * Reloads articleCount from preferences as a side effect, then grants access to gold users, to
     * users with "Article" access, or when articleid exactly matches one entry of the stored id
     * list. With "12,34", id "3" does not match.
     */
    public boolean hasArticleAccess(String articleid) {
        articleCount = PreferenceHelper.getInstance(getContext()).getInt("article_count", 0);
        String freeArticleIDs = PreferenceHelper.getInstance(getContext()).getString("free_article_id");
        String[] freeArticles = freeArticleIDs.split(",");
        Boolean isContain = false;
        for (int i = 0; i < freeArticles.length; i++) {
            if (freeArticles[i].equals(articleid)) {
                isContain = true;
            }
        }
        return (accessLevel == 1 || database.hasAccess("Article") || isContain);
    }

    /**
     * The database is opened and user details read before refresh() creates the speech engine, and
     * views are looked up before anything else uses them.
     */
    @TargetApi(26)
    public void init() {
        database = new MagazineDao(getContext());
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();
        userDetails = database.getUserDetails();
        refresh();
        if (getContext() instanceof ArticleActionListener) {
            articleNavigationListener = (ArticleActionListener) getContext();
        }
        if (activityContext instanceof ArticlePageListener) {
            menuListener = (ArticlePageListener) activityContext;
        }
        screenType = this.getResources().getString(R.string.screen_type);


        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.article_webview, null);
        webView = (CustomWebView) convertView.findViewById(R.id.article_web);
        scrollView = (ObservableScrollView) convertView.findViewById(R.id.article_scroll);
        loginLayout = (LinearLayout)convertView.findViewById(R.id.article_login_layout);
        context = getContext();
        magazineDialog = new Dialog(activityContext);
        scrollView.setScrollViewListener(this);

        // shareArticleEnabled true lifts the scroll lock below for everyone.
        shareArticleEnabled=PreferenceHelper.getInstance(activityContext).getBoolean("shareArticle");
        goldBottomLayout = (LinearLayout) convertView.findViewById(R.id.goldBottomLayout);
        goldSubscribeText = (AppCompatTextView) convertView.findViewById(R.id.txtGoldSubsc);
        goldLabel = (AppCompatTextView) convertView.findViewById(R.id.txtGoldLable);
        noInternetText = convertView.findViewById(R.id.nointernet);
        backArrow = (ImageView) convertView.findViewById(R.id.backarrow);
        loginButton=convertView.findViewById(R.id.article_login_button);
        freeReadText=convertView.findViewById(R.id.article_free_read);
        freeContinueButton=convertView.findViewById(R.id.article_free_continue_button);
        fontChangeLayout = (RelativeLayout) convertView.findViewById(R.id.font_change_layout);

        closeButton = (ImageView) convertView.findViewById(R.id.close);
        fontSeekBar = (SeekBar) convertView.findViewById(R.id.seek_bar);
        fontSeekBar.setOnSeekBarChangeListener(this);
        fontSeekBar.setProgress(0);
        fontSeekBar.setMax(100);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, LoginNewActivity.class);
                ((MainActivity1) context).startActivityForResult(intent, 111);
            }
        });

        progressView = convertView.findViewById(R.id.progress);
        if (AppUtils.isReferred(activityContext)) {
            goldSubscribeText.setText("Buy now");
        }
        if (screenType.equals("1")) {
            goldSubscribeText.setPadding(25, 0, 25, 0);
        }
        // Must come before setGoldBottom, which sizes its tablet buttons from screenWidth.
        screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        setGoldBottom();

        webView.setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                // For non-gold readers who have not unlocked the article, scrolling is held at 500
                // px and updateSelection runs to show the right overlay. Scrolling back above 300
                // px hides the overlays, and between 300 and 500 nothing changes.
                if (!String.valueOf(accessLevel).equals("1") && !shareArticleEnabled && !articleUnlocked) {
                    if (t > 500) {
                        webView.scrollTo(0, 500);
                        Boolean val=updateSelection(articleDetails.getArtid(),PreferenceHelper.getInstance(context).getTextZoom());

                    } else if (t < 300) {
                        freeArticleLayout.setVisibility(View.GONE);
                        goldBottomLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A fixed mobile browser user agent, applied to the WebView in the settings block below.
        userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";

        webView.setWebViewClient(new ArticleWebViewClient());
        chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);
        mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
        paginationMenu = (LinearLayout) convertView.findViewById(R.id.paginationMenu);
        magazineNameView = (TextView) convertView.findViewById(R.id.magName);
        freeArticleLayout = convertView.findViewById(R.id.freearticle_layout);


        database = new MagazineDao(context);
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        userDetails = database.getUserDetails();

        // The gold level is set before the article loads, because the saved-copy path calls
        // setData synchronously and setData reads accessLevel.
        if (database.hasActiveGold(userDetails.getUuID(), "1")) {
            accessLevel = 1;
        } else {
            accessLevel = 0;
        }
        // Online with article details means a network fetch. Otherwise a logged-in user gets the
        // copy saved under their uuid and the article id, and anyone else sees the no-internet
        // view.
        if(AppUtils.isNetworkConnected(getContext())&&articleDetails!=null){
            fetchArticle(articleDetails.getUrl());
        }else if(userDetails.getUserID()!=null&&!userDetails.getUserID().equals("")){
            article=database.getSavedArticle(userDetails.getUuID(),articleDetails.getArtid());
            if(article!=null){
                setData(article);
            }else{
                showNoInternet();
            }
        }else{
            showNoInternet();

        }

        // JavaScript must be on for the template's share links and for the handleFollow call made
        // by toggleFollow.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(userAgent);
        webView.setLongClickable(false);
        webView.getSettings().setTextZoom(PreferenceHelper.getInstance(context).getTextZoom());

        // The inflated tree is attached only after all its views and listeners are set up.
        addView(convertView);

        paginationMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onReset();
                }
            }
        });
        goldSubscribeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onRefresh();
                }
            }
        });
        // The placeholder "Magazine" name closes the host activity, which must be a MainActivity1.
        // Otherwise, when online and no popup is showing, a new popup is built with the cover, the
        // issue and magazine names and a read button.
        magazineNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (magazineName.equals("Magazine")) {
                    ((MainActivity1) activityContext).closeActivity();
                } else {


                    if (AppUtils.isNetworkConnected(getContext())) {

                        if (!magazineDialog.isShowing()) {
                            magazineDialog = new Dialog(activityContext);
                            magazineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            magazineDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            magazineDialog.setContentView(R.layout.article_magazine_popup);

                            ImageView img_mag = (ImageView) magazineDialog.findViewById(R.id.mag_img);
                            LinearLayout btn_close_mag = (LinearLayout) magazineDialog.findViewById(R.id.magazine_closebtn);
                            btn_close_mag.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (magazineDialog.isShowing()) {
                                        magazineDialog.dismiss();
                                    }
                                }
                            });
                            imageLoader.loadImageNoAnimation(coverImage, img_mag);
                            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                                    (int)AppUtils.dpToPixels(120, activityContext),
                                    (int)AppUtils.dpToPixels(170, activityContext)
                            );


                            int margin = (int) AppUtils.dpToPixels(10, activityContext);
                            imgParams.leftMargin = margin;
                            imgParams.topMargin = margin;
                            imgParams.bottomMargin = margin;
                            img_mag.setLayoutParams(imgParams);

                            TextView mTitle = (TextView) magazineDialog.findViewById(R.id.magazineTitle);
                            TextView mTitleTxt = (TextView) magazineDialog.findViewById(R.id.magazineTitleTxt);

                            mTitle.setText(magazineName);


                            mTitleTxt.setText(Html
                                    .fromHtml("This article was featured in "
                                            + issueName
                                            + " of <b> "
                                            + magazineName
                                            + "</b>"));

                            TextView btn_premium = (TextView) magazineDialog.findViewById(R.id.readBtn);
                            btn_premium.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A user with "Article" access who is not logged in is asked
                                    // to log in. Anyone else opens the issue reader at the
                                    // article's start page, marked with "fromArticle" "1".
                                    if (database.hasAccess("Article")&&(userDetails==null
                                            ||userDetails.getUserID()==null
                                            ||userDetails.getUserID().isEmpty()
                                            ||userDetails.getUserID().equals("0"))) {
                                        if (callback != null) {
                                            callback.onLoginRequired();
                                        }
                                    } else {
                                        Intent intent = new Intent(activityContext, IssueActivityNew.class);
                                        intent.putExtra("magazine_id", magazineId);
                                        intent.putExtra("issueId", issueId);
                                        intent.putExtra("pNo", startPage);
                                        intent.putExtra("fromArticle", "1");
                                        activityContext.startActivity(intent);
                                        magazineDialog.dismiss();
                                    }
                                }
                            });


                            ScrollView magazineLayout = (ScrollView) magazineDialog.findViewById(R.id.layout_magazine);

                            LinearLayout.LayoutParams layoutParams = null;
                            // Phones take the full width; other screens use 60 percent of the
                            // screen width, so a 2000 px screen gives a 1200 px popup.
                            if (screenType.equalsIgnoreCase("1")) {
                                layoutParams = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT);
                            } else {
                                layoutParams = new LinearLayout.LayoutParams(
                                        (int) (AppUtils.getScreenSize(activityContext).x * .6),
                                        LayoutParams.WRAP_CONTENT);
                            }
                            layoutParams.gravity = Gravity.CENTER;
                            magazineLayout.setLayoutParams(layoutParams);

                            magazineDialog.show();
                        }
                    }
                }
            }
        });
        // Also serves as the "Login" button set by checkFreeArticleLimit, because
        // unlockFreeArticle itself sends anonymous users past the limit to the login screen.
        freeContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockFreeArticle(articleDetails.getArtid());
            }
        });


        new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {

            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                super.onRangeStart(utteranceId, start, end, frame);
            }
        };
    }

    /**
     * Toggles reading aloud. Stopping lowers speechIndex by one, because speakText has already
     * moved past the sentence that was cut off, so the next start repeats it. textToSpeech must
     * exist, which refresh() ensures.
     */
    public void start() {
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            speechActive = false;
            speechIndex--;
        } else {
            speakText(textToSpeak);
        }
    }

    /**
     * Builds the share link from the article's magazine, issue and article ids. Spaces become %20
     * and single quotes are escaped, and the user id is added as utm_ID only for a logged-in user.
     * The thumbnail is then downloaded and the chosen share target opened; when offline only a
     * snackbar is shown.
     */
    public void shareArticle(final int articleShareType) {

        if (articleDetails != null) {

            shareUrl = "http://www.periodix.example/articles/" + articleDetails.getMagid() + "/" + articleDetails.getIssueid() + "/"
                    + articleDetails.getArtid() + "?mg_pf=android_periodix";
            shareUrl = shareUrl.replace(" ", "%20");
            shareUrl = shareUrl.replace("'", "\\'");
            shareUrl = shareUrl.trim();
            if(userDetails!=null&&userDetails.getUserID()!=null&&!userDetails.getUserID().isEmpty()&&
                    !userDetails.getUserID().equalsIgnoreCase("0")){
                shareUrl=shareUrl+"&utm_ID="+userDetails.getUserID();
            }
            shareTitle = articleDetails.getTitle().replace("&amp;", "&");
            shareTitle = shareTitle.replace("'", "'");
            if (articleShareType == R.id.article_mail) {
                shareText = Html.fromHtml(articleDetails.getShort_desc()).toString();
            } else {
                shareText = Html.fromHtml(articleDetails.getShort_desc()).toString();
            }

            if (AppUtils.isNetworkConnected(getContext())) {

                new AsyncTask<Void, Void, File>() {
                    private ProgressDialog progressDialog = new ProgressDialog(context, R.style.Theme_PurchaseMessage);

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    protected File doInBackground(Void... voids) {
                        ImageLoader imageLoader = new ImageLoader(context);
                        Bitmap shareImage = null;
                        try {
                            String imgLink = articleDetails.getThumb();
                            imageLoader.fetchBitmap(articleDetails.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The thumbnail is read again directly from its URL and decoded; a failed
                        // read leaves shareImage null.
                        try {
                            URL url = new URL(articleDetails.getThumb());
                            InputStream content = (InputStream) url.getContent();
                            shareImage = BitmapFactory.decodeStream(content);
                            content.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File myDir = null;
                        // The image is written as JPEG at quality 80 to a fixed hidden folder in
                        // external storage, replacing the previous file. If shareImage is null the
                        // compress call throws, the exception is caught, and the returned File may
                        // not exist.
                        String root = Environment.getExternalStorageDirectory().toString();
                        myDir = new File(root + "/.PeriodixShare");
                        myDir.mkdirs();
                        String fname = "shareNews.jpg";
                        File file = new File(myDir, fname);
                        if (file.exists())
                            file.delete();

                        try {
                            FileOutputStream out = null;
                            out = new FileOutputStream(file);
                            shareImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return file;
                    }

                    @Override
                    protected void onPostExecute(File imgFile) {
                        super.onPostExecute(imgFile);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The type comes from the page's share schemes through
                        // shouldOverrideUrlLoading. Each known id opens its target and logs one
                        // analytics event; -1 shows a snackbar and any other id does nothing.
                        ShareHelper shareHelper = new ShareHelper(context, shareText + "", shareTitle + "", shareUrl + "",
                                mainLayout, imgFile, "Article Sharing");
                        if (articleShareType == -1) {
                                shareHelper.showSnackbar(mainLayout, "No Items found to share!.");
                        } else if (articleShareType == R.id.article_facebook) {
                                shareHelper.shareViaFacebook();
                                HashMap<String, Object> eventValue = new HashMap<>();
                                eventValue.put("OS", "Android");
                                eventValue.put("Action", "ARP – Share - Footer - Facebook");
                                eventValue.put("Page", "Article Reader Page");
                                AppUtils.trackAppClick(context,eventValue);
                        } else if (articleShareType == R.id.article_twitter) {
                                shareHelper.shareViaTwitter();
                                HashMap<String, Object> eventValue4 = new HashMap<>();
                                eventValue4.put("OS", "Android");
                                eventValue4.put("Action", "ARP – Share - Footer - Twitter");
                                eventValue4.put("Page", "Article Reader Page");
                                AppUtils.trackAppClick(context,eventValue4);
                        } else if (articleShareType == R.id.article_mail) {
                                shareHelper.shareByEmail("article");
                                HashMap<String, Object> eventValue3 = new HashMap<>();
                                eventValue3.put("OS", "Android");
                                eventValue3.put("Action", "ARP – Share - Footer - Email");
                                eventValue3.put("Page", "Article Reader Page");
                                AppUtils.trackAppClick(context,eventValue3);
                        } else if (articleShareType == R.id.article_more) {
                                shareHelper.shareGeneric();
                                HashMap<String, Object> eventValue1 = new HashMap<>();
                                eventValue1.put("OS", "Android");
                                eventValue1.put("Action", "ARP – Share - Footer");
                                eventValue1.put("Page", "Article Reader Page");
                                AppUtils.trackAppClick(context,eventValue1);
                        } else if (articleShareType == R.id.article_watsapp) {
                                shareHelper.shareViaWhatsapp();
                                HashMap<String, Object> eventValue5 = new HashMap<>();
                                eventValue5.put("OS", "Android");
                                eventValue5.put("Action", "ARP – Share - Footer - Whatsapp");
                                eventValue5.put("Page", "Article Reader Page");
                                AppUtils.trackAppClick(context,eventValue5);
                        } else {
                        
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            } else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }


    /**
     * Entry point for reading the article aloud. An anonymous user with "Article" access stops
     * playback and is asked to log in. An allowed user hears the text stripped of HTML. Anyone
     * else spends a free read when fewer than 10 have been used, or gets a toast once the limit is
     * reached.
     */
    public void setArticleInfo(String text, String articleId) {

        if (database.hasAccess("Article") && (userDetails == null
                || userDetails.getUserID() == null
                || userDetails.getUserID().isEmpty()
                || userDetails.getUserID().equals("0"))) {
            if (callback != null) {
                callback.onPlaybackStopped();
                callback.onLoginRequired();
            }
        } else if (text != null && (hasArticleAccess(articleId) || accessLevel==1)) {
            text = stripHtml(text);
            speakText(text);

        } else {
            if(articleCount<10) {
                // After a successful unlock the id is in the stored list, so the recursive call
                // passes hasArticleAccess and starts speaking instead of looping.
                if (unlockFreeArticle(articleId)) {
                    setArticleInfo(text, articleId);

                } else {
                    if (callback != null) {
                        callback.onPlaybackStopped();
                    }
                }
            }else{
                Toast.makeText(activityContext,getResources().getString(R.string.audio_gold),Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onPlaybackStopped();
                }

            }
        }

    }

    /**
     * Creates a new engine whose setup ends in onInit; calling it again replaces the previous
     * engine.
     */
    public void refresh() {
        textToSpeech = new TextToSpeech(activityContext, this);
    }

    /**
     * Splits on periods, and Java drops trailing empty pieces, so "A. B." gives ["A", " B"]. It
     * speaks the piece at speechIndex, flushing anything queued, under the id "FINISHED" that
     * onUtteranceCompleted watches for. speechIndex is not reset here, so a new text continues
     * from the current index.
     */
    public void speakText(String text) {
        textToSpeak = text;
        if (text != null) {
            String arr[] = text.split("\\.");
            speechActive = true;
            HashMap<String, String> myHashRender = new HashMap();
            String destinationFileName = "FINISHED";
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, destinationFileName);

            textToSpeech.speak(arr[speechIndex], TextToSpeech.QUEUE_FLUSH, myHashRender);
            speechIndex++;
        }

    }

    /**
     * The completion listener and the slower 0.8 rate are set only when the engine started
     * successfully; on failure, utterances never chain.
     */
    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            textToSpeech.setOnUtteranceCompletedListener(this);
            textToSpeech.setSpeechRate(0.8f);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The seek position maps to a zoom percentage, and the first matching band wins: 0–10 gives
     * 80, up to 30 gives 95, up to 50 gives 110, up to 70 gives 125, up to 90 gives 140, and above
     * that 155. The value is stored for all pages and applied to this one.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekProgress = seekBar.getProgress();
        if (seekProgress >= 0 && seekProgress <= 10) {
            PreferenceHelper.getInstance(activityContext).setTextZoom(80);

            applyTextZoom();
        } else if (seekProgress >= 10 && seekProgress <= 30) {
            PreferenceHelper.getInstance(activityContext).setTextZoom(95);
            applyTextZoom();
        } else if (seekProgress >= 30 && seekProgress <= 50) {
            PreferenceHelper.getInstance(activityContext).setTextZoom(110);
            applyTextZoom();

        } else if (seekProgress >= 50 && seekProgress <= 70) {
            PreferenceHelper.getInstance(activityContext).setTextZoom(125);
            applyTextZoom();
        } else if (seekProgress >= 70 && seekProgress <= 90) {
            PreferenceHelper.getInstance(activityContext).setTextZoom(140);
            applyTextZoom();
        } else if (seekProgress >= 90) {
            PreferenceHelper.getInstance(activityContext).setTextZoom(155);
            applyTextZoom();
        }
    }

    public void setLastItem(boolean lastItem) {

    }

    /**
     * Chains sentences: each "FINISHED" completion speaks the next piece until none are left. For
     * "One. Two", the first completion speaks " Two" and moves the index to 2, and the next
     * completion equals the length, so the index resets to 0 and the host is told playback
     * stopped.
     */
    @Override
    public void onUtteranceCompleted(String s) {
        if (s.equals("FINISHED") && speechActive) {

            String arr[] = textToSpeak.split("\\.");

            if (speechIndex == arr.length) {
                speechIndex = 0;
                if (callback != null) {
                    callback.onPlaybackStopped();
                }
            } else {
                HashMap<String, String> myHashRender = new HashMap();
                String destinationFileName = "FINISHED";
                myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, destinationFileName);
                textToSpeech.speak(arr[speechIndex], TextToSpeech.QUEUE_FLUSH, myHashRender);
                speechIndex++;
            }
        }
    }

    /**
     * Lays out the gold bar. Phones (screen type "1") stack the label and button vertically with
     * 27 dp side margins. Other screens place them side by side, with widths from screenWidth
     * divided by 3, 3.5 or 5 depending on orientation and screen type, then passed through
     * AppUtils.dpToPixels. Some divisions are integer divisions, so the remainder is dropped
     * before conversion.
     */
    public void setGoldBottom() {
        LinearLayout.LayoutParams goldBottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        goldBottomLayout.setLayoutParams(goldBottomParams);
        int lpadding = (int) AppUtils.dpToPixels(7, activityContext);
        LinearLayout.LayoutParams glparam;
        LinearLayout.LayoutParams btnparam;
        int mar = 0, mar1 = 0, mar2 = 0, mar3 = 0;
        int v_mar = 0, v_mar1 = 0, v_mar2 = 0, v_mar3 = 0;
        int textPadding;
        if (screenType.equals("1")) {
            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);
            mar = mar1 = mar2 = mar3 = (int) AppUtils.dpToPixels(27, activityContext);
            v_mar = v_mar1 = v_mar2 = v_mar3 = (int) AppUtils.dpToPixels(5, activityContext);
            textPadding = (int) AppUtils.dpToPixels(7, activityContext);
            glparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btnparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            glparam.setMargins(mar, v_mar, mar, v_mar);
            btnparam.setMargins(mar1, v_mar1, mar1, (int) AppUtils.dpToPixels(10, activityContext));
        } else {
            goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            goldBottomLayout.setPadding(lpadding, (int) AppUtils.dpToPixels(20, activityContext),
                    lpadding, (int) AppUtils.dpToPixels(20, activityContext));
            int flag = AppUtils.getOrientation(activityContext);
            int width = screenWidth / 3;
            float btnWidth = width;

            if (flag == Configuration.ORIENTATION_PORTRAIT) {
                if (screenType.equals("2")) {
                    btnWidth = AppUtils.dpToPixels(screenWidth / 3, activityContext);
                } else {
                    btnWidth = AppUtils.dpToPixels(screenWidth / (float) 3, activityContext);
                }
            } else {
                if (screenType.equals("2")) {
                    btnWidth = AppUtils.dpToPixels(screenWidth / (float) 3.5, activityContext);
                } else {
                    btnWidth = AppUtils.dpToPixels(screenWidth / 5, activityContext);
                }
            }

            mar = mar1 = mar2 = mar3 = (int) AppUtils.dpToPixels(5, activityContext);
            v_mar = v_mar1 = v_mar2 = v_mar3 = (int) AppUtils.dpToPixels(10, activityContext);
            textPadding = v_mar;
            glparam = new LinearLayout.LayoutParams((int) btnWidth, LayoutParams.WRAP_CONTENT);
            btnparam = new LinearLayout.LayoutParams((int) btnWidth, LayoutParams.WRAP_CONTENT);
            glparam.setMargins(mar, v_mar, mar, v_mar);
            btnparam.setMargins(mar1, v_mar1, mar1, (int) AppUtils.dpToPixels(10, activityContext));

        }
        goldLabel.setLines(2);
        goldSubscribeText.setSingleLine(true);
        goldSubscribeText.setPadding(textPadding, textPadding, textPadding, textPadding);
        goldLabel.setLayoutParams(glparam);
        goldSubscribeText.setLayoutParams(btnparam);

        goldLabel.setGravity(Gravity.CENTER);
        goldSubscribeText.setGravity(Gravity.CENTER);
    }

    /**
     * Implemented by the host activity and picked up in the constructor. It is null when the host
     * does not implement it, which is why every call site checks it.
     */
    public interface ArticleCallback {
        void onPlaybackStopped();

        void onLoginRequired();
    }

  /**
   * The value is replaced by setData once the article loads.
   */
  public void setMagazineName(String magazineName){
        this.magazineName=magazineName;
    }
}
