/*
 * Fetches one article over the network and turns its HTML body into an ordered map of entries:
 * title, subtitle, author, images, paragraphs, and the share and next-article slots. It then
 * simulates text flow word by word to find where each screen-sized page begins. getArticles runs
 * the request on a thread-pool AsyncTask, and on success bindArticleData copies the article fields
 * and calls setTextList. That method runs buildContent, then layoutContent, then hands pageStarts,
 * contentMap and pageImages to the snippet adapter. The layout pass shares mutable state with
 * parseStyleTags and the image helpers (current paint, open styles, column mode, pending images,
 * keyword flags), so these steps must run in this order.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.adapters.ArticleSnippetPagerAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.ImageModel;
import com.evrorex.biblimags.models.Images;
import com.evrorex.biblimags.models.PhotoGalleryValues;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.ArticleParentViewPager;
import com.evrorex.biblimags.views.MProgress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticleFragmentTablet extends FrameLayout {
    private Context context;
    private String magazineTitle;
    private String magazineName;
    private String articleTitle;
    private String shortDesc;
    private String byline;
    private String imageUrl;
    private String contentHtml;
    /**
     * Filled by the background request and read back on the main thread in onPostExecute; the
     * layout pass also reads its ID and keywords.
     */
    private GetArticle article;

    private TextView titleView;
    private TextView pageNumberView;
    private MProgress progressView;
    private AppCompatTextView messageView;
    private ViewPager articlePager;
    private LinearLayout articleCountLayout;
    private UserDetails userDetails;
    /**
     * Cached result of getCountAvail: allowed total minus articles read. It goes negative when the
     * read count exceeds the total.
     */
    private int freeArticlesCount;
    private String screenType;
    /**
     * Supplied by the caller before loading; provides the URL, ids, title, short description and
     * the flag that hides the count layout.
     */
    public GetDetailedArticles.Articles articleSummary;
    private ImageView magazineIcon;
    private int position;
    private boolean isLastItem;
    private LinearLayout goldBottomLayout;
    private AppCompatTextView goldTitle;
    private AppCompatTextView goldSubtitle;
    /**
     * Value stored under the next_article entry; layoutContent measures only the text before the
     * first "!@#" separator.
     */
    public String nextArticleText;
    String pageLabel;
    /**
     * Its adapter is cast to ArticlePagerAdapter so bindArticleData can cache the loaded article
     * under this view's position.
     */
    private ArticleParentViewPager parentPager;
    private ArticlePageListener listener;
    private ArticleSnippetPagerAdapter contentAdapter;

    /**
     * Title, subtitle and author paints are picked by entry key in layoutContent; textPaint is the
     * base for measuring image captions.
     */
    private Paint titlePaint;
    private Paint subTitlePaint;
    private Paint authorPaint;
    private Paint textPaint;

    // paints for plain, bold and italic text
    private Paint bodyPaint;
    private Paint strongPaint;
    private Paint emPaint;

    /**
     * One point per page: x is the position of an entry in contentMap's insertion order, y is the
     * word index inside it where the page begins. Page one is (0,0); computeImageRect can append a
     * (-1,-1) marker.
     */
    private ArrayList<Point> pageStarts;
    private ArrayList<LinkedHashMap<String, Object>> allPages;

    /**
     * Insertion order is the reading order: each key carries a running counter suffix, and
     * layoutContent addresses entries by position, not by key.
     */
    public LinkedHashMap<String, Object> contentMap;
    /**
     * First element holds the share data for the whole article; each later one is an inline image
     * at least 20 units in both dimensions.
     */
    public ArrayList<PhotoGalleryValues> galleryValues;

    /**
     * Gap kept before a column's right edge when wrapping in multi-column mode.
     */
    private int rightPadding;
    private Paint keywordPaint;
    /**
     * Taken and incremented by every addImageRect call, so placed images are numbered 0, 1, 2… in
     * layout order; blank pages use -1.
     */
    private int imageIndex;
    /**
     * paddingSide is returned as both side and top margin; paddingVertical as both bottom and
     * right margin.
     */
    private int paddingSide;
    private int paddingVertical;
    /**
     * Header and footer heights are summed by getHeightOffset and subtracted from the usable page
     * height.
     */
    private int headerHeight;
    private int footerHeight;
    /**
     * Inline images found after the first entry wait here; at each page break layoutFirstImage
     * places the oldest at the top of the new page.
     */
    List<ImageModel> pendingImages;
    private ArrayList<Images> pageImages;
    /**
     * Area that image sizes are scaled against in computeImageSize and computeImageRect; it also
     * sets the width of the bottom buttons.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * The keyword block is reserved once, on the second or third page; keywordPage records which
     * page got it.
     */
    private boolean keywordsShown;
    private int keywordPage;
    /**
     * When set and no strong or emphasis style is open, parseStyleTags falls back to strongPaint
     * instead of keeping the current paint.
     */
    private boolean hasBoldSpan;
    /**
     * Added after every wrapped line except subtitle lines, and subtracted twice from the usable
     * height in every overflow check.
     */
    private int bottomGap;

    /**
     * Static, so the column setting is shared by every instance.
     */
    public static boolean multiColumnEnabled;

    /**
     * 1 is the left column and 2 the right in multi-column mode; layout flips it each time a
     * column fills.
     */
    private int columnMode;
    /**
     * Shared between layoutContent and parseStyleTags; the latter may replace it for a single word
     * when a style tag opens or closes.
     */
    private Paint currentPaint;
    // entry index and word index where the layout resumes
    private int startWordIndex;
    private int startIndex;

    /**
     * Style state persists across words and entries, so a tag opened in one token keeps its paint
     * until a matching closing token arrives.
     */
    private boolean inEmphasis;
    private boolean inStrong;

    /**
     * Returns with no request when the summary URL is null or empty; offline it shows the
     * no_internet text without touching the progress view.
     */
    private void getArticles() {
        if (AppUtils.isNetworkConnected(context)) {
            messageView.setVisibility(GONE);
            if (articleSummary.getUrl() == null || articleSummary.getUrl().equals("")) {
                return;
            } else {
                String url = "" + articleSummary.getUrl();

                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... strings) {

                        ApiServices mArticlesRootService = ApiServiceFactory.createMagArticlesRootService();
                        try {
                            // The URL's first character is dropped before the call, so "/abc/1" is
                            // requested as "abc/1". execute() blocks this worker thread. Any
                            // exception is printed and leaves article unchanged.
                            article = (mArticlesRootService.getDetailedArticle(strings[0].substring(1, strings[0].length()))).execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the main thread before the request starts.
                        showProgress();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs on the main thread; all UI work is skipped when context is null.
                        if (context != null) {
                            if (article != null) {
                                bindArticleData();
                            } else {
                                messageView.setVisibility(VISIBLE);
                                // Connectivity is checked again so a failed request is reported as
                                // no-internet rather than not-found when the device went offline
                                // meanwhile.
                                if (AppUtils.isNetworkConnected(context)) {
                                    messageView.setText(""+getResources().getString(R.string.no_article_found));
                                } else {
                                    messageView.setText(""+getResources().getString(R.string.no_internet));
                                }
                            }
                            // Progress fades out whether or not an article arrived.
                            hideProgress();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        } else {
            messageView.setVisibility(VISIBLE);
            messageView.setText(""+getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Refreshes freeArticlesCount first. Exactly zero gives the fixed sentence; any other value,
     * including a negative one, is built into the "you have N free articles" text, for example
     * total 10, read 7 gives 3.
     */
    public String getArticleText() {
        getCountAvail();
        return (freeArticlesCount == 0) ? "You have read your full articles!" : context.getResources().getString(R.string.you_have) + " " + freeArticlesCount + " " + context.getResources().getString(R.string.free_articles_tap_to_read);
    }
    /**
     * Both counts come from preferences; the difference is stored in freeArticlesCount and
     * returned.
     */
    public int getCountAvail() {
        int artReadsCount = PreferenceHelper.getInstance(context).getInt("num_articles");
        int maxArtCount = PreferenceHelper.getInstance(context).getInt("total_articles");
        return freeArticlesCount = maxArtCount - artReadsCount;
    }
    /**
     * Returns the title set through setMagazineName, not the magazineName field filled from the
     * downloaded article.
     */
    public String getMagazineName() {
        return magazineTitle;
    }

    public ViewPager getmArticleViewPager() {
        return articlePager;
    }

    protected ArticleFragmentTablet() {
        super(null);
    }

    /**
     * Fades to transparent over the platform's long animation time and sets GONE only when the
     * fade ends; nothing happens without a progress view.
     */
    private void hideProgress() {
        if (progressView != null) {
            progressView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(GONE);
                        }
                    });
        }
    }

    /**
     * Made VISIBLE before the fade-in, since a view left GONE by hideProgress would not show the
     * animation.
     */
    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
            progressView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(VISIBLE);
                        }
                    });
        }
    }

    // strips inline style tags from a word, tracks the open styles and picks the paint for it
    private String parseStyleTags(String token) {
        // Only the first matching branch runs, so combined tags are checked before single ones.
        // For "<strong>Hello" the strong-open branch sets inStrong and returns "Hello". For
        // "world</strong>" the strong-close branch clears inStrong, resets to bodyPaint and
        // returns "world".
        if (token.contains("<strong><em>")) {
            inStrong = true;
            token = token.replace("<strong><em>", "");
            if (token.contains("</em>")) {
                inEmphasis = false;
                token = token.replace("</em>", "");
            }
            if (token.contains("<em>")) {
                inStrong = true;
                token = token.replace("<em>", "");
            }
            if (token.contains("</strong>")) {
                inStrong = false;
                token = token.replace("</strong>", "");
            }
        } else if (token.contains("</em></strong>")) {
            inStrong = false;
            token = token.replace("</em></strong>", "");
            currentPaint = bodyPaint;
        } else if (token.contains("<em><strong>")) {
            inEmphasis = true;
            token = token.replace("<em><strong>", "");
            if (token.contains("<strong>")) {
                inStrong = true;
                token = token.replace("<strong>", "");
            } else if (token.contains("<em>")) {
                inEmphasis = true;
                token = token.replace("<em>", "");
            }
        } else if (token.contains("<a>")) {
            token = token.replace("<a>", "");
        } else if (token.contains("</a>")) {
            token = token.replace("</a>", "");
            currentPaint = bodyPaint;
        } else if (token.contains("</em>")) {
            inEmphasis = false;
            token = token.replace("</em>", "").replace("<em>", "");
            currentPaint = bodyPaint;
            if (token.contains("</strong>")) {
                inStrong = false;
                token = token.replace("</strong>", "");
            }
            if (token.contains("<strong>")) {
                inStrong = true;
                token = token.replace("<strong>", "");
            }
        } else if (token.contains("</strong>")) {
            inStrong = false;
            token = token.replace("</strong>", "").replace("<em>", "");
            currentPaint = bodyPaint;
            if (token.contains("</em>")) {
                inEmphasis = false;
                token = token.replace("</em>", "");
            }
            if (token.contains("<strong>")) {
                inStrong = true;
                token = token.replace("<strong>", "");
            }
        } else if (token.contains("<strong>")) {
            inStrong = true;
            token = token.replace("<strong>", "");
            if (token.contains("<em>")) {
                inStrong = true;
                token = token.replace("<em>", "");
            }
        } else if (token.contains("<em>")) {
            inEmphasis = true;
            token = token.replace("<em>", "");
            if (token.contains("<strong>")) {
                inEmphasis = true;
                token = token.replace("<strong>", "");
            }
        } else if (token.contains("</strong></em>")) {
            inEmphasis = false;
            token = token.replace("</strong></em>", "");
            currentPaint = bodyPaint;
        }
        // Emphasis wins over strong. With neither open, hasBoldSpan forces strongPaint. Otherwise
        // currentPaint stays as it was: bodyPaint if a closing branch just set it, or the
        // key-based paint chosen by layoutContent.
        if (inEmphasis) {
            currentPaint = emPaint;
        } else if (inStrong) {
            currentPaint = strongPaint;
        } else if (hasBoldSpan) {
            currentPaint = strongPaint;
        }
        return token;
    }

    // in multi-column mode a page only breaks from the second column
    private boolean isMultiColumnAllowed(int mode) {
        // Outside multi-column mode every overflow check may break the page; in mode 1 the share
        // and next-article checks do not break.
        if (multiColumnEnabled) {
            return mode == 2;
        }
        return true;
    }

    private void buildContent() {
        // Only the gallery list is cleared here; contentMap, pageImages and allPages keep whatever
        // they already hold.
        galleryValues.clear();
        //parse content using Jsoup
        ArrayList elements = org.jsoup.Jsoup.parse(contentHtml).body().getAllElements();
        float imgWidth = 0;
        float imgHeight = 0;

        // Any parse failure leaves both dimensions at 0: a failed width sets width to 0, and a
        // failed height leaves height at its initial 0 before the catch zeroes width.
        try {
            imgWidth = Float.parseFloat(article.getPrefimgwidth());
            imgHeight = Float.parseFloat(article.getPrefimgheight());
        } catch (Exception e) {
            imgWidth = 0;
        }

        //check dimensions to generate special layout content
        if (imgWidth > imgHeight) {
            // A landscape lead image is stored first as image_0, so layoutContent (which places
            // only the entry at position 0 immediately) draws it at the top of page one above the
            // title.
            ImageModel image = new ImageModel(imageUrl, "", imgWidth, imgHeight, false);
            contentMap.put("image_" + 0, image);
            contentMap.put("title_" + 0, Html.fromHtml(articleTitle));
            // The short description is unescaped and stripped of <p> tags, then rendered to plain
            // text; the title is kept as a Spanned.
            contentMap.put("sub_title_" + 0, Html.fromHtml(unescapeHtml(shortDesc).replace("<p>", "").replace("</p>", "")).toString());
            // Compared with the text "null" because bindArticleData builds byline with "" +, which
            // turns a null into that string.
            if (byline != null && !byline.equals("null"))
                contentMap.put("author_" + 0, byline);
            pageStarts.clear();
            pageStarts.add(new Point(0, 0));
        } else {
            // Portrait or square: the title comes first, and the lead image, added only when both
            // dimensions are nonzero, lands after it, so layoutContent defers it to pendingImages.
            contentMap.put("title_" + 0, Html.fromHtml(articleTitle));
            contentMap.put("sub_title_" + 0, Html.fromHtml(unescapeHtml(shortDesc).replace("<p>", "").replace("</p>", "")).toString());
            if (byline != null && !byline.equals("null"))
                contentMap.put("author_" + 0, byline);
            if (imgWidth != 0 && imgHeight != 0) {
                ImageModel image = new ImageModel(imageUrl, "", imgWidth, imgHeight, false);
                contentMap.put("image_" + 0, image);
            }
            pageStarts.clear();
            pageStarts.add(new Point(0, 0));
            // This branch adds a blank pageImages entry; the landscape branch gets its image entry
            // from addImageRect during layout.
            addEmptyPage();
        }

        // The first gallery element carries the share title, description, link and lead image URL
        // for the whole article.
        PhotoGalleryValues imageValues1 = new PhotoGalleryValues();
        String shareTitle1 = articleSummary.getTitle().replace("&amp;", "&").replace("\'","'");
        String shareDesc1 = articleSummary.getShort_desc().replace("&nbsp;", "&");
        imageValues1.setShareTitle(shareTitle1);
        imageValues1.setShareShortDesc(shareDesc1);
        // The share link is built from the summary's magazine, issue and article ids.
        String sUrl = "http://www.magazine-articles.example/articles/" + articleSummary.getMagid() + "/" + articleSummary.getIssueid() + "/" + articleSummary.getArtid() + "?mg_pf=android_app";

        // Spaces become %20 and single quotes are backslash-escaped.
        sUrl = sUrl.replace(" ", "%20").replace("\'","\\'").trim();
        // The user id is appended only when it is non-empty and not "0".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            sUrl = sUrl + "&utm_ID=" + userDetails.getUserID();
        }

        imageValues1.setShareUrl(sUrl);
        imageValues1.setmUrl(imageUrl);
        imageValues1.setmTitle("Blah Blah");

        galleryValues.add(imageValues1);

        // Advanced once for each kept element, so keys stay unique and in document order;
        // paragraphs start at paragraph_1, and the share and next entries reuse the final value.
        int i = 0;

        // getAllElements includes body itself, which is skipped, and any element whose HTML
        // contains escaped angle brackets is skipped too.
        for (org.jsoup.nodes.Element element : (ArrayList<org.jsoup.nodes.Element>) elements) {
            if (element.tagName().contains("body") || (element.html().contains("&lt;")) || (element.html().contains("&gt;"))) {
                continue;
            } else if (element.select("p").size() > 0 && element.select("p").text().length() > 0) {
                if (element.select("p").select("span").size() > 0) {
                    i++;
                    contentMap.put("paragraph_" + i, element.select("p").text());
                } else if (element.select("p").select("a").size() > 0) {
                    i++;

                    String b = element.select("p").text();
                    String a = element.select("a").text();

                    // String.replace wraps every occurrence: with text "see Home page" and link
                    // "Home" the entry becomes "see <a> Home </a> page", giving the markers their
                    // own tokens.
                    String s = "<a> " + a + " </a>";

                    String p = b.replace(a, s);
                    contentMap.put("paragraph_" + i, p);
                } else if (element.select("p").select("img").size() > 0) {
                    i++;
                    // The counter advances even when the text is blank, leaving a gap in the
                    // numbering but no clash.
                    if (element.select("p").text().trim().length() > 0) {
                        contentMap.put("paragraph_" + i, element.select("p").text());
                    }
                } else if (element.select("p").select("strong").size() > 0) {
                    i++;
                    if (element.select("strong").size() > 0) {
                        // Removing style from the strong tags makes html() emit a bare "<strong>",
                        // which parseStyleTags matches literally.
                        element.select("strong").removeAttr("style");
                    }
                    // A space is inserted before closing tags, so "word</em>" becomes the tokens
                    // "word" and "</em>"; the word is drawn while emphasis is still open, then the
                    // lone tag closes it.
                    contentMap.put("paragraph_" + i, element.select("p").html().replace("&nbsp;", " ").replace("</em>"," </em>").replace("</strong>"," </strong>").replace("&amp;", "&").replace("<br>","").replace("</br>",""));
                } else {
                    i++;
                    if (element.select("strong").size() > 0) {
                        // Here the style attribute is removed from the element itself, and <b>
                        // tags are dropped along with the other cleanups.
                        element.removeAttr("style");
                    }
                    contentMap.put("paragraph_" + i, element.select("p").html().replace("&nbsp;", " ").replace("</em>"," </em>").replace("</strong>"," </strong>").replace("&amp;", "&").replace("<br>","").replace("</br>","").replace("<b>","").replace("</b>",""));
                }
            } else if ((element.select("p").size() > 0 && element.select("p").text().length() == 0)) {

            } else if (element.tagName().equalsIgnoreCase("a")) {

            } else if (element.select("img").size() > 0) {
                // Standalone images take their caption from alt and their size from
                // owidth/oheight, cleaned by stripImageAttributes; a missing or unparsable value
                // becomes 0.
                i++;
                ImageModel image = new ImageModel();
                image.setText(element.attr("alt"));
                try {
                    if (element.attr("owidth").equalsIgnoreCase(""))
                        image.setOwidth(0);
                    else
                        image.setOwidth(Float.parseFloat(stripImageAttributes(element.attr("owidth"))));
                } catch (Exception e) {
                    e.printStackTrace();
                    image.setOwidth(0);
                }
                try {
                    if (element.attr("oheight").equalsIgnoreCase(""))
                        image.setOheight(0);
                    else
                        image.setOheight(Float.parseFloat(stripImageAttributes(element.attr("oheight"))));
                } catch (Exception e) {
                    e.printStackTrace();
                    image.setOheight(0);
                }
                image.setSrc(element.attr("src"));
                // Images under 20 in either dimension, for example 15×300, go to neither the map
                // nor the gallery, although the counter already advanced.
                if (!(image.getOwidth() < 20) && !(image.getOheight() < 20)) {
                    PhotoGalleryValues imageValues = new PhotoGalleryValues();
                    imageValues.setmUrl(image.getSrc());
                    imageValues.setmTitle("Blah Blah");

                    galleryValues.add(imageValues);
                    contentMap.put("image_" + i, image);
                }
            } else if (element.select("ol").size() > 0 && element.select("ol").text().length() > 0) {
                i++;
                contentMap.put("paragraph_" + i, element.select("ol").text());
            }
        }


        // The share entry is always added; the next-article entry is skipped for the last item.
        // Their prefixes differ, so sharing the counter is harmless.
        contentMap.put("share_article_" + i, "");
        if (!isLastItem)
            contentMap.put("next_article_" + i, nextArticleText);

        allPages.add(contentMap);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            return;
        if (listener != null) {
            if (!PreferenceHelper.getInstance(context).getBoolean("photoGalleryActivity", false)) {
                int pos = articlePager.getCurrentItem();
                listener.onItemChanged(pos, getId());
            }
        }
    }

    /**
     * Measures without drawing: walks entries from startIndex, advancing currentX per word and
     * currentY per line with the active paint, and appends a pageStarts point each time currentY
     * reaches the usable height. For screen height 1200, top and bottom margin 20, offset 100 and
     * gap 10, the limit is 1200-20-20-100-20 = 1040.
     */
    private void layoutContent() {

        float currentX = getSideMargin();
        float currentY = getTopMargin();
        float imageHeight = 0.0f;


        for (int i = startIndex; i < contentMap.size(); i++) {
            // The key array is rebuilt for each entry; position i is the same index stored in
            // pageStarts.x.
            Object key = contentMap.keySet().toArray()[i];

            if (contentMap.get(key) instanceof ImageModel) {
                ImageModel image = (ImageModel) contentMap.get(key);
                // Only an image at position 0 (the landscape lead image) is placed now, centred in
                // contentWidth from the top. imageHeight keeps its height only when wider than
                // half the screen, so the right column starts below it.
                if (i == 0) {
                    Point imageSize = computeImageSize(image, currentX, currentY);
                    if(imageSize.x <= (getScreenWidth()/2)) {
                        addImageRect(image.getSrc(), image.getText(), new Rect((contentWidth / 2) - (imageSize.x / 2), 0, (contentWidth / 2) + (imageSize.x / 2), imageSize.y));
                        imageHeight = 0;
                    } else {
                        addImageRect(image.getSrc(), image.getText(), new Rect((contentWidth / 2) - (imageSize.x / 2), 0, (contentWidth / 2) + (imageSize.x / 2), imageSize.y));
                        imageHeight = imageSize.y;
                    }
                    currentY += imageSize.y;
                } else {
                    // Other images wait for the next page break. While the stored keyword-page
                    // value stays below 2 and no keywords are shown, it is overwritten with the
                    // current page number plus one.
                    pendingImages.add(image);
                    int pageCount = pageStarts.size() - 1;
                    if (PreferenceHelper.getInstance(getContext()).getInt("articleKeywordPage_" + article.getArticleID(), 1) < 2
                            && !keywordsShown) {
                        PreferenceHelper.getInstance(getContext()).putInt("articleKeywordPage_" + article.getArticleID(), (pageCount + 1));
                    }
                }
            } else if (key.toString().contains("share_article")) {
                currentPaint.measureText("Share Article ");
                float spaceNeeded = AppUtils.dpToPixels(40, context);

                float shareHeight = 0;
                shareHeight += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                if (currentY + shareHeight >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap) && isMultiColumnAllowed(columnMode)) {
                    addEmptyPage();
                    pageStarts.add(new Point(i, 0));
                    break;
                }

                currentY += shareHeight + getTopMargin();
                if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)
                        && isMultiColumnAllowed(columnMode)) {
                    addEmptyPage();
                    pageStarts.add(new Point(i, 0));
                    break;
                }
                currentY += spaceNeeded + (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)
                        && isMultiColumnAllowed(columnMode)) {
                    addEmptyPage();
                    pageStarts.add(new Point(i, 0));
                    break;
                }
                currentY = currentY + getTopMargin();
                if (currentY >= (getScreenHeight() - getTopMargin()) - getBottomMargin() - getHeightOffset() - (2 * bottomGap)
                        && isMultiColumnAllowed(columnMode)) {
                    addEmptyPage();
                    pageStarts.add(new Point(i, 0));
                    break;
                }
            } else if (key.toString().contains("next_article")) {
                currentPaint.measureText("Next Article ");

                float nextArticleHeight = 0;
                nextArticleHeight += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                if (currentY + nextArticleHeight >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap) && isMultiColumnAllowed(columnMode)) {
                    break;
                }

                currentY += nextArticleHeight + getTopMargin();
                if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)
                        && isMultiColumnAllowed(columnMode)) {
                    break;
                }
                float numberOfLines = (int) (currentPaint.measureText(nextArticleText.toString().split("!@#")[0] + " ") / ((contentWidth) - (getSideMargin() * 2))) + 1;
                nextArticleHeight = (-currentPaint.getFontMetrics().ascent + currentPaint.descent()) * numberOfLines;
                currentY += nextArticleHeight;
                if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)
                        && isMultiColumnAllowed(columnMode)) {
                    break;
                }
                currentY = currentY + getTopMargin();
                if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)
                        && isMultiColumnAllowed(columnMode)) {
                    break;
                }
            } else {
                // "sub_title" is tested before "title" because it contains that word. A title adds
                // one subtitle-line height above itself as spacing.
                if (key.toString().contains("sub_title")) {
                    currentPaint = subTitlePaint;
                } else if (key.toString().contains("title")) {
                    currentPaint = titlePaint;
                    currentY += -subTitlePaint.getFontMetrics().ascent + subTitlePaint.descent();
                } else if (key.toString().contains("author")) {
                    currentPaint = authorPaint;
                } else
                    currentPaint = bodyPaint;

                // Split on single spaces; an empty token from a double space is still measured as
                // one space.
                String[] tokens = contentMap.get(key).toString().split(" ");


                // startWordIndex is non-zero only for the entry a resumed pass starts in; it is
                // reset to 0 after each entry.
                for (int j = startWordIndex; j < tokens.length; j++) {

                    String token = parseStyleTags(tokens[j]);

                    // Width includes the trailing space; if it would cross the edge, the word
                    // moves to the next line.
                    float spaceLength = currentPaint.measureText(token + " ");
                    if (multiColumnEnabled) {
                        // Columns apply to body text only; title, subtitle and author span the
                        // full width in the else branch.
                        if (currentPaint != titlePaint && currentPaint != authorPaint && currentPaint != subTitlePaint) {
                            switch (columnMode) {
                                // Left column wraps at half the screen minus rightPadding. When
                                // full, text moves to the right column, starting below any image
                                // or keyword block recorded in imageHeight.
                                case 1:
                                    if (currentX + spaceLength > (getScreenWidth() / 2) - rightPadding) {
                                        currentX = getSideMargin();
                                        currentY += currentPaint != subTitlePaint ? (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + bottomGap) : (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                                    }
                                    if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)) {
                                        columnMode = 2;
                                        currentX = getScreenWidth() / 2;
                                        currentY = getTopMargin() + imageHeight;
                                    }
                                    break;
                                // Right column wraps at the screen width minus rightPadding; when
                                // it fills, the page ends and layout returns to the left column of
                                // a new page.
                                case 2:
                                    if (currentX + spaceLength > getScreenWidth() - rightPadding) {
                                        currentX = getScreenWidth() / 2;
                                        currentY += currentPaint != subTitlePaint ? (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + bottomGap) : (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                                    }
                                    if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)) {
                                        columnMode = 1;
                                        currentX = getSideMargin();
                                        currentY = getTopMargin();
                                        if (pendingImages.size() > 0) {
                                            // Places the oldest pending image first. An x of -1
                                            // means a full-page image: text restarts on the page
                                            // after it, which gets a blank image entry. Otherwise
                                            // text continues below the image and caption.
                                            Point returnPoint = layoutFirstImage((int)currentX,(int)currentY);
                                            currentX = returnPoint.x;
                                            currentY = returnPoint.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getTopMargin());
                                            if(currentX!=-1) {
                                                pageStarts.add(new Point(i, j));
                                                imageHeight = returnPoint.y;
                                            }else {
                                                currentX = getSideMargin();
                                                currentY = getTopMargin();
                                                pageStarts.add(new Point(i, j));
                                                addEmptyPage();
                                                imageHeight=0;
                                            }
                                        }else {
                                            addEmptyPage();
                                            pageStarts.add(new Point(i, j));
                                            imageHeight=0;
                                        }
                                        // Reserved on the second or third page only, once, and
                                        // only when the keyword string is longer than 4
                                        // characters.
                                        boolean needKeywordsPage = (pageStarts.size() == 2 && !keywordsShown && article.getKeywords().length() > 4) || (pageStarts.size() == 3 && !keywordsShown && article.getKeywords().length() > 4);
                                        if (needKeywordsPage) {
                                            String[] keywords = article.getKeywords().split(",");
                                            float linesK = 3.3f;
                                            int linesKCount = 0;
                                            // Counts the non-blank items among the first four
                                            // comma-separated keywords; 3.3 lines are kept only
                                            // for a count of exactly 3. "a,b,,c" gives 3, so 3.3;
                                            // "a,b" gives 2.
                                            if (keywords.length > 4) {
                                                for (int k = 0; k < 4; k++) {
                                                    if (!keywords[k].trim().equalsIgnoreCase(""))
                                                        linesKCount++;
                                                }
                                            } else {
                                                for (int k = 0; k < keywords.length; k++) {
                                                    if (!keywords[k].trim().equalsIgnoreCase(""))
                                                        linesKCount++;
                                                }
                                            }
                                            if (linesKCount != 3)
                                                linesK = linesKCount;
                                            // Each keyword line is a text line plus 50dp, or plus
                                            // 37dp on screen type "1".
                                            float keywordHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(50, getContext())) * linesK;
                                            RectF r = new RectF();
                                            if (screenType.equalsIgnoreCase("1")) {
                                                keywordHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(37, getContext())) * linesK;
                                            }
                                            if (screenType.equalsIgnoreCase("1")) {
                                                r.set(getPaddingLeft(), currentY, getPaddingLeft() + getWidth() - (getPaddingLeft() * 2), currentY + keywordHeight);
                                            } else if (screenType.equalsIgnoreCase("2")) {
                                                r.set(getSideMargin(), currentY, getSideMargin() + getWidth() - (getSideMargin() * 2), currentY + keywordHeight + getTopMargin());
                                            } else if (screenType.equalsIgnoreCase("3")) {
                                                r.set(getPaddingLeft(), currentY, (getWidth() / 2) - (rightPadding), currentY + keywordHeight + getPaddingTop());
                                            }
                                            // Text resumes two top margins below the block;
                                            // imageHeight is set too, so the right column also
                                            // starts below it.
                                            currentY = (getTopMargin() * 2) + (currentY + keywordHeight);
                                            imageHeight = currentY;
                                            keywordsShown = true;
                                            keywordPage = pageStarts.size() - 1;
                                        }
                                    }
                                    break;
                                // Any other column value neither wraps nor breaks here.
                                default:
                                    break;
                            }
                        } else {
                            if (currentX + spaceLength > getScreenWidth() - getSideMargin()) {
                                currentX = getSideMargin();
                                currentY += currentPaint != subTitlePaint ? (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + bottomGap) : (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                            }
                            imageHeight = currentY + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() / 2);
                            if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)) {
                                currentX = getSideMargin();
                                currentY = getTopMargin();
                                if (pendingImages.size() > 0) {
                                    Point returnPoint = layoutFirstImage((int)currentX,(int)currentY);
                                    currentX = returnPoint.x;
                                    currentY = returnPoint.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getTopMargin());
                                    if(currentX==-1) {
                                        currentX = getSideMargin();
                                        currentY = getTopMargin();
                                        pageStarts.add(new Point(i, j));
                                        addEmptyPage();
                                    }else {
                                        pageStarts.add(new Point(i, j));
                                    }
                                } else {
                                    addEmptyPage();
                                    pageStarts.add(new Point(i, j));
                                }
                                imageHeight = 0.0f;
                                // Zeroing the width keeps currentX at the reset margin for the
                                // word that caused the break.
                                spaceLength = 0;
                            }
                        }
                    } else {
                        // Single-column wrap uses the full width minus the side margin; after a
                        // placed image, text starts one top margin below it, with no extra line.
                        if (currentX + spaceLength > getScreenWidth() - getSideMargin()) {
                            currentX = getSideMargin();
                            currentY += currentPaint != subTitlePaint ? (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + bottomGap) : (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                        }

                        if (currentY >= getScreenHeight() - getTopMargin() - getBottomMargin() - getHeightOffset() - (2 * bottomGap)) {
                            currentX = getSideMargin();
                            currentY = getTopMargin();
                            if (pendingImages.size() > 0) {
                                Point returnPoint = layoutFirstImage((int)currentX,(int)currentY);
                                currentX = returnPoint.x;
                                currentY = returnPoint.y + getTopMargin();
                                if(currentX==-1) {
                                    currentX = getSideMargin();
                                    currentY = getTopMargin();
                                    pageStarts.add(new Point(i, j));
                                    addEmptyPage();

                                }else {
                                    pageStarts.add(new Point(i, j));
                                }
                            } else {
                                addEmptyPage();
                                pageStarts.add(new Point(i, j));
                            }
                            boolean needKeywordsPage = (pageStarts.size() == 2 && !keywordsShown && article.getKeywords().length() > 4) || (pageStarts.size() == 3 && !keywordsShown && article.getKeywords().length() > 4);
                            if (needKeywordsPage) {
                                String[] keywords = article.getKeywords().split(",");
                                float linesK = 3.3f;
                                int linesKCount = 0;
                                if (keywords.length > 4) {
                                    for (int k = 0; k < 4; k++) {
                                        if (!keywords[k].trim().equalsIgnoreCase(""))
                                            linesKCount++;
                                    }
                                } else {
                                    for (int k = 0; k < keywords.length; k++) {
                                        if (!keywords[k].trim().equalsIgnoreCase(""))
                                            linesKCount++;
                                    }
                                }
                                if (linesKCount != 3)
                                    linesK = linesKCount;
                                float keywordHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(50, getContext())) * linesK;
                                RectF r = new RectF();
                                if (screenType.equalsIgnoreCase("1")) {
                                    keywordHeight = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent() + AppUtils.dpToPixels(37, getContext())) * linesK;
                                }
                                // How far text moves down depends on screen type. With
                                // keywordHeight 300 and top margin 20, type "1" moves 300 + 40 =
                                // 340. Type "2" adds the rect height plus keywordHeight again.
                                // Type "3" adds only a top margin in the right column.
                                if (screenType.equalsIgnoreCase("1")) {

                                    r.set(getPaddingLeft(), currentY, getPaddingLeft() + getWidth() - (getPaddingLeft() * 2), currentY + keywordHeight);

                                    currentY += r.height() + (getTopMargin() * 2);

                                } else if (screenType.equalsIgnoreCase("2")) {
                                    r.set(getSideMargin(), currentY, getSideMargin() + getWidth() - (getSideMargin() * 2), currentY + keywordHeight + getTopMargin());
                                    currentY += r.height() + keywordHeight + (getTopMargin() * 2);
                                } else if (screenType.equalsIgnoreCase("3")) {

                                    r.set(getPaddingLeft(), currentY, (getWidth() / 2) - (rightPadding), currentY + keywordHeight + getPaddingTop());
                                    if (columnMode == 2)
                                        currentY += getTopMargin();
                                    else
                                        currentY += r.height() + (getTopMargin() * 2);
                                }
                                keywordsShown = true;
                                keywordPage = pageStarts.size() - 1;
                            }
                            imageHeight = 0.0f;
                        }
                    }
                    // The next word starts after this word and its space.
                    currentX += spaceLength;

                }
                // Entry spacing: a title adds a line minus bottomGap, a subtitle a line plus
                // bottomGap plus 2, and any other entry two lines; a 30px body line gives a 60px
                // gap.
                if (currentPaint == titlePaint)
                    currentY += (-currentPaint.getFontMetrics().ascent + currentPaint.descent()) - bottomGap;
                else if (currentPaint == subTitlePaint)
                    currentY += (-currentPaint.getFontMetrics().ascent + currentPaint.descent()) + bottomGap + 2;
                else {
                    currentY += (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                    currentY += (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                }
            }
            // The next entry starts at the left edge of the current column.
            currentX = columnMode == 1 ? getSideMargin() : getScreenWidth() / 2;
            startWordIndex = 0;
        }

    }

    /**
     * On a landscape area (contentWidth > contentHeight), a wide image gets half the width and a
     * tall or square one half the height. On a portrait area, a tall image gets half the height
     * and a wide or square one the full width. For 1200×800 and a 600×400 image the result is
     * 600×400.
     */
    private Point computeImageSize(Object image, float currentX, float currentY) {
        int height = 0, width = 0;
        ImageModel image1 = (ImageModel) image;

        float iwidth = image1.getOwidth();
        float iheight = image1.getOheight();
        if (contentWidth > contentHeight) {
            if (iwidth > iheight) {
                width = (int) (contentWidth / 2.0f);
                height = (int) (width * iheight / image1.getOwidth());
            } else {

                height = (int) (contentHeight / 2.0f);
                width = (int) (height * iwidth / image1.getOheight());
            }
        } else {
            if (iheight > iwidth) {
                height = (int) (contentHeight / 2.0f);
                width = (int) (height * iwidth / image1.getOheight());
            } else {
                width = contentWidth;
                height = (int) (width * iheight / image1.getOwidth());
            }
        }
        return new Point(width, height);
    }

    /**
     * Takes the oldest pending image, records its rect as a new pageImages entry and always
     * removes it from the queue. A portrait image taller than contentHeight returns (-1,-1);
     * computeImageRect has already appended a (-1,-1) marker to pageStarts for it.
     */
    private Point layoutFirstImage(int currentX, int currentY) {
        float y1 = 0;
        ImageModel image = pendingImages.get(0);
        Rect destRect = computeImageRect(image);
        y1 = destRect.bottom;

        addImageRect(pendingImages.get(0).getSrc(), pendingImages.get(0).getText(), destRect);
        if (pendingImages.get(0).getOwidth() <= pendingImages.get(0).getOheight() && pendingImages.get(0).getOheight() > contentHeight) {
            pendingImages.remove(0);
            return new Point(-1, -1);
        } else {

            // A caption is wrapped with StaticLayout at the screen width minus both margins, and
            // each line adds one text height: rect bottom 500 and two 30px lines give y 560.
            if (!pendingImages.get(0).getText().equals("")) {
                TextPaint mTextPaint1 = new TextPaint(textPaint);
                String mText = pendingImages.get(0).getText();
                float mTextWidth = getScreenWidth() - (getSideMargin() * 2);
                StaticLayout myStaticLayout = new StaticLayout(mText, mTextPaint1, (int) mTextWidth,
                        Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
                for (int j = 0; j < myStaticLayout.getLineCount(); j++) {
                    y1 = (int) (y1 + (mTextPaint1.descent() + -mTextPaint1.getFontMetrics().ascent));
                    myStaticLayout.getLineStart(j);
                    myStaticLayout.getLineEnd(j);
                }
            }
            pendingImages.remove(0);
            return new Point(getSideMargin(), (int) y1);
        }
    }

    /**
     * h holds the side margin and w the top margin. A wide image larger than contentWidth fills
     * the width from y 0. One between half and full width is centred at contentWidth minus both
     * side margins. Anything else, including exactly contentWidth, is drawn at two thirds. For
     * 800×400 in width 1000 with margin 20, x runs 20–980 and the height is 480.
     */
    private Rect computeImageRect(Object obj) {
        int x1, y1, x2, y2;
        ImageModel image = (ImageModel) obj;

        int h = getSideMargin();
        int w = getTopMargin();
        float iwidth = image.getOwidth();
        float iheight = image.getOheight();


        if (iwidth > iheight) {

            if (iwidth > contentWidth ) {
                x1 = 0;
                y1 = 0;
                x2 = contentWidth ;
                y2 = (int) (x2 * iheight / iwidth);

            } else if (iwidth < contentWidth && iwidth > (contentWidth / 2)) {
                int temp1 = contentWidth - (h*2);
                int temp2 = (int) (temp1 * iheight / iwidth);
                x1 = (contentWidth - temp1 ) / 2;
                y1 = getBottomMargin();
                x2 = (contentWidth + temp1  )/2;
                y2 = getBottomMargin() + temp2;

            } else {
                int temp1 = 2 * contentWidth / 3;
                int temp2 = (int) (temp1 * iheight / iwidth);

                x1 = (contentWidth - temp1 )/2;
                y1 = getBottomMargin();
                x2 = (contentWidth + temp1 )/2;
                y2 = getBottomMargin() + temp2;

            }

        } else {
            // Tall images taller than the content area, or between half and full width, take
            // contentHeight minus the offset and two top margins; others take half contentHeight
            // minus the offset, with the width kept in proportion.
            if (iheight > (contentHeight)) {
                int temp1 = contentHeight - getHeightOffset() - (w*2);
                float temp2 = temp1 * iwidth / iheight;
                x1 = (int) ((contentWidth - temp2) / 2.0f);
                y1 = getBottomMargin();
                x2 = (int) ((contentWidth + temp2) / 2.0f);
                y2 = temp1 + getBottomMargin();


                pageStarts.add(new Point(-1,-1));


            } else if (iwidth < contentWidth && iwidth > (contentWidth / 2)) {
                int temp1 = contentHeight - getHeightOffset() - (w*2);
                float temp2 = temp1 * iwidth / iheight;
                x1 = (int) ((contentWidth - temp2) / 2.0f);
                y1 = getBottomMargin();
                x2 = (int) ((contentWidth + temp2) / 2.0f);
                y2 = temp1 + getBottomMargin();

            } else {
                int temp1 = contentHeight / 2 - getHeightOffset();
                float temp2 = temp1 * iwidth / iheight;
                x1 = (int) (contentWidth - temp2) / 2;
                y1 = getBottomMargin();
                x2 = (int) (contentWidth + temp2) / 2;
                y2 = temp1 + getBottomMargin();

            }

        }

        Rect destRect = new Rect(x1, y1, x2, y2);
        return destRect;
    }

    /**
     * Clears tag fragments, entities and quotes from an attribute value so parseFloat can read it:
     * "\"640\"" becomes 640. Float.parseFloat trims the spaces these replacements leave behind.
     */
    private String stripImageAttributes(String text) {

        return text.replaceAll("<(.?)\\>", " ").replaceAll("<(.*?)\\\n", " ").
                replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " ").replaceAll("\"", "").replaceAll("&#8203;", "");
    }


    /**
     * Maps a few entities to plain characters; &quot; is removed entirely and &amp; becomes a
     * space, so "Tom&nbsp;&amp;&nbsp;Jerry" reads "Tom   Jerry".
     */
    private String unescapeHtml(String text) {
        return text.replaceAll("&nbsp;", " ").replaceAll("&quot;", "").replaceAll("&amp;", " ").replaceAll("&rsquo;", "'").replaceAll("&#39;", "'").replaceAll("&#8203;", "");
    }



    /**
     * Placeholder entry with no sources, no rectangles, index -1 and an empty caption.
     */
    private void addEmptyPage() {
        ArrayList listOfsrc = new ArrayList();
        ArrayList<Rect> listofDest = new ArrayList();
        Images allImages = new Images(listOfsrc, listofDest, -1, "");
        pageImages.add(allImages);
    }

    /**
     * One source and one destination rectangle, numbered with the next imageIndex.
     */
    private void addImageRect(String imageSrc, String text, Rect destRect) {
        ArrayList listOfsrc = new ArrayList();
        listOfsrc.add(imageSrc);
        ArrayList<Rect> listofDest = new ArrayList();
        listofDest.add(destRect);
        Images allImages = new Images(listOfsrc, listofDest, imageIndex++, text);
        pageImages.add(allImages);
    }
    /**
     * Taken from display metrics; returns 0 when context is null.
     */
    private int getScreenWidth() {
        if (context != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            return width;
        }
        return 0;
    }

    private int getScreenHeight() {
        if (context != null) {
            int height = getResources().getDisplayMetrics().heightPixels;
            return height;
        }
        return 0;
    }

    private int getHeightOffset() {

        return headerHeight + footerHeight;
    }

    private int getSideMargin() {
        return paddingSide;
    }

    private int getTopMargin() {
        return paddingSide;
    }

    private int getBottomMargin() {
        return paddingVertical;
    }

    private int getRightMargin() {
        return paddingVertical;
    }


    /**
     * Each field is built with "" +, so a null value becomes the text "null". The article is
     * cached in the parent pager's adapter under this position; buildContent then reads
     * contentHtml from the field.
     */
    private void bindArticleData() {
        magazineName = "" + article.getMagazineName();
        articleTitle = "" + article.getTitle();
        shortDesc = "" + article.getShortDesc();
        byline = "" + article.getMagzByline();
        imageUrl = "" + article.getPrefImg();
        contentHtml = "" + article.getArticleContent();
        ((ArticlePagerAdapter) parentPager.getAdapter()).cacheArticle(article, position);
        setTextList(contentHtml);
    }

    /**
     * Flag 1 hides the free-article counter; any other value shows it.
     */
    public void setArticleCountView() {
        if (articleSummary.getFlag() == 1) {
            articleCountLayout.setVisibility(GONE);
        } else {
            articleCountLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Screen type "1" stacks the two labels vertically with 27dp side margins and 7dp subtitle
     * padding. Other types lay them out side by side, each a fraction of contentWidth converted as
     * dp: portrait divides by 3 for type "2" and 4.5 otherwise, landscape by 3.5 or 5. The
     * subtitle then gets 10dp padding.
     */
    public void setGoldBottom() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        goldBottomLayout.setLayoutParams(params);
        int padding = (int) AppUtils.dpToPixels(7, context);
        LinearLayout.LayoutParams lParams;

        LinearLayout.LayoutParams lParams1;

        if (screenType.equals("1")){
            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);
            padding = (int) (AppUtils.dpToPixels(27, context));
            int margin = (int) AppUtils.dpToPixels(5,context);

            int padding2 = (int) AppUtils.dpToPixels(7, context);

            lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lParams.setMargins(padding, margin, padding, margin);

            lParams1.setMargins(padding, margin, padding, ((int) AppUtils.dpToPixels(10, context)));

            padding = padding2;
        }else {
            goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            goldBottomLayout.setPadding(padding, ((int) AppUtils.dpToPixels(20, context)), padding, ((int) AppUtils.dpToPixels(20, context)));

            float width = 0;

            if(AppUtils.getOrientation(context)== Configuration.ORIENTATION_PORTRAIT){
                width = screenType.equals("2")?AppUtils.dpToPixels(contentWidth/3, context):AppUtils.dpToPixels(contentWidth/4.5f, context);
            }else {
                width = screenType.equals("2")?AppUtils.dpToPixels(contentWidth/3.5f, context):AppUtils.dpToPixels(contentWidth/5, context);

            }
            int pading = ((int) AppUtils.dpToPixels(5, context));
            int padding2 = ((int) AppUtils.dpToPixels(10, context));
            lParams = new LinearLayout.LayoutParams(
                    (int)width, ViewGroup.LayoutParams.WRAP_CONTENT);

            lParams1 = new LinearLayout.LayoutParams(
                    (int)width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(pading, padding2, pading , padding2);
            lParams1.setMargins(pading, padding2, pading , ((int) AppUtils.dpToPixels(10, context)));
            padding = padding2;
        }
        goldTitle.setLines(2);
        goldSubtitle.setSingleLine(true);

        goldSubtitle.setPadding(padding,padding,padding,padding);
        goldTitle.setLayoutParams(lParams);
        goldSubtitle.setLayoutParams(lParams1);

        goldTitle.setGravity(Gravity.CENTER);
        goldSubtitle.setGravity(Gravity.CENTER);
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    public void setMagazineName(String magazineName) {
        this.magazineTitle = magazineName;
    }

    /**
     * Order matters: the map must be built before layout and layout must finish before the page
     * count is shown. A title other than "Magazine" shows the article's magazine name, or hides
     * the title while keeping its space when the magazine or issue id is "0"; otherwise the set
     * title appears in blue with the icon.
     */
    public void setTextList(String text) {
        buildContent();
        layoutContent();
        setArticleCountView();
        if (!magazineTitle.equals("Magazine")) {
            if (magazineName != null) {
                if (articleSummary.getMagid().equals("0") || articleSummary.getIssueid().equals("0")) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setText(magazineName);
                }
            }
            magazineIcon.setVisibility(GONE);
        } else {
            titleView.setText(getMagazineName());
            titleView.setTextColor(Color.parseColor("#3399ff"));
            magazineIcon.setVisibility(VISIBLE);
        }

        pageLabel = getResources().getString(R.string.page);

        // The last character of the page string is dropped before "1/N" is added, where N is the
        // number of page starts.
        pageLabel = pageLabel.substring(0, (pageLabel.length()-1));
        pageNumberView.setText(pageLabel + " 1/" + pageStarts.size());
        // The adapter receives these same list and map objects.
        contentAdapter.setPageData(pageStarts, contentMap, pageImages);
    }

}
