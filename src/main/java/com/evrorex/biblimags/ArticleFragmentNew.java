/*
 * Fetches one article, turns its HTML body into an ordered set of keyed entries, adds one view per
 * entry to a vertical layout, and in the same pass measures every word with Paint objects to work
 * out where pages break. getArticles downloads the article on a background thread. Back on the
 * main thread, bindArticle copies its fields and calls setTextList, which runs buildContent, then
 * layoutContent, then hands breakPoints, contentMap and images to the snippet pager adapter;
 * layoutContent reads the map buildContent fills, so they must run in that order. Style flags, the
 * current paint, the column mode and the keyword-block flag live in fields, so they carry from
 * word to word and from entry to entry. The view also follows and unfollows keywords locally and
 * remotely, shares the article with a saved thumbnail, and tracks the visible page on scroll.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.adapters.ArticleSnippetPagerAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.ArticleKeyword;
import com.evrorex.biblimags.models.DynamoDbUpdation;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.ImageModel;
import com.evrorex.biblimags.models.Images;
import com.evrorex.biblimags.models.PhotoGalleryValues;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.ArticleParentViewPager;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.ObservableScrollListener;
import com.evrorex.biblimags.views.ObservableScrollView;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.fonts.FontManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Call;

/**
 * A FrameLayout that is both the click listener for the five share buttons and the scroll listener
 * that keeps the page indicator and read count current.
 */
public class ArticleFragmentNew extends FrameLayout implements View.OnClickListener, ObservableScrollListener{

    /**
     * Insertion-ordered entries keyed by a prefix plus a running number (image_, title_,
     * sub_title_, author_, paragraph_, share_article_, next_article_). layoutContent walks them by
     * position through keySet().toArray(), so the order of put calls is the reading order. Putting
     * a key that already exists replaces its value but keeps its first position. Values are
     * ImageModel objects, Spanned titles or plain strings.
     */
    public LinkedHashMap<String, Object> contentMap;
    /**
     * Images handed to the photo gallery screen. It holds the preferred image first when prefImage
     * is non-empty, then each body image whose src is non-empty, in document order; a tapped image
     * view passes its id as the position in this list.
     */
    public ArrayList<PhotoGalleryValues> galleryValues;
    ImageView facebookButton, twitterButton, mailButton, whatsappButton,moreButton;
    private ArticleSnippetPagerAdapter pagerAdapter;
    private ArticleParentViewPager articlePager;
    private Context context;
    private LinearLayout shareRoot;
    private LinearLayout contentLayout;

    /**
     * Left and top padding used by every page calculation below.
     */
    private int inset;
    /**
     * Right and bottom padding; it is also the top offset of each image rect in computeImageRect.
     */
    private int edgeInset;
    /**
     * Extra space added under each wrapped body line; twice this value is kept free at the bottom
     * of every page.
     */
    private int lineGap;

    /**
     * topChrome plus bottomChrome is subtracted from the screen height wherever the usable page
     * height is computed.
     */
    private int topChrome;
    private int bottomChrome;

    /**
     * Static, so one value governs every instance; when true, body text is measured in two columns
     * and a share_article break is only allowed while the right column is filling.
     */
    public static boolean isTabletLayout;

    private Paint titlePaint;
    private Paint authorPaint;
    private Paint basePaint;
    private Paint italicPaint;
    private Paint emphasisPaint;
    private Paint keywordPaint;
    private Paint subTitlePaint;
    private String titleText;
    private String authorName;
    private String prefImage;
    private String shortDesc;
    /**
     * Sticky style state: a tag opened in one word stays in effect for the following words until a
     * later word carries the closing tag.
     */
    private boolean isBold, isUnderline;
    private String articleBody;
    private Paint bodyPaint;
    private Paint currentPaint;
    private int sideMargin;
    /**
     * Set by an opening <em> and cleared by a closing one; when set it wins over isBold when
     * applyEmphasis picks the paint.
     */
    private boolean italic;
    /**
     * Word position to resume from inside the first entry layoutContent processes; it is reset to
     * 0 after each entry, so only that first entry starts mid-way.
     */
    private int wordIndex;
    /**
     * Position in contentMap at which layoutContent starts both of its loops.
     */
    private int startIndex;

    /**
     * Page starts as (entry position, word index) pairs. buildContent seeds it with (0, 0);
     * layoutContent adds one pair per page overflow; computeImageRect adds (-1, -1) for an upright
     * image taller than the screen. Its size is shown as the page total in the indicator.
     */
    private ArrayList<Point> breakPoints;
    /**
     * 1 while words are placed in the left column and 2 in the right; only read on the tablet
     * path.
     */
    private int columnMode;
    ArrayList<ArticleKeyword> keywordList;
    private MagazineDao keywordStore;
    private ArrayList<String> followedKeywords;
    /**
     * Index in breakPoints of the page on which space for the keyword block was reserved.
     */
    private int keywordBreakIndex;
    private String keywordsRaw;
    /**
     * Once set, neither the phone nor the tablet path reserves keyword space again.
     */
    private boolean keywordsPlaced;
    /**
     * Compared against "1", "2" and "3" to choose the keyword block height and the banner layout;
     * any other value reserves no keyword space.
     */
    private String layoutStyle;
    private String magazineName;

    public String nextArticleText;
    /**
     * Images waiting to be placed at the top of the next page; placeImageBlock always consumes
     * index 0, so it must not be empty when called.
     */
    List<ImageModel> pendingImages;
    List<ImageModel> imageModels;
    /**
     * Per-page image placements sent to the pager adapter; an entry with an empty source list and
     * counter -1 marks a page boundary.
     */
    private ArrayList<Images> images;
    /**
     * Counter handed to each placed image; page-boundary markers do not consume a number.
     */
    private int imageCounter;
    private ImageView magazineIcon;
    private GetArticle fullArticle;
    private boolean isLastItem;
    private ImageLoader imageLoader;
    private TextView magazineText, pageIndicator;
    private LinearLayout goldBottomLayout;
    private AppCompatTextView headingView, subHeadingView;
    private LinearLayout articleCountLayout;
    private int screenWidth;
    private int screenHeight;
    private ArticleActionListener navigator;
    private String magazineLabel;
    private MProgress loader;
    private UserDetails userDetails;
    private AppCompatTextView emptyView;
    private TransparentProgressDialog loadingDialog;
   /**
    * Summary of the article being shown; its URL, ids, title, short description, thumbnail and
    * flag are read throughout, so it must be set before the article is fetched.
    */
   public GetDetailedArticles.Articles articleSummary;
    private int articleIndex;
    /**
     * Last result of getCountAvail, stored so getArticleText can print it.
     */
    private int freeArticlesLeft;
    /**
     * Number of page changes counted for this article, written to preferences under the article
     * id.
     */
    private int readCount;
    String pageLabel,shareUrl,shareText,shareTitle;
    ObservableScrollView scrollView;
    /**
     * Inputs to the page number formula in onScrollChanged; scrollUnit must not be 0 there.
     */
    int scrollRange,pageCount,scrollUnit;

    protected ArticleFragmentNew() {
        super(null);
    }

    /**
     * Wraps one source and one rect into a single-image Images record and appends it; the
     * post-increment gives the first image the counter's current value and moves the counter on
     * for the next.
     */
    private void addImage(String src, String text, Rect rect){
        ArrayList<String> srcs = new ArrayList<>();
        srcs.add(src);
        ArrayList<Rect> rects = new ArrayList<>();
        rects.add(rect);
        // Example: with imageCounter at 2 this record gets 2 and the next image gets 3.
        Images i = new Images(srcs, rects, imageCounter++, text);
        images.add(i);
    }

    /**
     * Copies the fetched article into string fields, caches it in the pager adapter, runs the
     * whole build and measure pipeline through setTextList, and returns the scroll view to the top
     * so the new article starts on page one.
     */
    private void bindArticle() {
        fullArticle.getaType();
        // Prefixing with "" turns a null getter result into the text "null" rather than a null
        // reference.
        magazineLabel = "" + fullArticle.getMagazineName();
        titleText = "" + fullArticle.getTitle();
        shortDesc = "" + fullArticle.getShortDesc();
        authorName = "" + fullArticle.getMagzByline();
        // Because of the "" prefix, a missing byline arrives as the text "null", so that text is
        // what gets blanked here.
        if (authorName == null || authorName.equals("null"))
            authorName = "";
        prefImage = "" + fullArticle.getPrefImg();
        articleBody = "" + fullArticle.getArticleContent();
        ((ArticlePagerAdapter) articlePager.getAdapter()).cacheArticle(fullArticle,articleIndex);
        setTextList(articleBody);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Makes the loader visible and fades it to full opacity over the platform's long animation
     * time.
     */
    private void showLoader() {
        final View loader = this.loader;
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
            // A view's animate() returns one shared ViewPropertyAnimator, so this setListener
            // replaces any listener hideLoader left behind.
            loader.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        // Re-asserts visibility at the end of the fade in case another call hid
                        // the loader while it was animating.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ArticleFragmentNew.this.loader.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Shows a follow or not-following message for the keyword, based on the state it now has.
     */
    private void showFollowMessage(boolean isFollowed, String keyword) {
        showSnackbar(isFollowed ? "You are now following " + keyword : "You are not following " + keyword);
    }

    /**
     * Shows a long Snackbar anchored to the container view found inside this layout, with its text
     * view vertically filled and white.
     */
    private void showSnackbar(String message) {
        // findViewById searches this view's own children, so R.id.container must exist inside this
        // layout or make receives null.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.container), ""+message, Snackbar.LENGTH_LONG);
        // snackbar_text is the id the Material Snackbar gives its message view.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.FILL_VERTICAL);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Loads the full article for articleSummary. With no network it shows the no-internet text and
     * never starts a request; with a null or empty URL it hides the empty view and does nothing
     * else.
     */
    private void getArticles() {
        // Connectivity is checked on the calling thread, before any work is queued.
        if (AppUtils.isNetworkConnected(context)) {
            emptyView.setVisibility(View.GONE);
            // Only non-empty URLs start a request; an empty URL leaves the screen without content
            // and without a message.
            if (articleSummary.getUrl() != null && !articleSummary.getUrl().equals("")) {

                AsyncTask<String, Void, Void> getArticle = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... urls) {
                        // Runs on a pool thread; fullArticle is written here and read in
                        // onPostExecute, and AsyncTask makes writes from doInBackground visible in
                        // onPostExecute.
                        String url = urls[0];
                        ApiServices service = ApiServiceFactory.createMagArticlesRootService();
                        try {
                            // The first character of the URL is dropped before it is passed to the
                            // service; for example "/a/b/c" becomes "a/b/c".
                            Call<GetArticle> call = service.getDetailedArticle(url.substring(1, url.length()));
                            // If execute throws, the catch below leaves fullArticle holding
                            // whatever it held before this call.
                            fullArticle = call.execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // A null context means the view has no host any more, so no views are
                        // touched.
                        if (context != null) {
                            // A null result means the call failed or returned no body;
                            // connectivity is checked again so a dropped connection shows the
                            // no-internet text rather than the no-article text.
                            if (fullArticle != null) {
                                bindArticle();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                if (AppUtils.isNetworkConnected(context))
                                    emptyView.setText("" + getResources().getString(R.string.no_article_found));
                                else
                                    emptyView.setText("" + getResources().getString(R.string.no_internet));
                            }
                            // The loader is faded out on both paths.
                            hideLoader();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoader();
                    }
                };
                // THREAD_POOL_EXECUTOR lets this fetch run alongside other tasks instead of
                // waiting in the serial executor.
                getArticle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + articleSummary.getUrl());
            }
        } else {
            // Offline: the message appears at once and no request is made.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("" + getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Full display height in pixels, not this view's height; 0 when there is no context. Every
     * page-fit test below subtracts padding, chrome and two line gaps from it.
     */
    private int getHeight1() {
        return context != null ? getResources().getDisplayMetrics().heightPixels : 0;
    }

    /**
     * Vertical space taken by the top and bottom chrome; it is subtracted from the screen height
     * wherever a page's usable height is computed.
     */
    private int getHeightOffset() {
        return this.topChrome + this.bottomChrome;
    }

    private int getPaddingBottom1()
    {
        return this.edgeInset ;

    }

    private int getPaddingLeft1() {
        return this.inset;
    }

    private int getPaddingRight1() {
        return this.edgeInset;
    }

    private int getPaddingTop1()
    {
        return this.inset;
    }

    private int getWidth1() {
        return context != null ? getResources().getDisplayMetrics().widthPixels : 0;
    }
    /**
     * Strips inline style tags from one word and updates the sticky isBold and italic flags, then
     * picks currentPaint for measuring the word. The branches are tested in order and only the
     * first match runs, so combined tags are checked before single ones. Example: "<em>Hi" enters
     * the <em> branch, italic becomes true, the word becomes "Hi", and the paint is emphasisPaint.
     * A later word "</em>" clears italic, becomes "" and resets the paint to bodyPaint.
     */
    private String applyEmphasis(String original)
    {
        String word = original;
        // Combined opening strong and em: only isBold is set here, so the word is measured with
        // the bold paint.
        if(word.contains("<strong><em>"))
        {
            isBold = true;
            word = word.replace("<strong><em>","");
            if(word.contains("</em>"))
            {
                italic = false;
                word = word.replace("</em>","");
            }
            if(word.contains("<em>"))
            {
                isBold = true;
                word = word.replace("<em>","");
            }
            if(word.contains("</strong>"))
            {
                isBold = false;
                word = word.replace("</strong>","");
            }
        }
        else if(word.contains("</em></strong>"))
        {
            // Clearing bold and resetting the paint here makes the next plain word measure with
            // bodyPaint.
            isBold=false;
            word = word.replace("</em></strong>","");
            currentPaint = bodyPaint;
        }
        else if(word.contains("<em><strong>"))
        {
            // Opening em then strong: italic is set, so emphasisPaint wins over bold in the final
            // choice below.
            italic = true;
            word = word.replace("<em><strong>","");
            if(word.contains("<strong>"))
            {
                isBold=true;
                word = word.replace("<strong>","");
            }
            else if(word.contains("<em>"))
            {
                italic = true;
                word = word.replace("<em>","");
            }
        }
        else if(word.contains("<a>"))
        {
            // Link markers are added by buildContent around link text; they are stripped here and
            // change no style.
            word = word.replace("<a>","");
        }
        else if(word.contains("</a>"))
        {
            word = word.replace("</a>","");
            currentPaint = bodyPaint;
        }
        else if(word.contains("</em>")) {
            italic = false;
            word = word.replace("</em>", "").replace("<em>","");
            currentPaint = bodyPaint;
            if(word.contains("</strong>"))
            {
                isBold = false;
                word = word.replace("</strong>","");
            }
            if(word.contains("<strong>"))
            {
                isBold=true;
                word = word.replace("<strong>","");
            }
        }
        else if(word.contains("</strong>"))
        {
            isBold = false;
            word = word.replace("</strong>","").replace("<em>","");
            currentPaint = bodyPaint;
            if(word.contains("</em>"))
            {
                italic = false;
                word = word.replace("</em>","");
            }
            if(word.contains("<strong>"))
            {
                isBold=true;
                word = word.replace("<strong>","");
            }
        }
        else if(word.contains("<strong>"))
        {
            isBold=true;
            word = word.replace("<strong>","");
            if(word.contains("<em>"))
            {
                isBold=true;
                word = word.replace("<em>","");
            }
        }
        else if(word.contains("<em>"))
        {
            italic=true;
            word = word.replace("<em>","");
            if(word.contains("<strong>"))
            {
                italic=true;
                word = word.replace("<strong>","");
            }
        }
        else if(word.contains("</strong></em>"))
        {
            italic = false;
            word = word.replace("</strong></em>","");
            currentPaint = bodyPaint;
        }
        // Italic beats bold, and bold beats underline. When no flag is set, currentPaint keeps
        // whatever the entry type or an earlier branch chose.
        if(italic)
        {
            currentPaint = emphasisPaint;
        }
        else if(isBold)
        {
            currentPaint = italicPaint;

        }
        else if(isUnderline)
        {
            currentPaint = italicPaint;

        }
        // The returned word has its tags removed and may be empty; an empty word still gets the
        // width of one trailing space in layoutContent.
        return word;
    }
    /**
     * On the tablet layout only the right column (mode 2) may end a page at the share_article
     * entry; on the phone layout it always may.
     */
    private boolean isColumnAllowed(int index) {
        return isTabletLayout ? index == 2 : true;
    }

    /**
     * Places the first pending image at the top of a new page and returns where text resumes. The
     * image's rect is recorded with addImage. An upright image taller than the screen takes the
     * whole page, and (-1, -1) is returned. Otherwise its caption, if any, is laid out below it,
     * and the returned point is the left padding with y under the caption.
     */
    private Point placeImageBlock(int x, int y){
        int wrapPoint = getPaddingLeft1();
        // computeImageRect may also push (-1, -1) into breakPoints for an upright image taller
        // than the screen.
        Rect r = computeImageRect(pendingImages.get(0));
        int calcY = r.bottom;
        addImage(pendingImages.get(0).getSrc(), pendingImages.get(0).getText(), r);
        // True only when the image is not wider than tall and its height exceeds screenHeight, the
        // same case in which computeImageRect adds the (-1, -1) break point.
        if(!(pendingImages.get(0).getOwidth() > pendingImages.get(0).getOheight()) && pendingImages.get(0).getOheight() > screenHeight){
            pendingImages.remove(0);
            return new Point(-1, -1);  // full page image
        }

        // The caption must not be null here; an empty caption adds no height.
        if(!pendingImages.get(0).getText().equals("")){
            TextPaint tp = new TextPaint(basePaint);
            // The caption wraps to the screen width minus twice the left padding, using a
            // TextPaint copied from basePaint.
            StaticLayout sl = new StaticLayout(pendingImages.get(0).getText(), tp, getWidth1() - getPaddingLeft1()*2, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
            int textLines = sl.getLineCount();
            for (int i = 0; i < textLines; i++) {
                // Each caption line adds one line height of the base paint. Example: rect bottom
                // 400, two lines, ascent -20 and descent 5 give 400 + 25 + 25 = 450.
                calcY = (int) (calcY + (-tp.getFontMetrics().ascent + tp.descent()));
                sl.getLineStart(i);
                sl.getLineEnd(i);
            }
        }
        // The image is removed from the queue only after it has been measured, so the next call
        // takes the following image.
        pendingImages.remove(0);
        return new Point(wrapPoint, calcY);
    }

    /**
     * Fades the loader to transparent over the platform's long animation time, then sets it to
     * GONE so it no longer takes space or touches.
     */
    private void hideLoader() {
        final View loader = this.loader;
        if (loader != null) {
            loader.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ArticleFragmentNew.this.loader.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Parses the article body with Jsoup and fills contentMap with the header entries, one entry
     * per paragraph, image or ordered list, then the share and next-article markers. It also
     * builds galleryValues with share details for the preferred image. contentMap is not cleared
     * here, so a repeated call replaces entries with the same key and appends new ones.
     */
    private void buildContent() {
        // The gallery is rebuilt from scratch on every call.
        galleryValues.clear();
        // getAllElements returns body and every descendant in document order, so nested elements
        // are visited one after another.
        ArrayList<Element> elements = Jsoup.parse(articleBody).body().getAllElements();
        float width,height;
        // Missing or non-numeric preferred image sizes fall back to 0 by 0, which takes the else
        // branch below.
        try {
            width = Float.parseFloat(fullArticle.getPrefimgwidth());
            height = Float.parseFloat(fullArticle.getPrefimgheight());
        }
        catch(Exception e)
        {
            width=0;
            height=0;

        }
        // A landscape preferred image goes above the title and the whole header shares the first
        // page. Otherwise the image goes after the author, and a page-boundary marker is added to
        // images.
        if (width > height) {

            // Every header entry uses index 0; paragraph numbering below starts at 1.
            contentMap.put("image_" + 0, new ImageModel(prefImage, "",width,height,false));
            contentMap.put("title_" + 0, Html.fromHtml(titleText));
            // unescapeEntities runs first, then the p tags are removed, then
            // Html.fromHtml(...).toString() drops any markup that is left, so the subtitle is
            // plain text.
            contentMap.put("sub_title_" + 0, Html.fromHtml(unescapeEntities(shortDesc).replace("<p>","").replace("</p>","")).toString());
            contentMap.put("author_" + 0, authorName);

            breakPoints.clear();
            breakPoints.add(new Point(0, 0));
        } else {

            contentMap.put("title_" + 0, Html.fromHtml(titleText));
            contentMap.put("sub_title_" + 0, Html.fromHtml(unescapeEntities(shortDesc).replace("<p>","").replace("</p>","")).toString());
            contentMap.put("author_" + 0, authorName);
            contentMap.put("image_" + 0, new ImageModel(prefImage, "",width,height,false));
            breakPoints.clear();
            breakPoints.add(new Point(0, 0));
            // Adds only an image-list marker; breakPoints still holds the single (0, 0) start.
            addPageBreak();
        }



        // Share details for the preferred image, so the gallery can share the article from its
        // first picture.
        PhotoGalleryValues photoValues = new PhotoGalleryValues();
        photoValues.setShareTitle(articleSummary.getTitle().replace("&amp;","&").replace("'", "\'"));
        photoValues.setShareShortDesc(articleSummary.getShort_desc().replace("&nbsp;","&"));

        // Share link built from magazine, issue and article ids plus a platform query parameter.
        String url = "http://www.article-share.example/articles/" + articleSummary.getMagid()+ "/" + articleSummary.getIssueid() + "/" +articleSummary.getArtid()+"?mg_pf=android_app";
        // Spaces become %20 and apostrophes are backslash-escaped before the link is used.
        url = url.replace(" ","%20").replace("'","\\'");
        url = url.trim();
        // A user id is appended only when it is present, non-empty and not "0".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                !userDetails.getUserID().equalsIgnoreCase("0")) {
            url = url + "&utm_ID=" + userDetails.getUserID();
        }
        photoValues.setShareUrl(url);
        photoValues.setmUrl(prefImage);
        photoValues.setmTitle("Blah Blah");

        // The preferred image joins the gallery only when its URL is non-empty, which keeps
        // gallery positions in line with the image views layoutContent adds.
        if(!prefImage.equals("")) {
            galleryValues.add(photoValues);
        }

        // Running number for body entries; it grows before each paragraph, image or list is
        // stored, so keys stay distinct even though their prefixes differ.
        int index = 0;
        // Each element becomes at most one entry. The tests are made in order: skip, paragraph,
        // empty paragraph, bare link, then image or ordered list.
        for (Element elem : elements) {
            // The body itself, any div, and any element whose inner HTML holds escaped angle
            // brackets are skipped before any further test.
            if (elem.tagName().contains("body") ||
                    elem.html().contains("&lt;") ||
                    elem.html().contains("&gt;") ||
                    elem.tagName().contains("div")) {
                continue;
            }
            String tag;

            // Jsoup's select also matches the element itself, so a <p> element matches its own "p"
            // query.
            if((elem.select("p").size() > 0) && (elem.select("p").text().length() >0))
            {
                // The number is taken before the text is chosen; the image-only branch below may
                // then skip the element, leaving a gap in the numbering, which is harmless because
                // keys only need to be distinct.
                index++;
                // With spans present only the plain text is kept, so span markup never reaches the
                // measuring code.
                if(elem.select("p").select("span").size() > 0){
                    tag = elem.select("p").text();
                }
                else if(elem.select("p").select("a").size() > 0){
                    // Link text is wrapped in "<a> " and " </a>" markers, with spaces so they
                    // split off as separate words. String.replace changes every occurrence of that
                    // text, not only the one inside the link.
                    String tmp = elem.select("p").text();
                    // For example, paragraph text "see the guide here" with link text "guide"
                    // becomes "see the <a> guide </a> here".
                    String replacement = "<a> " + elem.select("a").text() + " </a>";
                    // The markers are later stripped by applyEmphasis.
                    tmp= tmp.replace(elem.select("a").text(), replacement);
                    tag = tmp;
                }
                else if(elem.select("p").select("img").size() > 0){
                    // A paragraph holding only an image and no text is skipped with continue; its
                    // number stays taken.
                    if (elem.select("p").text().trim().length() > 0)
                        tag = elem.select("p").text();
                    else
                        continue;
                }
                else if(elem.select("p").select("strong").size() > 0){
                    // Inline styles are removed from the strong elements so the HTML kept below
                    // holds only the bare tags applyEmphasis recognises.
                    if(elem.select("strong").size() > 0)
                        elem.select("strong").removeAttr("style");
                    // Adding a space before each closing em and strong splits them into their own
                    // words, which lets applyEmphasis clear the style after the last styled word.
                    // &nbsp; becomes a space, &amp; becomes & and line breaks are dropped.
                    tag = elem.select("p").html()
                            .replace("&nbsp;", " ")
                            .replace("</em>", " </em>")
                            .replace("</strong>", " </strong>")
                            .replace("&amp;","&")
                            .replace("<br>","")
                            .replace("</br>","");
                }
                else{
                    // Here the style attribute is removed from the element itself only when it
                    // contains strong elements.
                    if(elem.select("strong").size() > 0)
                        elem.removeAttr("style");
                    // Same clean-up as the strong branch, so both kinds of paragraph reach
                    // layoutContent in one form.
                    tag = elem.select("p").html()
                            .replace("&nbsp;", " ")
                            .replace("</em>", " </em>")
                            .replace("</strong>", " </strong>")
                            .replace("&amp;","&")
                            .replace("<br>","")
                            .replace("</br>","");
                }
                // The paragraph is stored as a string that may still contain em and strong tags.
                contentMap.put("paragraph_" + index, tag);
            }
            else if((elem.select("p").size() > 0) &&
                    (elem.select("p").text().length() ==0)) {
                // empty paragraphs are skipped
            }
            else if(elem.tagName().equalsIgnoreCase("a")){
                // bare links are skipped
            }
            else {

                // Attributes are read from the element itself. A wrapper that merely contains an
                // img gets an empty src and sizes of 0, while the img element is visited again on
                // its own later in the list.
                if (elem.select("img").size() > 0) {
                    // Images share the numbering with paragraphs so their keys keep the reading
                    // order.
                    index++;
                    ImageModel model = new ImageModel();
                    // The alt text is used as the caption.
                    String alt = elem.attr("alt");
                    model.setText(alt);
                    try
                    {
                        // Missing size attributes give 0. Values are passed through stripMarkup
                        // first, and anything that still fails to parse is caught and also gives
                        // 0.
                        if(elem.attr("owidth").equalsIgnoreCase(""))
                        {
                            model.setOwidth(0);
                        }
                        else {
                            // Example: an owidth of "1200&nbsp;" becomes "1200 ", which parseFloat
                            // accepts because it ignores surrounding whitespace.
                            model.setOwidth(Float.parseFloat(stripMarkup(elem.attr("owidth"))));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        model.setOwidth(0);
                    }
                    try {
                        if(elem.attr("oheight").equalsIgnoreCase(""))
                        {
                            model.setOheight(0);
                        }
                        else {
                            model.setOheight(Float.parseFloat(stripMarkup(elem.attr("oheight"))));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        model.setOheight(0);
                    }
                    // The src may be empty; such an entry is still stored below, but it neither
                    // joins the gallery nor gets a view.
                    model.setSrc(elem.attr("src"));

                    // Only images with a source join the gallery, in the same order as the image
                    // views layoutContent adds.
                    if(!model.getSrc().equals("")) {
                        PhotoGalleryValues values = new PhotoGalleryValues();
                        values.setmUrl(model.getSrc());
                        values.setmTitle("Blah Blah");
                        galleryValues.add(values);
                    }

                    // Image entries are stored even without a source.
                    contentMap.put("image_" + index, model);

                }
               else if ((elem.select("ol").size() > 0) && (elem.select("ol").text().length() >0)) {
                    index++;
                    // An ordered list is kept as one paragraph of its plain text, with the list
                    // markup removed.
                    String listText = elem.select("ol").text();
                    contentMap.put("paragraph_" + index, listText);
                }
            }
        }
        // share_article and next_article reuse the last body number, but their prefixes keep the
        // keys distinct. An article with no body gets share_article_0, so the map is never empty
        // after this call.
        contentMap.put("share_article_" + index, "");
        // The last article in the pager gets no next-article entry.
        if(!isLastItem)
        contentMap.put("next_article_" + index, nextArticleText);
    }

    /**
     * Stores the keyword's new state locally, refreshes the followed-names list, and, when online,
     * sends the change to the live service. The caller flips isFollowed before calling, so a true
     * value here means follow and false means unfollow.
     */
    private void followKeyword(ArticleKeyword keyword) {
        String status;
        // A follow is saved with the current time in whole seconds and the user's uuid; the status
        // sent to the server is "1" for follow and "2" for unfollow.
        if (keyword.isFollowed()) {
            keywordStore.saveNewsFollowing(keyword.getKeyWord(), "" + System.currentTimeMillis() / 1000, keywordStore.getUserDetails().getUuID(), "");
            status = "1";
        } else {
            keywordStore.deleteFollowingNews(keyword.getKeyWord());
            status = "2";
        }
        // Refreshed after the local change so the list already includes or excludes this keyword.
        followedKeywords = keywordStore.getFollowingNames(keywordStore.getUserDetails().getUuID());

        // Without a network only the local store changes; no dialog is shown and no request is
        // made.
        if (AppUtils.isNetworkConnected(getContext())) {
            loadingDialog = new TransparentProgressDialog(getContext(), true);
            // The result is not read beyond closing the dialog, so a failed call leaves the local
            // change in place.
            AsyncTask<String, Void, DynamoDbUpdation> followAsync = new AsyncTask<String, Void, DynamoDbUpdation>() {

                @Override
                protected DynamoDbUpdation doInBackground(String... params) {
                    ApiServices service = ApiServiceFactory.createLiveService();
                    // The same deleteFollowing call carries both follow and unfollow; the status
                    // argument tells them apart.
                    Call<DynamoDbUpdation> dynUp = service.deleteFollowing(params[0], params[1], params[2], params[3], params[4], params[5]);
                    try {
                        return dynUp.execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(DynamoDbUpdation dynamoRes) {

                    // The dialog is dismissed whether or not the call returned a body.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    super.onPostExecute(dynamoRes);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (loadingDialog != null && !loadingDialog.isShowing())
                        loadingDialog.show();
                }
            };
            // Six arguments in the order the call uses: a fixed "en", the user's uuid, the status,
            // a fixed "0", the trimmed keyword and "android".
            followAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "en",
                    keywordStore.getUserDetails().getUuID(),
                    status, "0", keyword.getKeyWord().trim(),
                    "android");
        }
    }

    /**
     * Adds one view per contentMap entry from startIndex into contentLayout and, in the same pass,
     * simulates the text flow word by word with Paint widths to find page ends. Each overflow adds
     * a boundary marker to images and a (position, word) pair to breakPoints, with pending images
     * placed at the top of a new page. It also inserts the related topics block after the third
     * body paragraph, and ends with the share buttons and the next-article link.
     */
    private void layoutContent() {
        // The inflater comes from the field context, which must be set.
        String layoutService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(layoutService);
        // Sizes are the dimension resources plus a user offset stored under "textSize", default 0.
        // Example: a 16px body dimension with an offset of 4 gives 20px, and the same offset is
        // added to the title and short description sizes.
        int textSize = (int)getResources().getDimension(R.dimen.article_text_size) + PreferenceHelper.getInstance(getContext()).getInt("textSize",0);
        getResources().getDimension(R.dimen.article_text_size);
		int titleTextSize = (int)getResources().getDimension(R.dimen.article_title_size)+PreferenceHelper.getInstance(getContext()).getInt("textSize",0);
        int shortDescSize = (int)getResources().getDimension(R.dimen.article_shortdesc_size)+PreferenceHelper.getInstance(getContext()).getInt("textSize",0);
        // y is the simulated baseline position on the current page; x is the position within the
        // current line.
        float y = getPaddingTop1();
        float x = getPaddingLeft1();

        // On the tablet layout this is the height of the image block at the top of the page, so
        // the right column starts below it.
        float maxY = 0;
        // A new list on each call; only image entries from startIndex are added.
        imageModels = new ArrayList<>();


        // keySet().toArray() is rebuilt on each pass, so position i matches the map's insertion
        // order.
        for (int i = startIndex; i < contentMap.size(); i++) {

            Object key = contentMap.keySet().toArray()[i];
            if (contentMap.get(key) instanceof ImageModel) {
                ImageModel imageModel = (ImageModel) contentMap.get(key);
                imageModels.add(imageModel);
            }
        }
        // Share title with &amp; turned back into &.
        shareTitle = articleSummary.getTitle().replace("&amp;", "&").replace("'", "\'");

        // Counts image views actually added; each image view's id is the count before it was
        // added, which is its gallery position.
        int imageCount = 0;
        // Counts body paragraphs; it is 2 while the third body entry is being laid out.
        int shortDescCount = 0;
        // Every entry gets a view, and text entries also have their words measured for page
        // breaks. Image entries do not move x or y, so the measured pages account only for text,
        // the header spacing and the share entry.
        for (int i = startIndex; i < contentMap.size(); i++) {

            Object key = contentMap.keySet().toArray()[i];

            if (contentMap.get(key) instanceof ImageModel) {
                final ImageModel imageModel = (ImageModel) contentMap.get(key);
                // Inflated without a parent so the view can be added to contentLayout below.
                final View view = inflater.inflate(R.layout.article_image, null, false);
                final ImageView imageView = (ImageView) view.findViewById(R.id.articlemobile_image);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The id doubles as the gallery position passed to PhotoGalleryActivity when the
                // image is tapped.
                imageView.setId(imageCount);
                // getContext() must be an Activity; loading is skipped once it is finishing.
                if(!((Activity) getContext()).isFinishing()) {
                    imageLoader.loadImageNoAnimation(imageModel.getSrc(), imageView);
                }
                // The tap opens the gallery only when articleSummary's flag is 1; otherwise
                // nothing happens.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads articleSummary when tapped, not when it is attached.
                        if (articleSummary.getFlag() == 1) {
                            int position = imageView.getId();
                            Intent intent = new Intent(context, PhotoGalleryActivity.class);
                            intent.putExtra("images", galleryValues);
                            intent.putExtra("tappedPosition", position);
                            PreferenceHelper.getInstance(context).putBoolean("photoGalleryActivity", true);
                            getContext().startActivity(intent);
                        }
                    }
                });
                // Every entry added after the first image is also centred, because this gravity
                // applies to the whole contentLayout.
                contentLayout.setGravity(Gravity.CENTER);
                // Images without a source get no view and do not advance imageCount, which keeps
                // ids in line with the gallery list.
                if(!imageModel.getSrc().equals("")) {
                    contentLayout.addView(view);
                    imageCount++;
                }

            } else if (key.toString().contains("share_article")) {
                // The share row's height is estimated from currentPaint, whichever paint the
                // previous entry left in place.
                currentPaint.measureText("Share Article ");
                // One line height is the font's ascent, taken as positive, plus its descent.
                float itmH = -currentPaint.getFontMetrics().ascent + currentPaint.descent();

                // Four growing heights are checked in turn: one line, plus top padding, plus 40dp
                // and a second line, plus top padding again. The first that crosses the usable
                // height ends the page.
                float yy = y + itmH;
                // Usable height is the screen height minus top and bottom padding, chrome and two
                // line gaps. Example: 1920 − 32 − 16 − 200 − 16 = 1656.
                if ((yy >= (getHeight1() -getPaddingTop1() -
                        getPaddingBottom1() -
                        getHeightOffset() - (lineGap*2))) && isColumnAllowed(columnMode)) {
                    addPageBreak();
                    breakPoints.add(new Point(i, 0));
                    return;
                }
                // On an overflow the break point (i, 0) makes the share entry open the next page.
                // Returning here also skips the share buttons and next-article views that follow
                // the loop.
                yy += getPaddingTop1();
                if ((yy >= (getHeight1() -getPaddingTop1() -
                        getPaddingBottom1() -
                        getHeightOffset() - (lineGap*2))) && isColumnAllowed(columnMode)) {
                    addPageBreak();
                    breakPoints.add(new Point(i, 0));
                    return;
                }
                // The extra 40dp covers the space between the share label and its row of buttons.
                yy += AppUtils.dpToPixels(40, context) + itmH;
                if ((yy >= (getHeight1() -getPaddingTop1() -
                        getPaddingBottom1() -
                        getHeightOffset() - (lineGap*2))) && isColumnAllowed(columnMode)) {
                    addPageBreak();
                    breakPoints.add(new Point(i, 0));
                    return;
                }
                // y is committed only once all four checks pass.
                y = yy + getPaddingTop1();
                if ((y >= (getHeight1() -getPaddingTop1() -
                        getPaddingBottom1() -
                        getHeightOffset() - (lineGap*2))) && isColumnAllowed(columnMode)) {
                    addPageBreak();
                    breakPoints.add(new Point(i, 0));
                    return;
                }
            } else if (!key.toString().contains("next_article")) {

                // Keys are matched by substring, so "sub_title" must be tested before "title",
                // because "sub_title" also contains "title".
                String keyStr = key.toString();
                // Subtitle: gray text at the short description size with 3px of added line
                // spacing.
                if (keyStr.contains("sub_title")) {

                        // These paints are what the word loop measures with; applyEmphasis may
                        // change them for styled words.
                        currentPaint = subTitlePaint;
                        View view = inflater.inflate(R.layout.mobile_article_layout, null, false);
                        TextView textView = (TextView)view.findViewById(R.id.mobilearticle_text);
                        textView.setTypeface(FontManager.getTypeface(getContext()));
                        textView.setTextColor(Color.GRAY);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortDescSize);
                        textView.setLineSpacing(3,1);
                        textView.setText(Html.fromHtml((contentMap.get(key)).toString()));
                        contentLayout.addView(view);
                } else if (keyStr.contains("title")) {

                    // Title: dark text at the title size, using the custom typeface.
                    currentPaint = titlePaint;
                    View view = inflater.inflate(R.layout.mobile_article_layout, null, false);
                    TextView textView = (TextView) view.findViewById(R.id.mobilearticle_text);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                    textView.setTypeface(FontManager.getTypeface(getContext()));
                    textView.setTextColor(Color.parseColor("#101010"));
                    textView.setText(Html.fromHtml((contentMap.get(key)).toString()));
                    contentLayout.addView(view);
                    // The title entry adds one subtitle line height before its own words are
                    // measured.
                    y += (-subTitlePaint.getFontMetrics().ascent + subTitlePaint.descent());

                } else if (keyStr.contains("author")) {

                    // Author: shown at the short description size, and only when its text is
                    // longer than one character.
                    currentPaint = authorPaint;
                    View view = inflater.inflate(R.layout.mobile_article_layout, null, false);
                    TextView textView = (TextView)view.findViewById(R.id.mobilearticle_text);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortDescSize);
                    textView.setTypeface(FontManager.getTypeface(getContext()));
                    textView.setTextColor(getContext().getResources().getColor(R.color.articleColor));
                    // A one-character or empty byline gets no view, but its words are still
                    // measured below.
                    if(contentMap.get(key).toString().length()>1){
                        textView.setText(Html.fromHtml(contentMap.get(key).toString()));
                        contentLayout.addView(view);
                    }

                } else {

                    // Every other key except next_article, which means paragraphs and ordered
                    // lists, is body text.
                    currentPaint = bodyPaint;

                    View view = inflater.inflate(R.layout.mobile_article_layout, null, false);
                    TextView textView = (TextView)view.findViewById(R.id.mobilearticle_text);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                    textView.setTypeface(FontManager.getTypeface(getContext()));
                    textView.setTextColor(Color.BLACK);
                    textView.setText(Html.fromHtml((contentMap.get(key)).toString()));
                    contentLayout.addView(view);


                    // related topics follow the third body paragraph
                    if (shortDescCount == 2) {
                        // Up to four keyword rows, one per entry in keywordList; keywords after
                        // the fourth are not shown.
                        View viewRelated = inflater.inflate(R.layout.related_topics, null, false);
                        TextView textContentOne = (TextView) viewRelated.findViewById(R.id.related_textone);
                        TextView textContentTwo = (TextView) viewRelated.findViewById(R.id.related_texttwo);
                        TextView textContentThree = (TextView) viewRelated.findViewById(R.id.related_textthree);
                        TextView textContentFour = (TextView) viewRelated.findViewById(R.id.related_textfour);
                        final Button topicsOneDot = (Button) viewRelated.findViewById(R.id.topicsone_button);
                        final Button topicsTwoDot = (Button) viewRelated.findViewById(R.id.topicstwo_button);
                        final Button topicsThreeDot = (Button) viewRelated.findViewById(R.id.topicsthree_button);
                        final Button topicsFourDot = (Button) viewRelated.findViewById(R.id.topicsfour_button);
                        LinearLayout linearOne = (LinearLayout)viewRelated.findViewById(R.id.first_linear_topics);
                        LinearLayout linearTwo = (LinearLayout)viewRelated.findViewById(R.id.second_linear_topics);
                        LinearLayout linearThree = (LinearLayout)viewRelated.findViewById(R.id.thirdlinear_topics);
                        LinearLayout linearFour = (LinearLayout)viewRelated.findViewById(R.id.fourthlinear_topics);

                        // keysize is taken once here; the click handlers below read keywordList by
                        // fixed index when tapped.
                        final int keysize = keywordList.size();



                        // Each pass fills the row matching j. The row 0 pass first hides rows 2 to
                        // 4, and later passes reveal them.
                        for (int j = 0; j < keysize; j++) {
                            String text = null;
                            // Keywords longer than 22 characters are cut to 20 plus "...": a
                            // 25-character keyword shows 23 characters, while a 22-character one
                            // is shown whole.
                            if((keywordList.get(j).getKeyWord().length()) > 22){
                                text = keywordList.get(j).getKeyWord().substring(0,20) + "...";
                            }
                            else {
                                text = keywordList.get(j).getKeyWord();
                            }

                            // A followed keyword gets the filled button reading "Unfollow"; any
                            // other keyword gets the outlined button reading "Follow".
                            if(j==0)
                            {
                                textContentOne.setText(text);
                                if (keywordList.get(j).isFollowed()) {
                                    topicsOneDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                    topicsOneDot.setTextColor(Color.parseColor("#FFFFFF"));
                                    topicsOneDot.setText("Unfollow");
                                } else {
                                    topicsOneDot.setBackgroundResource(R.drawable.rounded_button);
                                    topicsOneDot.setTextColor(Color.parseColor("#CE4234"));
                                    topicsOneDot.setText("Follow");
                                }

                                // A row is shown only when its text is longer than one character,
                                // so an empty keyword from a trailing comma stays hidden.
                                if(text.length()>1)
                                {
                                    linearOne.setVisibility(VISIBLE);
                                }
                                else {
                                    linearOne.setVisibility(GONE);
                                }

                                // Rows 2 to 4 start hidden and are shown only when later passes
                                // reach them.
                                linearTwo.setVisibility(GONE);
                                linearThree.setVisibility(GONE);
                                linearFour.setVisibility(GONE);
                            }
                            else if(j==1)
                            {
                                textContentTwo.setText(text);
                                linearTwo.setVisibility(VISIBLE);
                                linearThree.setVisibility(GONE);
                                linearFour.setVisibility(GONE);

                                if (keywordList.get(j).isFollowed()) {
                                    topicsTwoDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                    topicsTwoDot.setTextColor(Color.parseColor("#FFFFFF"));
                                    topicsTwoDot.setText("Unfollow");
                                } else {
                                    topicsTwoDot.setBackgroundResource(R.drawable.rounded_button);
                                    topicsTwoDot.setTextColor(Color.parseColor("#CE4234"));
                                    topicsTwoDot.setText("Follow");
                                }
                                if(text.length()>1)
                                {
                                    linearTwo.setVisibility(VISIBLE);
                                }
                                else
                                {
                                    linearTwo.setVisibility(GONE);
                                }
                            }
                            else if(j==2)
                            {
                                textContentThree.setText(text);
                                linearFour.setVisibility(GONE);
                                if (keywordList.get(j).isFollowed()) {
                                    topicsThreeDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                    topicsThreeDot.setTextColor(Color.parseColor("#FFFFFF"));
                                    topicsThreeDot.setText("Unfollow");
                                } else {
                                    topicsThreeDot.setBackgroundResource(R.drawable.rounded_button);
                                    topicsThreeDot.setTextColor(Color.parseColor("#CE4234"));
                                    topicsThreeDot.setText("Follow");
                                }
                              if(text.length()>1)
                              {
                                  linearThree.setVisibility(VISIBLE);
                              }
                              else
                              {
                                  linearThree.setVisibility(GONE);
                              }
                            }
                            else if(j==3)
                            {
                                textContentFour.setText(text);
                                if (keywordList.get(j).isFollowed()) {
                                    topicsFourDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                    topicsFourDot.setTextColor(Color.parseColor("#FFFFFF"));
                                    topicsFourDot.setText("Unfollow");
                                } else {
                                    topicsFourDot.setBackgroundResource(R.drawable.rounded_button);
                                    topicsFourDot.setTextColor(Color.parseColor("#CE4234"));
                                    topicsFourDot.setText("Follow");
                                }
                                if(text.length()>1)
                                {
                                    linearFour.setVisibility(VISIBLE);
                                }
                                else
                                {
                                    linearFour.setVisibility(GONE);
                                }
                            }
                        }


                        // Each of the four handlers toggles the keyword at its fixed index,
                        // updates its button, saves the change with followKeyword, and shows the
                        // follow message. When offline it only shows a snackbar and changes
                        // nothing.
                        topicsOneDot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is checked first, so the local store and the remote
                                // service are changed together.
                                if (AppUtils.isNetworkConnected(getContext())) {


                                    // The keyword at index 0 must exist; its row is only shown
                                    // when it does.
                                    ArticleKeyword newsKeyword = keywordList.get(0);
                                    if (newsKeyword.isFollowed()) {
                                        newsKeyword.setFollowed(false);
                                        topicsOneDot.setBackgroundResource(R.drawable.rounded_button);
                                        topicsOneDot.setTextColor(Color.parseColor("#CE4234"));
                                        topicsOneDot.setText("Follow");
                                    } else {
                                        newsKeyword.setFollowed(true);
                                        topicsOneDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        topicsOneDot.setTextColor(Color.parseColor("#FFFFFF"));
                                        topicsOneDot.setText("Unfollow");
                                    }
                                    // The same object is removed and put back at the same index,
                                    // so the list keeps its size and order.
                                    keywordList.remove(0);
                                    keywordList.add(0, newsKeyword);

                                    // followKeyword reads the state just flipped above, so the
                                    // flip must come first.
                                    if (newsKeyword != null) {
                                        followKeyword(newsKeyword);
                                        showFollowMessage(newsKeyword.isFollowed, newsKeyword.getKeyWord());
                                        invalidate();

                                    }
                                }
                                else
                                showSnackbar(getResources().getString(R.string.please_check_your_internet));

                            }
                        });

                        topicsTwoDot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkConnected(getContext())) {

                                    ArticleKeyword newsKeyword = keywordList.get(1);
                                    if (newsKeyword.isFollowed()) {
                                        newsKeyword.setFollowed(false);
                                        topicsTwoDot.setBackgroundResource(R.drawable.rounded_button);
                                        topicsTwoDot.setTextColor(Color.parseColor("#CE4234"));
                                        topicsTwoDot.setText("Follow");
                                    } else {
                                        newsKeyword.setFollowed(true);
                                        topicsTwoDot.setTextColor(Color.parseColor("#ffffff"));
                                        topicsTwoDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        topicsTwoDot.setText("Unfollow");
                                    }
                                    keywordList.remove(1);
                                    keywordList.add(1, newsKeyword);

                                    if (newsKeyword != null) {
                                        followKeyword(newsKeyword);
                                        showFollowMessage(newsKeyword.isFollowed, newsKeyword.getKeyWord());

                                        invalidate();

                                    }
                                }
                                else
                                    showSnackbar(getResources().getString(R.string.please_check_your_internet));

                            }
                        });
                        topicsThreeDot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkConnected(getContext())) {


                                    ArticleKeyword newsKeyword = keywordList.get(2);
                                    if (newsKeyword.isFollowed()) {
                                        newsKeyword.setFollowed(false);
                                        topicsThreeDot.setBackgroundResource(R.drawable.rounded_button);
                                        topicsThreeDot.setTextColor(Color.parseColor("#CE4234"));
                                        topicsThreeDot.setText("Follow");
                                    } else {
                                        newsKeyword.setFollowed(true);
                                        topicsThreeDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        topicsThreeDot.setTextColor(Color.parseColor("#FFFFFF"));
                                        topicsThreeDot.setText("Unfollow");
                                    }
                                    keywordList.remove(2);
                                    keywordList.add(2, newsKeyword);

                                    if (newsKeyword != null) {
                                        followKeyword(newsKeyword);
                                        showFollowMessage(newsKeyword.isFollowed, newsKeyword.getKeyWord());

                                        invalidate();

                                    }
                                }
                                else
                                    showSnackbar(getResources().getString(R.string.please_check_your_internet));

                            }
                        });
                        topicsFourDot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkConnected(getContext())) {


                                    ArticleKeyword newsKeyword = keywordList.get(3);
                                    if (newsKeyword.isFollowed()) {
                                        newsKeyword.setFollowed(false);
                                        topicsFourDot.setBackgroundResource(R.drawable.rounded_button);
                                        topicsFourDot.setTextColor(Color.parseColor("#CE4234"));
                                        topicsFourDot.setText("Follow");
                                    } else {
                                        newsKeyword.setFollowed(true);
                                        topicsFourDot.setBackgroundResource(R.drawable.orange_rounded_corner);
                                        topicsFourDot.setTextColor(Color.parseColor("#FFFFFF"));
                                        topicsFourDot.setText("Unfollow");
                                    }
                                    keywordList.remove(3);
                                    keywordList.add(3, newsKeyword);

                                    if (newsKeyword != null) {
                                        followKeyword(newsKeyword);
                                        showFollowMessage(newsKeyword.isFollowed, newsKeyword.getKeyWord());

                                        invalidate();

                                    }
                                }
                                else
                                    showSnackbar(getResources().getString(R.string.please_check_your_internet));

                            }
                        });



                            // With exactly one keyword the block is added only when that keyword's
                            // displayed text is longer than one character. With none, or with two
                            // or more, it is always added.
                            if(keywordList.size() == 1)
                        {
                            String value = null;
                            if((keywordList.get(0).getKeyWord().length()) > 22){
                                value = keywordList.get(0).getKeyWord().substring(0,20) + "...";

                            }
                            else {
                                value = keywordList.get(0).getKeyWord();
                            }
                            if(value.length()>1)
                            {
                                contentLayout.addView(viewRelated);
                            }

                        }
                        else
                        {
                            contentLayout.addView(viewRelated);
                        }
                    }


                    // Counts only body entries, so the related topics block follows the third body
                    // entry whatever header entries come before it.
                    shortDescCount++;

                }
                // Words are split on single spaces; a Spanned title is turned into plain text
                // first, and double spaces give empty words that still take the width of one
                // space.
                String[] wordList = (contentMap.get(key)).toString().split(" ");

                // The first entry may resume at wordIndex; every later entry starts at word 0.
                for (int j = wordIndex; j < wordList.length; j++) {

                    String word;
                    // applyEmphasis can replace the entry's paint for styled words, and its flags
                    // carry on into later words and entries.
                    word = applyEmphasis(wordList[j]);

                    // Width includes one trailing space, so x moves to where the next word starts.
                    float itemWidth = currentPaint.measureText(word + " ");
                    // On the tablet layout body text flows in two columns, while title, author and
                    // subtitle run across one full-width line.
                    if (isTabletLayout) {
                        // Only body paints take the two-column path.
                        if (currentPaint != titlePaint && currentPaint != authorPaint && currentPaint != subTitlePaint) {

                            // Mode 1 fills the left half; mode 2 fills the right half. A full left
                            // column moves on to the right, and a full right column ends the page.
                            switch (columnMode) {
                                case 1:
                                    // A word that would pass the middle of the screen minus
                                    // sideMargin starts a new line back at the left padding.
                                    if ((x + itemWidth) > (getWidth1() / 2)-sideMargin) {
                                        x = getPaddingLeft1();

                                        if (currentPaint != subTitlePaint)
                                            y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineGap;
                                        else y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();

                                    }
                                    // When the left column is full, the same page carries on in
                                    // the right column.
                                    if ((y) >= (getHeight1() -
                                            getPaddingTop1() -
                                            getPaddingBottom1() -
                                            getHeightOffset() - (lineGap*2))) {

                                        // The right column starts at half the screen width, below
                                        // any image block at the top of the page (maxY).
                                        columnMode = 2;
                                        x = getWidth1() / 2;
                                        y = getPaddingTop1() + maxY;
                                    }
                                    break;
                                // Right column: lines wrap back to half the screen width.
                                case 2:
                                    // A word that would pass the screen width minus sideMargin
                                    // starts a new line at the middle of the screen.
                                    if ((x + itemWidth) > getWidth1()-sideMargin) {
                                        x = getWidth1() / 2;

                                        if (currentPaint != subTitlePaint)
                                            y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineGap;
                                        else y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();

                                    }
                                    // A full right column ends the page and the next page starts
                                    // in the left column.
                                    if ((y) >= (getHeight1() -
                                            getPaddingTop1() -
                                            getPaddingBottom1() -
                                            getHeightOffset() - (lineGap*2))) {

                                        columnMode = 1;
                                        x = getPaddingLeft1();
                                        y = getPaddingTop1();


                                        // A pending image is placed at the top of the new page
                                        // before more text.
                                        if (pendingImages.size() > 0) {
                                            // The text resumes below the image and its caption,
                                            // plus one line and top padding.
                                            Point position = placeImageBlock((int)x, (int)y);
                                            x = position.x;
                                            // This y is overwritten below when the image took the
                                            // whole page.
                                            y = position.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getPaddingTop1());
                                            // A whole-page image: the page break point is
                                            // recorded, a boundary marker is added, and text
                                            // starts at the top of the following page.
                                            if (x == -1) {
                                                x = getPaddingLeft1();
                                                y = getPaddingTop1();
                                                breakPoints.add(new Point(i, j));
                                                addPageBreak();
                                                maxY = 0;
                                            } else {
                                                // Text shares the page with the image; maxY holds
                                                // the image block's bottom so the right column also
                                                // starts below it.
                                                breakPoints.add(new Point(i, j));
                                                maxY = position.y;
                                            }
                                        } else {
                                            // Without images: a boundary marker and a break point
                                            // at (entry, word), so this word opens the next page.
                                            addPageBreak();
                                            breakPoints.add(new Point(i, j));
                                            // Space for the keyword block is reserved once, on the
                                            // page whose start raises breakPoints to three or four
                                            // entries.
                                            if ((breakPoints.size() == 3 && !keywordsPlaced) || (breakPoints.size() == 4 && !keywordsPlaced)) {

                                                // Only the first four non-blank comma-separated
                                                // keywords are counted.
                                                String[] keywords = fullArticle.getKeywords().split(",");
                                                float count = 0;
                                                // Example: "a,b,,c,d,e" splits into six parts; the
                                                // first four give a count of 3.
                                                if (keywords.length > 4) {

                                                    for (int l = 0; l < 4; l++) {
                                                        if (!(keywords[l].trim().equalsIgnoreCase("")))
                                                            count += 1;
                                                    }
                                                } else {


                                                    for (int l = 0; l < keywords.length; l++) {
                                                        if (!(keywords[l].trim().equalsIgnoreCase("")))
                                                            count += 1;
                                                    }
                                                }
                                                // A count of 3 is raised to 3.3 before it scales the
                                                // block height.
                                                if (count == 3)
                                                    count = (float) 3.3;
                                                // Block height is one keyword line plus 50dp, times
                                                // the count; style "1" uses 37dp instead. Example: a
                                                // 30px line, 50dp at 100px and a count of 2 give
                                                // 260.
                                                float cintentHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(50, getContext())) * count;
                                                RectF orderDoneBounds = new RectF();
                                                // Style "1" uses the smaller per-row gap.
                                                if (layoutStyle.equalsIgnoreCase("1")) {
                                                    cintentHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(37, getContext())) * count;
                                                }
                                                float rectHeight;
                                                // The space reserved depends on the style: "1" uses
                                                // the block height plus twice the top padding; "2"
                                                // uses twice the top padding plus the bounds height
                                                // (block height plus top padding) plus the block
                                                // height again; "3" matches "1" in the left column
                                                // but only the top padding in the right column; any
                                                // other style reserves nothing.
                                                if (layoutStyle.equalsIgnoreCase("1"))
                                                 {
                                                    orderDoneBounds.set(getPaddingLeft(), y,
                                                            (getPaddingLeft() + getWidth() - (getPaddingLeft() * 2)), (cintentHeight + y));

                                                    // Only the bounds' height matters here, and it
                                                    // depends only on the y values.
                                                    rectHeight = orderDoneBounds.height() + (getPaddingTop1() * 2);
                                                } else if (layoutStyle.equalsIgnoreCase("2")) {
                                                    orderDoneBounds.set(getPaddingLeft1(), y,
                                                            (getPaddingLeft1() + getWidth() - (getPaddingLeft1() * 2)), (y + cintentHeight + getPaddingTop1()));

                                                    // Example with style "2": block 260 and top padding
                                                    // 16 give bounds 276, then 32 + 276 + 260 = 568.
                                                    rectHeight = (getPaddingTop1() * 2) + (orderDoneBounds.height() + cintentHeight);
                                                } else if (layoutStyle.equalsIgnoreCase("3")) {
                                                    orderDoneBounds.set(getPaddingLeft(), y,
                                                            (getWidth() / 2 - sideMargin), (cintentHeight + y + getPaddingTop()));

                                                    rectHeight = orderDoneBounds.height() + (getPaddingTop1() * 2);
                                                    // In the right column style "3" reserves only the
                                                    // top padding.
                                                    if(columnMode==2)
                                                    {
                                                        rectHeight = (getPaddingTop1() );
                                                    }
                                                } else {
                                                    rectHeight = 0;
                                                }
                                                // Pushing y down leaves room for the keyword block
                                                // on this page.
                                                y += rectHeight;


                                                keywordsPlaced = true;
                                                // Records the page on which the keyword block sits.
                                                keywordBreakIndex = breakPoints.size() - 1;
                                            }

                                            maxY = 0;

                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Full-width lines for the header entries on the tablet layout.
                            if ((x + itemWidth) > getWidth1() - getPaddingLeft1()) {
                                x = getPaddingLeft1();

                                if (currentPaint != subTitlePaint)
                                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineGap;
                                else y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();

                            }
                            // maxY records the bottom of the current header line. Because of
                            // operator precedence only the descent is halved: with ascent -30 and
                            // descent 8, maxY = y + 30 + 4.
                            maxY = y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() / 2.0F);
                            // A full page during the header follows the same image-first rules as
                            // the body, without switching columns.
                            if ((y) >= (getHeight1() -
                                    getPaddingTop1() -
                                    getPaddingBottom1() -
                                    getHeightOffset() - (lineGap*2))) {

                                x = getPaddingLeft1();
                                y = getPaddingTop1();

                                // A pending image opens the new page; a whole-page image pushes
                                // the text on to the page after it.
                                if (pendingImages.size() > 0) {
                                    Point position = placeImageBlock((int)x, (int)y);
                                    x = position.x;
                                    y = position.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getPaddingTop1());
                                    if (x == -1) {
                                        x = getPaddingLeft1();
                                        y = getPaddingTop1();
                                        breakPoints.add(new Point(i, j));
                                        addPageBreak();
                                    } else breakPoints.add(new Point(i, j));
                                } else {
                                    addPageBreak();
                                    breakPoints.add(new Point(i, j));
                                }
                                // Setting itemWidth to 0 keeps x at the reset value, so the next
                                // word starts the new page's first line.
                                itemWidth = 0;
                                maxY = 0;
                            }
                        }
                    } else {
                        // Phone layout: space for the keyword block is reserved once, on the page
                        // whose start raises breakPoints to three or four entries.
                        if(breakPoints.size() == 3 && (!keywordsPlaced) || (breakPoints.size() == 4
                                && (!keywordsPlaced))) {

                            // Here the keyword string is trimmed before splitting; blank parts do
                            // not count.
                            String[] keywords = fullArticle.getKeywords().trim().split(",");
                            float count = 0;
                            if (keywords.length > 4) {

                                for (int l = 0; l < 4; l++) {
                                    if (!(keywords[l].trim().equalsIgnoreCase("")))
                                        count = count + 1;
                                }
                            } else {
                                for (int l = 0; l < keywords.length; l++) {
                                    if (!(keywords[l].trim().equalsIgnoreCase("")))
                                        count = count + 1;
                                }
                            }

                            // The same 3.3 scaling and per-style height formulas as on the tablet
                            // path.
                            if (count == 3)
                                count = (float) 3.3;
                            // Example: a 30px line, 50dp at 100px and a count of 4 give a 520px
                            // block.
                            float cintentHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(50, getContext())) * count;
                            RectF orderDoneBounds = new RectF();
                            if (layoutStyle.equalsIgnoreCase("1"))
                             {
                                cintentHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(37, getContext())) * count;
                            }
                            float rectHeight;
                            // Style "1" reserves the block height plus twice the top padding.
                            if (layoutStyle.equalsIgnoreCase("1"))
                            {
                                orderDoneBounds.set(getPaddingLeft(), y,
                                        (getPaddingLeft() + getWidth() - (getPaddingLeft() * 2)), (cintentHeight + y));

                                rectHeight = orderDoneBounds.height() + (getPaddingTop1() * 2);
                            } else if (layoutStyle.equalsIgnoreCase("2")) {
                                orderDoneBounds.set(getPaddingLeft1(), y,
                                        (getPaddingLeft1() + getWidth() - (getPaddingLeft1() * 2)), (y + cintentHeight + getPaddingTop1()));

                                // Style "2" counts the block height twice: once inside the bounds
                                // and once on its own.
                                rectHeight = (getPaddingTop1() * 2) + (orderDoneBounds.height() + cintentHeight);
                            } else if (layoutStyle.equalsIgnoreCase("3")) {
                                orderDoneBounds.set(getPaddingLeft(), y,
                                        (getWidth() / 2 - sideMargin), (cintentHeight + y + getPaddingTop()));

                                rectHeight = (getPaddingTop1() * 2) + orderDoneBounds.height();
                                if(columnMode==2)
                                {
                                    rectHeight = (getPaddingTop1() );
                                }
                            } else {
                                rectHeight = 0;
                            }
                            // The reserved space is added before the current word is placed.
                            y += rectHeight;

                            keywordsPlaced = true;
                            keywordBreakIndex = breakPoints.size() - 1;
                        }
                            // Wrap when the word would pass the screen width minus the left
                            // padding.
                            if ((x + itemWidth) > getWidth1()-
                                    getPaddingLeft1()) {                                            // wrap to the next line
                                x = getPaddingLeft1();

                                if (currentPaint != subTitlePaint)
                                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineGap;
                                else y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();

                            }
                        // Page overflow on the phone layout uses the same usable height as the
                        // other paths.
                        if ((y ) >= (getHeight1() -
                                getPaddingTop1() -
                                getPaddingBottom1() -
                                getHeightOffset() - (lineGap*2))) {

                            x = getPaddingLeft1();
                            y = getPaddingTop1();



                            // A pending image is placed at the top of the new page before more
                            // text.
                            if (pendingImages.size() > 0) {
                                Point position = placeImageBlock((int)x, (int)y);
                                x = position.x;
                                // Text resumes below the image block plus top padding; unlike the
                                // tablet path, no extra line height is added.
                                y = position.y + getPaddingTop1();
                                maxY = 0;
                                // A whole-page image: the page break point is recorded, a boundary
                                // marker is added, and text starts at the top of the following
                                // page.
                                if (x == -1) {
                                    x = getPaddingLeft1();
                                    y = getPaddingTop1();
                                    breakPoints.add(new Point(i, j));
                                    addPageBreak();
                                } else breakPoints.add(new Point(i, j));
                            } else {
                                addPageBreak();
                                breakPoints.add(new Point(i, j));
                                maxY = 0;
                            }

                        }
                    }
                    // Advances past the word and its trailing space.
                    x += itemWidth;
                }
                // Gap after each entry: a title adds one line minus lineGap, a subtitle one line
                // plus lineGap plus 2, and other text two full lines. Example: ascent -20 and
                // descent 6 give a 52px gap after a paragraph.
                if (currentPaint == titlePaint) y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent() - lineGap);
                else if (currentPaint == subTitlePaint) y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineGap + 2);
                else {
                    // Two line heights leave a blank line between paragraphs.
                    y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                    y += (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                }
            }
            // Each entry starts at its column's left edge: the left padding in column 1, the
            // middle of the screen in column 2.
            x = columnMode == 1 ? getPaddingLeft1() : getWidth1() / 2;
            // Only the first entry resumes mid-way; every later entry starts at its first word.
            wordIndex = 0;
        }
        // share buttons
        final View viewRelatedTopics = inflater.inflate(R.layout.articleshare_layout, null, false);
        // The share row is always added after the content; each button's id tells onClick which
        // channel to use.
        LinearLayout shareParent = (LinearLayout)viewRelatedTopics.findViewById(R.id.sharelinear);
        facebookButton= (ImageView)	viewRelatedTopics.findViewById(R.id.article_facebook);
        twitterButton = (ImageView) viewRelatedTopics.findViewById(R.id.article_twitter);
        mailButton = (ImageView)viewRelatedTopics.findViewById(R.id.article_mail);
        whatsappButton = (ImageView) viewRelatedTopics.findViewById(R.id.article_watsapp);
        moreButton = (ImageView) viewRelatedTopics.findViewById(R.id.article_more);
        // The view itself handles the taps and passes the button id to shareArticle.
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        facebookButton.setBackgroundColor(Color.parseColor("#3a5795"));
        twitterButton.setBackgroundColor(Color.parseColor("#26a9e1"));
        mailButton.setBackgroundColor(Color.parseColor("#e56948"));
        whatsappButton.setBackgroundColor(Color.parseColor("#3eae31"));
        moreButton.setBackgroundColor(Color.parseColor("#bdbdbd"));

        contentLayout.addView(viewRelatedTopics);
       // buildContent always stores a share_article entry, so the map has at least one key here.
       int index=contentMap.size();
        // The last key is next_article only when buildContent added one, which happens when this
        // article is not the last item.
        if(contentMap.keySet().toArray()[index-1].toString().contains("next_article")) {
            // A "Next Article" label at the short description size.
            final View viewnext = inflater.inflate(R.layout.mobile_article_layout, null, false);
            TextView nextArticle = (TextView) viewnext.findViewById(R.id.mobilearticle_text);
            nextArticle.setTypeface(FontManager.getTypeface(getContext()));
            nextArticle.setTextColor(getResources().getColor(R.color.articleColor));
            nextArticle.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortDescSize);
            nextArticle.setText("Next Article" );
            contentLayout.addView(viewnext);

            final View viewnext2 = inflater.inflate(R.layout.next_article, null, false);
            TextView nextArticleTitle = (TextView) viewnext2.findViewById(R.id.nextarticle_title);
            nextArticleTitle.setTypeface(FontManager.getTypeface(getContext()));
            nextArticleTitle.setTextColor(Color.WHITE);
            nextArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortDescSize);
            // Only the part of nextArticleText before the first "!@#" is shown as the title.
            nextArticleTitle.setText(Html.fromHtml(nextArticleText.toString().split("!@#")[0]+" "));
            nextArticleTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the next title calls the navigator's onClose; navigator must be set.
                    navigator.onClose();
                }
            });
            contentLayout.addView(viewnext2);


        }

    }





    /**
     * Fits an image into the screen and returns its rect, centred horizontally, with its top at
     * the bottom padding. A landscape image wider than the screen fills the full width from (0,
     * 0). Example: 2000x1000 on a 1080 screen gives (0, 0, 1080, 540).
     */
    private Rect computeImageRect(Object item) {
        ImageModel imageModel = (ImageModel) item;
        getPaddingLeft1();
        getPaddingTop1();
        // Sizes come from the owidth and oheight attributes; both are 0 when they were missing or
        // unreadable.
        float width = imageModel.getOwidth();
        float height = imageModel.getOheight();

        int x1=0;
        int y1;
        int x2;
        int y2;

        // Landscape images are sized by width; images that are square or taller are sized by
        // height.
        if (width > height) {                                                           // image's width is larger than its height
            // Full screen width; the height keeps the aspect ratio.
            if (width > screenWidth) {                                                  // image's width is greater than screen size
                x1 = 0;
                y1 = 0;
                x2 = screenWidth;
                y2 = (int) ((height * screenWidth) / width);
            } else if ((width < screenWidth) && (width>(screenWidth/2))) {              // scaled to the screen width minus padding
                // Wider than half the screen but narrower than it: width is the screen minus twice
                // the left padding. Example: screen 1080, padding 32 and an 800x400 image give
                // width 1016, height 508, x from 32 to 1048.
                float widthScale = screenWidth-(getPaddingLeft1()*2);
                float heightScale = (height * widthScale) / width;
                x1= (int) (screenWidth - widthScale) / 2;
                y1= getPaddingBottom1();
                x2= (int) (screenWidth + widthScale) / 2;
                y2 = (int) (heightScale) + getPaddingBottom1();
            } else {
                // Otherwise two thirds of the screen width, computed in integers first: 1080 gives
                // 720. A width exactly equal to the screen, or exactly half of it, also lands
                // here.
                float widthScale = (screenWidth * 2)/3;
                float heightScale = (height * widthScale) / width;
                x1= (int) (screenWidth - widthScale) / 2;
                y1= getPaddingBottom1();
                x2= (int) (screenWidth + widthScale) / 2;
                y2 = (int) (heightScale) + getPaddingBottom1();
            }
        } else {                                                                        // image's height is not smaller than its width
            if (height > screenHeight) {                                                // image's height is larger than screen size
                // Taller than the screen: height becomes the screen minus chrome and twice the top
                // padding, and the width keeps the ratio.
                float heightScale = (screenHeight - getHeightOffset() - (getPaddingTop1()*2));
                float widthScale = (width * heightScale) / height;
                x1= (int) ((screenWidth-widthScale) / 2);
                y1= getPaddingBottom1();
                x2= (int) ((screenWidth+widthScale) / 2);
                y2= (int) (heightScale) + getPaddingBottom1();
                // Marks this image as a page of its own in breakPoints.
                breakPoints.add(new Point(-1, -1));
            } else if ((width < screenWidth) && (width>(screenWidth/2))) {
                float heightScale = (screenHeight - getHeightOffset() - (getPaddingTop1()*2));
                float widthScale = (width * heightScale) / height;
                x1 = (int) ((screenWidth-widthScale) / 2);
                y1 = getPaddingBottom1();
                x2 = (int) ((screenWidth+widthScale) / 2);
                y2 = (int) (heightScale) + getPaddingBottom1();
            }else {
                // Smaller upright images get half the screen height minus chrome. With width and
                // height both 0, widthScale becomes NaN, the int casts turn it into 0, and the
                // rect has x1 = x2 = 0.
                float heightScale = (screenHeight/2) - getHeightOffset();
                float widthScale = (width * heightScale) / height;
                x1 = (int) (screenWidth-widthScale) / 2;
                y1 = getPaddingBottom1();
                x2 = (int) (screenWidth+widthScale) / 2;
                y2 = (int) (heightScale) + getPaddingBottom1();
            }
        }
        // x values come from the horizontal centring; y values start at the bottom padding, not at
        // any text position.
        return new Rect(x1, y1, x2, y2);
    }
    /**
     * This removes tag fragments, quotes and some entities so that size attributes can be parsed
     * as floats. "&amp;" becomes a space, not "&".
     */
    private String stripMarkup(String text) {
        // The first regex removes tags of at most one character such as "<b>", the second removes
        // from "<" to a line break, and replaceFirst removes everything up to the first ">".
        // Example: "640\"" loses its quote and parses as 640.
        return text
                .replaceAll("<(.?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ")
                .replaceAll("&nbsp;", " ").replaceAll("&amp;"," ").replaceAll("\"","").replaceAll("&#8203;","");
    }

    /**
     * Quotes are dropped and "&amp;" becomes a space. Curly and numeric apostrophes become a plain
     * apostrophe.
     */
    private String unescapeEntities(String text) {
        // Used for the subtitle before Html.fromHtml, so the listed entities never reach that
        // parser.
        return text.replaceAll("&nbsp;", " ").replaceAll("&quot;", "")
                .replaceAll("&amp;", " ").replaceAll("&rsquo;", "\'").replaceAll("&#39;", "\'")
                .replaceAll("&#8203;","");
    }

    /**
     * Appends a page-boundary marker to images: empty lists and counter -1, without advancing
     * imageCounter.
     */
    private void addPageBreak() {
        ArrayList<String> srcs = new ArrayList<>();
        ArrayList<Rect> rects = new ArrayList<>();
        // The -1 counter is what separates a page marker from a real image record.
        Images i = new Images(srcs, rects, -1, "");
        images.add(i);
    }






    /**
     * Builds the share link, title and text from articleSummary, then on a background thread
     * downloads the thumbnail and saves it as a JPEG. Back on the main thread it hands everything
     * to ShareHelper for the channel chosen by the button id. Nothing happens when articleSummary
     * is null; offline it only shows a snackbar.
     */
    public void shareArticle(final int shareVia) {

        // A null summary means there is nothing to share, so nothing happens.
        if(articleSummary != null) {
            // Same link format as the one buildContent gives the gallery, including the optional
            // user id.
            String url = "http://www.article-share.example/articles/" + articleSummary.getMagid() + "/" + articleSummary.getIssueid() + "/" + articleSummary.getArtid()+"?mg_pf=android_app";
            url = url.replace(" ","%20").replace("'","\\'");
            url = url.trim();
            // The user id is added only when present, non-empty and not "0".
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                    !userDetails.getUserID().equalsIgnoreCase("0")) {
                url = url + "&utm_ID=" + userDetails.getUserID();
            }
            shareUrl = url;

            // shareTitle and shareText are fields, read later by onPostExecute on the main thread.
            shareTitle = articleSummary.getTitle().replace("&amp;","&").replace("'", "\'");

            if(shareVia == R.id.article_mail) {
                shareText = Html.fromHtml(articleSummary.getShort_desc()).toString();
            }
            else shareText = Html.fromHtml(articleSummary.getShort_desc()).toString();

            // Without a connection no download starts and the user is asked to check the internet.
            if (AppUtils.isNetworkConnected(getContext())) {

                // The result is the File the thumbnail was written to.
                AsyncTask<Void, Void, File> shareTask = new AsyncTask<Void, Void, File>() {
                     // Created together with the task object, on the calling thread, so it can be
                     // shown in onPreExecute.
                     ProgressDialog dialog = new ProgressDialog(ArticleFragmentNew.this.getContext(), R.style.Theme_PurchaseMessage);

                    @Override
                    protected File doInBackground(Void... voids) {
                        // ImageLoader.fetchBitmap may throw ExecutionException or
                        // InterruptedException; both are caught and the download below still runs.
                        ImageLoader loader = new ImageLoader(context);
                        try {
                            articleSummary.getThumb();
                            loader.fetchBitmap(articleSummary.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // If the download throws, bitmap stays null; compress then throws inside
                        // the try below, and that catch absorbs it.
                        Bitmap bitmap = null;
                        try {
                            // The thumbnail URL is opened directly and its stream decoded into a
                            // Bitmap.
                            InputStream content = (InputStream) new URL(articleSummary.getThumb()).getContent();
                            bitmap = BitmapFactory.decodeStream(content);
                            content.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The image goes into a dot-prefixed folder on external storage, a folder
                        // name that file browsers often hide.
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/.ArticleShare");
                        myDir.mkdirs();
                        String fname = "shareNews.jpg";
                        File file = new File(myDir, fname);
                        // A fixed file name, so each share overwrites the previous thumbnail.
                        if (file.exists()) file.delete();
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // JPEG at quality 80.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The File is returned whether or not an image was written to it.
                        return file;
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        // Runs on the main thread, where the dialog can be dismissed and share
                        // screens started.
                        super.onPostExecute(file);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Each string is prefixed with "" so a null value becomes the text "null".
                        ShareHelper share = new ShareHelper(context, "" + shareText, "" + shareTitle, "" + shareUrl, shareRoot, file,"Article Sharing");
                        // -1 means there is nothing to share; any other id that matches no button
                        // does nothing.
                        if (shareVia == -1) {
                                share.showSnackbar(shareRoot, "No Items found to share!.");
                        } else if (shareVia == R.id.article_twitter) {
                                share.shareViaTwitter();
                        } else if (shareVia == R.id.article_facebook) {
                                share.shareViaFacebook();
                        } else if (shareVia == R.id.article_mail) {
                                share.shareByEmail("article");
                        } else if (shareVia == R.id.article_more) {
                                share.shareGeneric();
                        } else if (shareVia == R.id.article_watsapp) {
                                share.shareViaWhatsapp();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The message is set before the dialog is shown.
                        dialog.setMessage(getResources().getString(R.string.com_facebook_loading));
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                };
                // Runs on the shared pool so it does not wait behind serial AsyncTasks.
                shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline: a snackbar only.
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        }

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Page number = pageCount − (scrollRange − y) / scrollUnit + 1, with integer division.
        // Example: pageCount 5, scrollRange 5000 and scrollUnit 1000 give page 1 at y = 0 and page
        // 3 at y = 1500.
        pageIndicator.setText(pageLabel+" "+ (pageCount - (scrollRange - y) / scrollUnit+1) +"/" + pageCount);

        // The same value as the indicator text, kept for the read count.
        int currentPage = pageCount - (scrollRange - y) / scrollUnit + 1;
        // The "pageNumber" key is one value shared by all articles; it holds the page seen on the
        // previous scroll event.
        int lastStoredPage = PreferenceHelper.getInstance(getContext()).getInt("pageNumber");
        PreferenceHelper.getInstance(getContext()).putInt("pageNumber",currentPage);

        // Each change of page adds one to readCount, which is stored under the article id;
        // scrolling within a page does not count.
        if(lastStoredPage != currentPage) {
            readCount += 1;
            PreferenceHelper.getInstance(context).putInt(articleSummary.getArtid(), readCount);
        }
    }

    /**
     * Called by the five share buttons; the tapped view's id chooses the channel.
     */
    @Override
    public void onClick(View v) {
        // shareArticle sets shareText again from the same short description.
        shareText =  Html.fromHtml(articleSummary.getShort_desc()).toString();
        shareArticle(v.getId());
    }

    /**
     * Text for the free-article counter: a fixed message when none are left, otherwise the count
     * between two string resources.
     */
    public String getArticleText() {
        int currentTotalArt = getCountAvail();
        // Only exactly zero takes this branch; a negative count falls through and is printed as
        // is.
        if(currentTotalArt == 0)
            return "You have read your full articles!";
        return context.getResources().getString(R.string.you_have) + " " + freeArticlesLeft + " " +
                context.getResources().getString(R.string.free_articles_tap_to_read);
    }

    /**
     * Free articles left are the stored "total_articles" minus "num_articles"; the result is also
     * kept in freeArticlesLeft for getArticleText. Example: a total of 10 and 3 used give 7.
     */
    public int getCountAvail(){
        int usedArt = PreferenceHelper.getInstance(context).getInt("num_articles");
        int totalArt = PreferenceHelper.getInstance(context).getInt("total_articles");

        // Nothing clamps the result, so more used than total gives a negative number.
        freeArticlesLeft = totalArt - usedArt;

        return freeArticlesLeft;
    }

    /**
     * Splits the raw keyword string on commas without trimming, so "a, b" gives "a" and " b", and
     * an empty string gives one empty keyword. keywordsRaw must not be null.
     */
    public String[] getKeywordList() {
        return keywordsRaw.split(",");
    }

    /**
     * Appends one ArticleKeyword per raw keyword, with its followed state read from the local
     * store. It adds to keywordList rather than replacing it, which is why setKeywords creates a
     * fresh list first.
     */
    public ArrayList<ArticleKeyword> getKeywords() {
        final String[] temp = getKeywordList();
        for (String s : temp) {
            ArticleKeyword keyword = new ArticleKeyword();
            // A new MagazineDao is created for each keyword and stored in keywordStore, so the
            // last one created stays in the field.
            keywordStore = new MagazineDao(getContext());
            // The database is opened for writing when it is not already open, before it is
            // queried.
            if (!keywordStore.openDatabase().isOpen()) {
                keywordStore.openWritableDatabase();
            }
            // The followed state comes from the local store, not from followedKeywords.
            keyword.setFollowed(keywordStore.isFollowingNews(s));
            keyword.setKeyWord(s);
            keywordList.add(keyword);
        }
        return keywordList;
    }

    /**
     * Compared with "Magazine" in setTextList to choose between the magazine icon and the text
     * label.
     */
    public String getMagazineName() {
        return magazineName;
    }

    /**
     * Hides the free-article counter when articleSummary's flag is 1 and shows it otherwise;
     * articleSummary must be set.
     */
    public void setArticleCountView(){

        // The same flag value also lets an image tap open the gallery.
        if(articleSummary.getFlag()== 1){
            articleCountLayout.setVisibility(View.GONE);
        }
        else {
            articleCountLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Lays out the heading and subheading of the banner. Style "1" stacks them at full width; any
     * other style puts them side by side at a width tied to the screen width and orientation.
     */
    public void setGoldBottom(){


        // The banner fills the width and wraps its content.
        LinearLayout.LayoutParams goldParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        goldBottomLayout.setLayoutParams(goldParam);

        LinearLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams subHeadingparams;

        int horizontalmargin2 = (int) AppUtils.dpToPixels(7, context);
        int horizontalmargin;
        int verticalMargin;
        int padding;
        // Style "1": vertical, 27dp side margins, 5dp vertical margins, 7dp padding and a 10dp gap
        // below the subheading.
        if(layoutStyle.equals("1")) {

            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);
            horizontalmargin = (int) AppUtils.dpToPixels(27, context);
            verticalMargin = (int) AppUtils.dpToPixels(5, context);
            padding = (int) AppUtils.dpToPixels(7, context);
            layoutParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subHeadingparams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(horizontalmargin, verticalMargin, horizontalmargin, verticalMargin);
            subHeadingparams.setMargins(horizontalmargin, verticalMargin, horizontalmargin, (int) AppUtils.dpToPixels(10, context));
        }else {
            // Other styles: horizontal, with 7dp side and 20dp vertical padding on the banner
            // itself.
            goldBottomLayout.setOrientation((LinearLayout.HORIZONTAL));

            goldBottomLayout.setPadding(horizontalmargin2, (int) AppUtils.dpToPixels(20, context), horizontalmargin2, (int) AppUtils.dpToPixels(20, context));

            int pixel;
            // Each item's width is screenWidth divided by a factor and then passed through
            // dpToPixels: portrait uses 3 for style "2" and 4.5 otherwise, landscape uses 3.5 and
            // 5.
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if(layoutStyle.equals("2")) {//small banner
                    // screenWidth/3 is integer division, so 1080 gives 360 before the conversion.
                    pixel = (int) AppUtils.dpToPixels(screenWidth/3, context);

                }else {
                    pixel = (int) AppUtils.dpToPixels(screenWidth/4.5f, context);
                }

            } else {
                if(layoutStyle.equals("2")) {//small banner
                    pixel = (int) AppUtils.dpToPixels(screenWidth /3.5f, context);
                }else {
                    pixel = (int) AppUtils.dpToPixels(screenWidth/5, context);
                }

            }
            horizontalmargin = (int) AppUtils.dpToPixels(5, context);
            verticalMargin = (int) AppUtils.dpToPixels(10, context);
            layoutParams = new LinearLayout.LayoutParams(pixel, ViewGroup.LayoutParams.WRAP_CONTENT);
            subHeadingparams = new LinearLayout.LayoutParams(pixel, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(horizontalmargin, verticalMargin, horizontalmargin, verticalMargin);
            subHeadingparams.setMargins(horizontalmargin, verticalMargin, horizontalmargin, (int) AppUtils.dpToPixels(10, context));
            padding = verticalMargin;

        }

        // The heading always takes two lines and the subheading one, whichever style applies.
        headingView.setLines(2);
        subHeadingView.setSingleLine(true);
        subHeadingView.setPadding(padding, padding, padding, padding);
        headingView.setLayoutParams(layoutParams);
        subHeadingView.setLayoutParams(subHeadingparams);

        headingView.setGravity(Gravity.CENTER);
        subHeadingView.setGravity(Gravity.CENTER);
    }

    /**
     * Stores the raw keyword string and followed names, then rebuilds keywordList from scratch
     * through getKeywords.
     */
    public void setKeywords(String keywords, ArrayList<String> followedKeys, int keywordBreakIndex) {
        this.keywordsRaw = keywords;
        this.followedKeywords = followedKeys;
        this.keywordStore = keywordStore;
        this.keywordBreakIndex = keywordBreakIndex;
        // A fresh list, because getKeywords only appends.
        keywordList = new ArrayList<>();
        // getKeywords also replaces keywordStore with a new MagazineDao.
        getKeywords();
    }


    /**
     * A last item gets no next_article entry the next time buildContent runs.
     */
    public void setLastItem(boolean value) {
        isLastItem = value;
    }

    /**
     * A value of "Magazine" makes setTextList show the magazine icon.
     */
    public void setMagazineName(String value) {
        magazineName = value;
    }

    /**
     * Runs the whole pipeline in order: followed names, keywords, buildContent, layoutContent, the
     * article counter, the magazine label, the page indicator, and the hand-off to the pager
     * adapter. fullArticle and keywordStore must already be set.
     */
    public void setTextList(String textList) {
        // keywordStore must be non-null here; it is replaced during setKeywords below.
        this.followedKeywords = keywordStore.getFollowingNames(keywordStore.getUserDetails().getUuID());
        setKeywords(fullArticle.getKeywords(), followedKeywords, keywordBreakIndex);
        // buildContent must run before layoutContent, which reads the map and break points it
        // fills.
        buildContent();
        layoutContent();
        setArticleCountView();
		scrollView.getViewTreeObserver();


        // Magazine articles show the icon and the fixed label; others hide the icon and show the
        // magazine name.
        if (!this.getMagazineName().equals("Magazine")) {
            magazineIcon.setVisibility(GONE);
            // An id of "0" makes the label INVISIBLE, which keeps its space in the layout, unlike
            // GONE.
            if (articleSummary.getMagid().equals("0") || articleSummary.getIssueid().equals("0")) {
                magazineText.setVisibility(INVISIBLE);
            }
            else {
                magazineText.setText(magazineLabel);
            }
        }
        else{
            magazineIcon.setVisibility(VISIBLE);
            magazineText.setText("Magazine");
        }

        // The page label is the "page" string resource without its last character; a six-letter
        // value keeps its first five.
        pageLabel = getResources().getString(R.string.page);
        // The resource must not be empty, or substring throws.
        pageLabel = pageLabel.substring(0,pageLabel.length()-1);
        // Starts at page 1 of the number of break points, which is one per measured page.
        pageIndicator.setText(pageLabel+" 1/" + breakPoints.size());

        // The adapter receives the same list, map and image records this view keeps changing, so
        // later calls to buildContent or layoutContent change what it holds.
        pagerAdapter.setPageData(breakPoints, contentMap, images);
    }
	 
}
