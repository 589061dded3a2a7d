/*
 * Routes an incoming link to the screen it names, then usually finishes so this activity does not
 * stay behind. onCreate reads the intent's data URI once. The "magazine" and "catergory" hosts
 * carry query parameters, while the two web hosts dispatch on the first path segment and take
 * later segments as positional arguments. Most targets open straight away with an Intent. Shared
 * articles, news items and gold offers first load data off the main thread and open their screen
 * from a callback or onPostExecute. Any exception thrown during routing, including a path with too
 * few segments, falls back to SplashActivity.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.DetailArticleModel;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.task.AppConfigParser;
import com.evrorex.biblimags.task.ArticleTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.jsoup.nodes.Element;

import retrofit2.Call;

public class SharingActivity extends Activity implements ArticleTask.ArticleListener{
    /**
     * Set in onCreate from the "fromHelp" extra before any routing starts. Only openMagazineIssue
     * and openMagazineSubscription read it, and they leave out their push extras when it is true.
     */
    boolean fromHelp=false;
    /**
     * Opens the library screen with isPush set and the push id carried in the "message" extra.
     * CLEAR_TOP with SINGLE_TOP reuses an existing LibraryMagazineActivity in the task instead of
     * stacking a second one.
     */
    private void launchLibrary(String pushId,String libraryId,String libraryName){
        Intent i=new Intent(SharingActivity.this,LibraryMagazineActivity.class);
        i.putExtra("libraryName",libraryName);
        i.putExtra("libraryId",libraryId);
        i.putExtra("isPush", "1");
        i.putExtra("message",pushId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Loads a shared article by source id, article id and key. This activity is passed in as the
     * ArticleTask.ArticleListener, so the result arrives through the listener callbacks below
     * rather than as a return value, and no reference to the task is kept.
     */
    private void fetchArticle(String srcId,String artId,String artKey){
        new ArticleTask(this,srcId,artId,artKey);
    }

    /**
     * Fetches one news item in the background and turns it into a one-article NewsLiveModel for
     * DetailedNewsActivity. Arguments reach doInBackground in the order artId, srcId, artKey:
     * params[0] is the request id, params[1] the source id and params[2] the key stored as the
     * item's url. Example: for /news/12/world/story, onCreate passes "12/world/story", "12" and
     * "world/story".
     */
    private void fetchNewsArticle(String artId,String srcId,String artKey){
        new AsyncTask<String,Void,ArticleHolder>(){

            @Override
            protected ArticleHolder doInBackground(String... params) {
                // execute() blocks, which is allowed here only because doInBackground runs on a
                // pool thread. A network or parse failure lands in the catch and yields null, so
                // onPostExecute opens nothing.
                Call<DetailArticleModel> detailArticleModelCall = ApiServiceFactory.createNewsFeedsService().getNewsArticle(params[0]);
                try {
                    DetailArticleModel detailArticleModel = detailArticleModelCall.execute().body();
                    ArticleHolder articleHolder = new ArticleHolder();
                    articleHolder.setDetail(detailArticleModel);
                    articleHolder.setSourceId(params[1]);
                    articleHolder.setUrl(params[2]);
                    return articleHolder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArticleHolder articleHolder) {
                super.onPostExecute(articleHolder);
                // Guards every get(0) below: the holder, the model, its detail list and at least
                // one entry must all exist. When the guard fails, nothing is started and this
                // activity is not finished.
                if(articleHolder != null && articleHolder.getDetail() != null && articleHolder.getDetail().getDetail() != null && !articleHolder.getDetail().getDetail().isEmpty()) {
                    DetailArticleModel detailArticleModel = articleHolder.getDetail();
                    NewsLiveModel newsLiveModel = new NewsLiveModel();
                    ArrayList<NewsLiveModel.Article> articles = new ArrayList<>();
                    NewsLiveModel.Article news = newsLiveModel.new Article();
                    news.setSrc_id(articleHolder.getSourceId());
                    news.setUrl(articleHolder.getUrl());
                    news.setSrcname(detailArticleModel.getDetail().get(0).getSrcname());
                    // The short description is made from the HTML body by regex stripping.
                    // Example: "<p>Hi &amp; bye</p>" becomes " Hi &amp; bye " after the tag step
                    // and " Hi   bye " after the entity steps, and then "..." is appended.
                    String shortDesc = detailArticleModel.getDetail().get(0).getBody();
                    shortDesc = shortDesc.replaceAll("<(.*?)\\>", " ");//Removes all items in brackets
                    shortDesc = shortDesc.replaceAll("<(.*?)\\\n", " ");//Removes unclosed tags up to a line break
                    shortDesc = shortDesc.replaceFirst("(.*?)\\>", " ");//Removes the text up to the first leftover ">"
                    shortDesc = shortDesc.replaceAll("&nbsp;", " ");
                    shortDesc = shortDesc.replaceAll("&amp;", " ");
                    // The cut keeps at most 300 characters and always appends "...", even to
                    // shorter text, so the result is never longer than 303 characters.
                    shortDesc = shortDesc.substring(0, Math.min(300, shortDesc.length())) + "...";
                    String imgSrc = "";
                    // The thumbnail comes from the raw body, not the stripped text. The first
                    // top-level child of body whose inner HTML contains "img" supplies the src of
                    // its first img element. With no match, imgSrc stays "", so the thumbnail is
                    // empty rather than null.
                    for (Element element : org.jsoup.Jsoup.parse(detailArticleModel.getDetail().get(0).getBody()).body().children()) {
                        if (element.html().contains("img")) {
                            imgSrc = element.select("img").attr("src");
                            break;
                        }
                    }
                    news.setThumb(imgSrc);
                    news.setShortDesc(shortDesc);
                    news.setDate(detailArticleModel.getDetail().get(0).getSavedtime());
                    articles.add(news);
                    newsLiveModel.setArticles(articles);
                    // The model always holds exactly one article, which matches the tappedPosition
                    // of 0 that openDetailedNews sends.
                    openDetailedNews(newsLiveModel);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,artId,srcId,artKey);
    }

    /**
     * Carries the fetched detail and the two path values from the pool thread to onPostExecute,
     * since an AsyncTask returns a single object. The class is non-static, so each instance keeps
     * a reference to the enclosing activity.
     */
    class ArticleHolder{
        private DetailArticleModel detail;
        private String sourceId;
        private String url;

        public DetailArticleModel getDetail() {
            return detail;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getUrl() {
            return url;
        }

        public void setDetail(DetailArticleModel detail) {
            this.detail = detail;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Opens HomeActivity with a "Community" extra. Unlike most targets it does not call finish(),
     * so this activity stays in the back stack. openCommunityUserPosts, openArticleCategory,
     * openCoupon, openLogin, openSignup and openOffer behave the same way.
     */
    private void openCommunity(){
        Intent intent = new Intent(SharingActivity.this,HomeActivity.class);
        intent.putExtra("Community","Community");
        startActivity(intent);
    }

    private void openCommunityUserPosts(String uuid){
        Intent intent = new Intent(SharingActivity.this, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", uuid);
        intent.putExtra("isLike", "0");
        startActivity(intent);
    }

    private void openInternalBrowser(String url){
        Intent intent = new Intent(SharingActivity.this, WebPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!url.startsWith("http") && !url.startsWith("https")){
            intent.putExtra("url","http://" + url);
        } else
            intent.putExtra("url",url);
        intent.putExtra("isPush","1");
        startActivity(intent);
        finish();
    }

    /**
     * Forwards the post details to PostListingActivity under its own extra keys: storeId goes as
     * "sid", postCount as "post" and followersCount as "follows". onCreate calls it with path
     * segments 1 to 12 in parameter order.
     */
    private void openCommunityPost(String sharedUUID, String userId, String groupId, String storeId, String language, String postCount, String followersCount, String title, String userMagcode, String postId, String followType, String isFollow){
        Intent intent = new Intent(SharingActivity.this, PostListingActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("sid", storeId);
        intent.putExtra("language", language);
        intent.putExtra("post", postCount);
        intent.putExtra("follows", followersCount);
        intent.putExtra("title", title);
        intent.putExtra("postId", postId);
        intent.putExtra("followType", followType);
        intent.putExtra("isFollow", isFollow);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the related-topic screen for the keyword, with isPush set and the push id in
     * "message". CLEAR_TOP with SINGLE_TOP reuses an existing RelatedTopicActivity.
     */
    private void openRelatedTopic(String pushId,String keyword){
        Intent i=new Intent(SharingActivity.this,RelatedTopicActivity.class);
        i.putExtra("keyword",keyword);
        i.putExtra("isPush", "1");
        i.putExtra("message",pushId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Presents the one-item model as a list opened at position 0 and marks it as coming from a
     * notification. The remaining extras are constants and are not taken from the item.
     */
    private void openDetailedNews(NewsLiveModel news){
        Intent newsDetailIntent = new Intent(SharingActivity.this, DetailedNewsActivity.class);
        newsDetailIntent.putExtra("newsModel", news);
        newsDetailIntent.putExtra("tappedPosition", 0);
        newsDetailIntent.putExtra("loadedCount",-1);
        newsDetailIntent.putExtra("categoryId","");
        newsDetailIntent.putExtra("language","en");
        newsDetailIntent.putExtra("fragmentPosition",1);
        newsDetailIntent.putExtra("isFromNotification",1);
        startActivity(newsDetailIntent);
        finish();
    }

    /**
     * Records a push click for the magazine, then opens IssueActivityNew at the given issue and
     * page. The two branches differ only in the "isPush" extra, which is left out when fromHelp is
     * set. issueId and pageNumber may be "" when a shared web link omitted them, and null when the
     * magazine host's query lacked them.
     */
    private void openMagazineIssue(String remoteId,String issueId,String pageNumber) {
        HashMap<String, Object> trackattribute = new HashMap<>();
        trackattribute.put("OS", "Android");
        trackattribute.put("Type", "Magazine");
        trackattribute.put("Section", "Push");
        AppUtils.trackAppClick(SharingActivity.this, trackattribute);
        if(fromHelp) {
            Intent issueIntent = new Intent(SharingActivity.this, IssueActivityNew.class);
            issueIntent.putExtra("magazine_id", remoteId);
            issueIntent.putExtra("issueId", issueId);
            issueIntent.putExtra("pNo", pageNumber);
            issueIntent.putExtra("isNewIssue", true);
            startActivity(issueIntent);
            finish();
        }
        else {
            Intent issueIntent = new Intent(SharingActivity.this, IssueActivityNew.class);
            issueIntent.putExtra("magazine_id", remoteId);
            issueIntent.putExtra("issueId", issueId);
            issueIntent.putExtra("pNo", pageNumber);
            issueIntent.putExtra("isPush", "1");
            issueIntent.putExtra("isNewIssue", true);
            startActivity(issueIntent);
            finish();
        }
    }

    /**
     * Uses the same tracking and target as openMagazineIssue but sends no page number. Without
     * fromHelp it also sets isPush and isMagazineSubscription. With fromHelp both are left out, so
     * the subscription flag is sent only for push links.
     */
    private void openMagazineSubscription(String remoteId,String issueId) {
        HashMap<String, Object> trackattribute = new HashMap<>();
        trackattribute.put("OS", "Android");
        trackattribute.put("Type", "Magazine");
        trackattribute.put("Section", "Push");
        AppUtils.trackAppClick(SharingActivity.this, trackattribute);
        if(fromHelp) {
            Intent issueIntent = new Intent(SharingActivity.this, IssueActivityNew.class);
            issueIntent.putExtra("magazine_id", remoteId);
            issueIntent.putExtra("issueId", issueId);
            issueIntent.putExtra("isNewIssue", true);
            startActivity(issueIntent);
            finish();
        }
        else {
            Intent issueIntent = new Intent(SharingActivity.this, IssueActivityNew.class);
            issueIntent.putExtra("magazine_id", remoteId);
            issueIntent.putExtra("issueId", issueId);
            issueIntent.putExtra("isPush", "1");
            issueIntent.putExtra("isNewIssue", true);
            issueIntent.putExtra("isMagazineSubscription", true);
            startActivity(issueIntent);
            finish();
        }
    }

    /**
     * Opens MagazineCategoryActivity in mode 4 with fromWhere set to "Share" and isPush set. It is
     * reached from the "catergory" host, where categoryid comes from the "mid" query parameter,
     * and from the web path /category/<id>/<name>.
     */
    private void openCategory(String categoryid, String categoryName) {
        Intent intent=new Intent(SharingActivity.this,MagazineCategoryActivity.class);
        intent.putExtra("fromWhere", "Share");
        intent.putExtra("flag", 4);
        intent.putExtra("categoryid",categoryid);
        intent.putExtra("categoryname",categoryName);
        intent.putExtra("isPush", "1");
        startActivity(intent);
        finish();

    }

    /**
     * Opens HomeActivity with the category id and the articleCategory flag. This activity is not
     * finished.
     */
    public void openArticleCategory(String articleCategory) {
        Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
        intent.putExtra("categoryId", articleCategory);
        intent.putExtra("articleCategory", true);
        startActivity(intent);
    }

    /**
     * Opens SettingsActivity on its "coupon" tab with the code. The code is "" when the link had
     * no code segment.
     */
    public void openCoupon(String couponCode) {
        Intent couponIntent = new Intent(SharingActivity.this, SettingsActivity.class);
        couponIntent.putExtra("couponCode", couponCode);
        couponIntent.putExtra("displayTab", "coupon");
        startActivity(couponIntent);
    }


    /**
     * Refreshes the app config from the server, stores it, and then decides on a background thread
     * whether HomeActivity should show the gold popup. The popup is requested when the config is
     * non-empty and either no user is logged in or the logged-in user has no active gold. An empty
     * config, an active gold entry or any failure yields false, which still opens HomeActivity but
     * without the popup.
     */
    public void openGoldOffer(final String goldOfferCode, final String goldOfferId) {
        new AsyncTask<Void,Void,Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Call<ResponseBody> appConfigCall = ApiServiceFactory.createDevMobileClService().getAppConfigAndroid();
                    // A failed call or an unreadable body throws into the catch below, which
                    // returns false.
                    String appConfig = appConfigCall.execute().body().string();
                    MagazineDao dao = new MagazineDao(SharingActivity.this);
                    // Opens the writable database only when openDatabase() did not return an open
                    // one, so the DAO calls below have a database to work with.
                    if(!dao.openDatabase().isOpen())
                        dao.openWritableDatabase();
                    if(appConfig != null && !appConfig.isEmpty()){
                        AppConfigParser parser = new AppConfigParser();
                        AppConfigModel model = parser.parse(appConfig);
                        if(model != null){
                            // The gold magazine count is cleared just before the new config is
                            // saved. Both steps, and copying the three availability flags to
                            // preferences, happen only when the parser returned a model.
                            dao.clearGoldMagazineCount();
                            dao.saveAppConfig(model.getIssues(), model.getMags(), model.getFree_trial(), model.getBanners(), model.getDefault_banner(), model.getHomeTexts(), model.getIssueTexts(), model.getIsTrialAvailable());
                            PreferenceHelper.getInstance(SharingActivity.this).putString("isFreeTrialAvailable", model.getIsTrialAvailable());
                            PreferenceHelper.getInstance(SharingActivity.this).putString("isGoldOfferAvailable", model.getIsGoldOfferAvailable());
                            PreferenceHelper.getInstance(SharingActivity.this).putString("isFamilyOfferAvailable", model.getIsOfferAvailable());
                        }
                        UserDetails details = dao.getUserDetails();
                        // A user id that is null, empty or "0" counts as logged out, and a
                        // logged-out user is always offered the popup. Example: when getUserID()
                        // returns "0", true is returned without any gold check.
                        if(details.getUserID() == null || details.getUserID().isEmpty() || details.getUserID().equals("0")){
                            return true;
                        }
                        // hasActiveGold is queried with the user's uuid, not the user id checked
                        // above. An active entry suppresses the popup.
                        if(dao.hasActiveGold(details.getUuID(), "1")){
                            return false;
                        }else{
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean showGoldPopup) {
                super.onPostExecute(showGoldPopup);
                // Both branches open HomeActivity with CLEAR_TOP and SINGLE_TOP and then finish.
                // Only the showGoldPopup extra differs.
                if(showGoldPopup){
                    Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                    intent.putExtra("showGoldPopup", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void openExternalBrowser(String url){
        if(url != null){
            Intent intent = null;
            if(url.startsWith("http") || url.startsWith("https")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }else{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+url));
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens LoginNewActivity on its default screen. openSignup uses the same activity with
     * "fromActivity" set to "showsignup".
     */
    public void openLogin(){
        Intent loginIntent = new Intent(this, LoginNewActivity.class);
        startActivity(loginIntent);
    }

    public void openSignup(){
        Intent signUpIntent = new Intent(this, LoginNewActivity.class);
        signUpIntent.putExtra("fromActivity","showsignup");
        startActivity(signUpIntent);
    }

    /**
     * Reuses the category screen in mode 4 for an offer plan: the title goes to "categoryname" and
     * plan_id to "categoryid".
     */
    public void openOffer(String title,String plan_id){
        Intent i=new Intent(SharingActivity.this, MagazineCategoryActivity.class);
        i.putExtra("categoryname",title);
        i.putExtra("categoryid",plan_id);
        i.putExtra("flag",4);
        i.putExtra("isPush","1");
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this call has
        // to stay above it. The splash layout stays visible while routing or background loads run.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_splash);
        try{
            Uri uri=getIntent().getData();
            // fromHelp is read before any branch below so that the magazine openers see it.
            if(getIntent().hasExtra("fromHelp")){
                fromHelp= getIntent().getBooleanExtra("fromHelp", false);
            }
            // When there is no data URI, nothing is started and the activity is not finished.
            if(uri!=null){
                String isfrom=uri.getHost();
                // getHost() returns null for a URI without an authority. The resulting
                // NullPointerException is caught below and leads to SplashActivity.
                if(isfrom.equalsIgnoreCase("magazine")){
                    String remoteId=uri.getQueryParameter("mid");
                    String issueId=uri.getQueryParameter("issueId");
                    String pageNumber=uri.getQueryParameter("pNo");
                    openMagazineIssue(remoteId, issueId, pageNumber);
                } else if(isfrom.equalsIgnoreCase("catergory")){
                    String remoteId = uri.getQueryParameter("mid");
                    String catName = uri.getQueryParameter("catName");
                    openCategory(remoteId, catName);
                } else if(isfrom.equalsIgnoreCase("www.reader.example") || isfrom.equalsIgnoreCase("apphelp.reader.example")){
                    List<String> path = uri.getPathSegments();
                    if(path != null && path.size() > 0){
                        if(path.get(0).equalsIgnoreCase("articles")){
                            // Expects /articles/<srcId>/<artId>/<artKey>.
                            fetchArticle(path.get(1),path.get(2),path.get(3));
                        }else if(path.get(0).equalsIgnoreCase("news")){
                            String srcId = path.get(1);
                            String artKey = "";
                            // Joins every segment after the source id back into one key. Example:
                            // /news/12/world/story gives srcId "12", artKey "world/story" and
                            // request id "12/world/story". With only /news/12, the key is "" and
                            // the id is "12/".
                            for(int i = 2; i < path.size(); i++){
                                if(i != 2){
                                    artKey += "/";
                                }
                                artKey += path.get(i);
                            }
                            fetchNewsArticle(srcId+"/"+artKey,srcId,artKey);
                        }else if(path.get(0).equalsIgnoreCase("search")){
                            // The search keyword is segment 1, trimmed of surrounding whitespace.
                            String keyword = path.get(1);
                            keyword = keyword.trim();
                            Intent intent = new Intent(SharingActivity.this, DetailedSearchActivity.class);
                            intent.putExtra("key",keyword);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else if(path.get(0).equalsIgnoreCase("family_sharing")){
                            Intent intent = new Intent(SharingActivity.this, SettingsActivity.class);
                            intent.putExtra("displayTab", "familyShare");
                            intent.putExtra("hasToStartPreviousActivity", true);
                            startActivity(intent);
                            finish();
                        } else if(path.get(0).equalsIgnoreCase("internalbrowser")){
                            // The target address comes from the "url" query parameter, decoded by
                            // getQueryParameter. When the parameter is absent the value is null,
                            // which throws inside openInternalBrowser but is ignored by
                            // openExternalBrowser.
                            Uri finalUri = Uri.parse(uri.toString());
                            openInternalBrowser(finalUri.getQueryParameter("url"));
                        } else if(path.get(0).equalsIgnoreCase("externalbrowser")){
                            Uri finalUri = Uri.parse(uri.toString());
                            openExternalBrowser(finalUri.getQueryParameter("url"));
                        } else if(path.get(0).equalsIgnoreCase("magazineHomePage")){
                            // The four home-page paths each open HomeActivity with one boolean
                            // flag and then finish. srzHomePage sets isGeoFence.
                            Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                            intent.putExtra("magazineHomePage", true);
                            startActivity(intent);
                            finish();
                        } else if(path.get(0).equalsIgnoreCase("articleHomePage")){
                            Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                            intent.putExtra("articleHomePage", true);
                            startActivity(intent);
                            finish();
                        } else if(path.get(0).equalsIgnoreCase("srzHomePage")){
                            Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                            intent.putExtra("isGeoFence", true);
                            startActivity(intent);
                            finish();
                        } else if(path.get(0).equalsIgnoreCase("newsPaperHomePage")){
                            Intent intent = new Intent(SharingActivity.this, HomeActivity.class);
                            intent.putExtra("newsPaperHomePage", true);
                            startActivity(intent);
                            finish();
                        } else if(path.get(0).equalsIgnoreCase("category")){
                            // Expects /category/<id>/<name>.
                            openCategory(path.get(1), path.get(2));
                        } else if(path.get(0).equalsIgnoreCase("magazineSubscriptionPage")){
                            openMagazineSubscription(path.get(1), path.get(2));
                        } else if(path.get(0).equalsIgnoreCase("articleCategorypage")){
                            openArticleCategory(path.get(1));
                        } else if(path.get(0).equalsIgnoreCase("gold")){
                            // Both codes stay "" unless the path has at least three segments, as
                            // in /gold/<code>/<offerId>. With /gold/<code> alone, the code is
                            // dropped as well.
                            String couponCode = "";
                            String goldOfferId = "";
                            if(path.size() > 2){
                                couponCode = path.get(1);
                                goldOfferId = path.get(2);
                            }
                            openGoldOffer(couponCode, goldOfferId);
                        }else if(path.get(0).equalsIgnoreCase("coupon")){
                            String couponCode = "";
                            if(path.size() > 1){
                                couponCode = path.get(1);
                            }
                            openCoupon(couponCode);
                        }else if(path.get(0).equalsIgnoreCase("offer")){
                            // Segment 1 is the plan id and segment 2 the title, the reverse of
                            // openOffer's parameter order, so the link reads
                            // /offer/<planId>/<title>.
                            openOffer(path.get(2), path.get(1));
                        }
                        else if(path.get(0).equalsIgnoreCase("library")){
                            // Expects /library/<pushId>/<libraryId>/<libraryName>.
                            launchLibrary(path.get(1),path.get(2),path.get(3));
                        }
                        else if(path.get(0).equalsIgnoreCase("relatedkeywords")){
                            openRelatedTopic(path.get(1),path.get(2));
                        }
                        else if(path.get(0).equalsIgnoreCase("communitypost")){
                            // Needs thirteen segments: /communitypost followed by twelve values in
                            // openCommunityPost's parameter order.
                            openCommunityPost(path.get(1),path.get(2),path.get(3),path.get(4),path.get(5),path.get(6),path.get(7),path.get(8),path.get(9),path.get(10),path.get(11),path.get(12));
                        }
                        else if(path.get(0).equalsIgnoreCase("communitynewuser")){
                            // All three segments are read, so a path shorter than four segments
                            // falls back to Splash. Only the second value is passed on.
                            String sharedUserId = path.get(1);
                            String topUserId = path.get(2);
                            String sharedUserName = path.get(3);
                            openCommunityUserPosts(topUserId);
                        }
                        else if(path.get(0).equalsIgnoreCase("opencommunity")){
                            // Requires four segments like communitynewuser, although openCommunity
                            // takes no argument.
                            String sharedUserId = path.get(1);
                            String topUserId = path.get(2);
                            String sharedUserName = path.get(3);
                            openCommunity();
                        }
                        else if(path.get(0).equalsIgnoreCase("login")){
                            openLogin();
                        }
                        else if(path.get(0).equalsIgnoreCase("signup")){
                            openSignup();
                        }
                        else { // shared magazine link: /<any>/mag/<magazineId>[/<issueId>[/<page>]]
                            // Any other first segment is accepted only when segment 1 is "mag".
                            // Example: /en/mag/55/900/3 opens magazine 55, issue 900, page 3, and
                            // /en/mag/55/900 leaves the page "". Both /en/mag/55 and any path
                            // longer than five segments leave issue and page "".
                            if(path.get(1).equalsIgnoreCase("mag")){
                                String remoteId = path.get(2);
                                String issueId = "";
                                String pageNumber = "";
                                if(path.size() == 5){
                                    issueId = path.get(3);
                                    pageNumber = path.get(4);
                                } else if(path.size() == 4){
                                    issueId = path.get(3);
                                }
                                openMagazineIssue(remoteId, issueId, pageNumber);
                            } else {
                                // Web paths that match no target show SplashActivity.
                                startActivity(new Intent(SharingActivity.this,SplashActivity.class));
                                finish();
                            }
                        }
                    } else {
                        startActivity(new Intent(SharingActivity.this,SplashActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(SharingActivity.this,SplashActivity.class));
                    finish();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any exception thrown while parsing or routing in this method ends here and shows
            // SplashActivity. Failures inside the background tasks are not covered, because those
            // tasks catch their own exceptions.
            startActivity(new Intent(SharingActivity.this,SplashActivity.class));
            finish();
        }
    }

    @Override
    public void onArticleNotFound() {

    }

    /**
     * Listener callback for the ArticleTask started in fetchArticle. It records the open as an
     * article push click and opens MainActivity1 with the article at position 0, marked as coming
     * from shared articles and from a notification.
     */
    @Override
    public void onArticleLoaded(GetArticle mGetArticle) {
        HashMap<String, Object> trackattribute = new HashMap<>();
        trackattribute.put("OS", "Android");
        trackattribute.put("Type", "Articles");
        trackattribute.put("Section", "Push");
        AppUtils.trackAppClick(SharingActivity.this, trackattribute);
        Intent articleIntent = new Intent(SharingActivity.this, MainActivity1.class);
        articleIntent.putExtra("article", mGetArticle);
        articleIntent.putExtra("position", 0);
        articleIntent.putExtra("from", "shared_articles");
        articleIntent.putExtra("isFromNotification",1);
        startActivity(articleIntent);
        finish();
    }

    @Override
    public void onArticleWithExtras(Context context, GetArticle article, String sourceScreen, String channel, String campaign, String apiId) {

    }

    /**
     * Reports the new intent's extras to CleverTap as a notification click. Catching Throwable
     * keeps an analytics failure from stopping the call to super. The new intent is not routed,
     * because the onCreate logic runs only for the intent that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try{
            CleverTapAPI.getDefaultInstance(this).pushNotificationClickedEvent(intent.getExtras());

        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onNewIntent(intent);
    }
}
