/*
 * Binds one horizontal home-page section in a RecyclerView. The items of a HomeSection appear as
 * magazine covers, article cards, category tiles, banners, bookmark page pairs or an add-interest
 * tile, and each click logs an analytics event and opens the matching screen. The constructor
 * measures the screen once through computeLayoutParams, and every cover and bookmark holder reuses
 * the resulting layout params. getItemViewType returns the same type for every position, so
 * onCreateViewHolder picks one layout for the whole section, while onBindViewHolder mostly
 * dispatches on the runtime class of each item. The context is cast to Activity or HomeActivity in
 * several places, so the adapter must live inside such an activity.
 */
package com.evrorex.biblimags.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.LibraryMagazineActivity;
import com.evrorex.biblimags.MagazineCategoryActivity;
import com.evrorex.biblimags.MagazineCategoryDetailActivity;
import com.evrorex.biblimags.MainActivity1;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.goldpayment.GoldPaymentActivity;
import com.evrorex.biblimags.models.BannersNew;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.search.model.PopularKeywords;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.views.MyInterestPopUp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeSectionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items of the section, read from the HomeSection in the constructor; the positions given to
     * the bind and click code index into this list, and the article click forwards the whole list.
     */
    ArrayList<Object> sectionItems;
    /**
     * Single view type for every row, supplied by the caller; onCreateViewHolder maps it to a
     * layout: 1, 9 and 12 are magazines, 2 articles, 3 banners, 5 add interest, 10 categories and
     * 13 bookmarks.
     */
    private int sectionViewType;
     /**
      * Section whose title picks the analytics action on cover clicks; the title Continue Reading
      * also sends cover clicks to the PDF reader instead of the issue screen.
      */
     HomeSection section;
    com.evrorex.biblimags.utils.ImageLoader imageLoader;
    /**
     * Stored value of the filteredMagazines preference, or null when it is unset; only the value
     * "2" changes binding, by hiding non-gold magazine items.
     */
    String filterFlag;
    /**
     * Computed once per adapter in computeLayoutParams; the same instances are set on every bound
     * cover and gold strip, so all covers in the section share one size.
     */
    private FrameLayout.LayoutParams coverLayoutParams,goldIconLayoutParams;
    /**
     * Size of each bookmark page thumbnail; it is assigned only in portrait, so in landscape it
     * stays null and BookmarkViewHolder keeps the sizes from the layout file.
     */
    private LinearLayout.LayoutParams bookmarkLayoutParams;
    private Context context;

    public HomeSectionAdapter2(HomeSection section, Context context, final int sectionViewType) {
        // The context is stored before computeLayoutParams runs, because it is later cast to
        // Activity for window metrics and is used by every click listener.
        this.context = context;
        computeLayoutParams(context);
        this.section = section;
        sectionItems = section.getSectionDataArrayList();
        this.sectionViewType = sectionViewType;
        imageLoader = new com.evrorex.biblimags.utils.ImageLoader(context);
        // When the preference returns null, filterFlag keeps its default null and no item is
        // hidden by the filter.
        if (PreferenceHelper.getInstance(context).getString("filteredMagazines") != null) {
            filterFlag = PreferenceHelper.getInstance(context).getString("filteredMagazines");
        }
    }
    /**
     * Sizes covers, gold strips and bookmark thumbnails as fractions of the display in pixels,
     * choosing divisors by orientation and by the screen_type string resource. The context must be
     * an Activity, since the window manager is reached through a cast. For a portrait 1080x1920
     * screen with screen_type "1", a cover is (int)(1080/2.8)=385 wide and (int)(1920/3.3)=581
     * high.
     */
    public void computeLayoutParams(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        float screenRatio=0;
        if (context != null) {
            screenRatio = AppUtils.getScreenAspectRatio(context, displaymetrics.heightPixels, displaymetrics.widthPixels);
        }
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The resource value selects the size class and is compared as text in the switch.
        final String screenType = context.getResources().getString(R.string.screen_type);
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            // Any screen_type other than "2" or "3" falls into the "1" branch through the shared
            // default label.
            switch (screenType) {
                case "1":
                default:
                    coverLayoutParams = new FrameLayout.LayoutParams((int)(displaymetrics.widthPixels / 2.8), (int) (displaymetrics.heightPixels / 3.3));
                    // The gold strip matches the cover width but has a fixed height of 120 pixels,
                    // and bottom gravity places it along the lower edge of the cover inside its
                    // FrameLayout.
                    goldIconLayoutParams = new FrameLayout.LayoutParams((int)(displaymetrics.widthPixels / 2.8), 120);
                    new RelativeLayout.LayoutParams((int)(displaymetrics.widthPixels / 4.2), (int) (displaymetrics.heightPixels / 4.2));
                    goldIconLayoutParams.gravity = Gravity.BOTTOM;
                    bookmarkLayoutParams = new LinearLayout.LayoutParams((int)(displaymetrics.widthPixels / 2.8), (int) (displaymetrics.heightPixels / 3.3));
                    // For a ratio above 1.7 the cover and bookmark heights use height/3.8 instead
                    // of height/3.3; on a 1920 pixel high display that gives 505 instead of 581,
                    // while widths stay the same.
                    if (screenRatio > 1.7) {
                        coverLayoutParams = new FrameLayout.LayoutParams((int)(displaymetrics.widthPixels / 2.8), (int) (displaymetrics.heightPixels / 3.8));
                        goldIconLayoutParams = new FrameLayout.LayoutParams((int) (displaymetrics.widthPixels / 2.8), 120);
                        new RelativeLayout.LayoutParams((int) (displaymetrics.widthPixels / 3.2), (int) (displaymetrics.heightPixels / 4.8));
                        goldIconLayoutParams.gravity = Gravity.BOTTOM;
                        bookmarkLayoutParams = new LinearLayout.LayoutParams((int) (displaymetrics.widthPixels / 2.8), (int) (displaymetrics.heightPixels / 3.8));
                    }
                    break;
                case "2":
                case "3":
                    // Screen types "2" and "3" fit more covers per row: on a 1536x2048 portrait
                    // display a cover is (int)(1536/3.8)=404 by (int)(2048/4.2)=487, and the gold
                    // strip is narrower than the cover at width/4.5.
                    coverLayoutParams = new FrameLayout.LayoutParams((int)(displaymetrics.widthPixels / 3.8), (int) (displaymetrics.heightPixels / 4.2));
                    goldIconLayoutParams = new FrameLayout.LayoutParams((int) (displaymetrics.widthPixels / 4.5), 120);
                    new RelativeLayout.LayoutParams((int) (displaymetrics.widthPixels / 5.2), (int) (displaymetrics.heightPixels / 5.2));
                    goldIconLayoutParams.gravity = Gravity.BOTTOM;
                    bookmarkLayoutParams = new LinearLayout.LayoutParams((int) (displaymetrics.widthPixels / 3.8), (int) (displaymetrics.heightPixels / 4.2));
                    break;
            }
        }
        else {
            // Landscape uses width/6.5 and a third of the height, so at 1920x1080 a cover is 295
            // by 360; no bookmark params are set on this path.
            coverLayoutParams = new FrameLayout.LayoutParams((int) (displaymetrics.widthPixels / 6.5 ), (displaymetrics.heightPixels /3));
            goldIconLayoutParams = new FrameLayout.LayoutParams((int) (displaymetrics.widthPixels / 6.5 ), 120);
            goldIconLayoutParams.gravity = Gravity.BOTTOM;
        }
    }
    @Override
    public int getItemCount() {
        // Each element of sectionItems gives one row, including items of a class with no binding
        // branch, which then show an unbound view.
        return this.sectionItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = sectionItems.get(position);
        return sectionViewType;
    }

    /**
     * Binds by checking first the add-interest view type, then the runtime class of the item, and
     * last the bookmark view type, so a MagData item in a type 1, 9 or 12 section gets cover
     * binding. The holder class must match the item; a Category item in a section of a type other
     * than 10, for example, would fail the CategoryViewHolder cast. The click listeners capture
     * the position as it was at bind time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Object viewObject = sectionItems.get(position);
        if (holder.getItemViewType() == 5) {
            // In type 5 sections the item is itself a HomeSection, and its title becomes the tile
            // text.
            final HomeSection section = HomeSection.class.cast(viewObject);
            ((AddInterestViewHolder) holder).addInterestText.setText(section.getTitle());
            ((AddInterestViewHolder) holder).addInterestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> logEvent = new HashMap<>();
                    logEvent.put("OS", "Android");
                    logEvent.put("Type", "My Interests Page");
                    logEvent.put("Action", "HP - Add More Interest");
                    logEvent.put("Page", "Home Page");
                    // The click is logged before the network check, so taps made while offline are
                    // counted too.
                    AppUtils.trackAppClick(context, logEvent);
                    // The interest picker opens only with a network connection; otherwise a short
                    // toast is shown and nothing starts. Its result arrives in the activity's
                    // onActivityResult under request code 190.
                    if (AppUtils.isNetworkConnected(context)) {
                        Intent intent = new Intent(context, MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) context).startActivityForResult(intent, 190);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if(viewObject instanceof MagData) {
            final MagData magData = new MagData();
            final MagazineViewHolder magazineViewHolder = ((MagazineViewHolder) holder);
            final MagData magdata = MagData.class.cast(viewObject);
            // The cover URL joins a fixed CDN base with the item's image path and passes through
            // ApiServiceFactory.url before the cached load.
            String url = ApiServiceFactory.url("https://cdn.publisher.example/" + magdata.getImgPath());
            imageLoader.loadImageCached(url, magazineViewHolder.coverImage);
            // Id, name and issue id are copied into finals so the click listener built below can
            // use them.
            final String magazineId = magdata.getObjectID();
            final String magazineName = magdata.getMagName();
            final String editionId = magdata.getIssueId();
            if(coverLayoutParams != null) {
                // The shared params from computeLayoutParams replace the layout file sizes on
                // every bind.
                magazineViewHolder.coverImage.setLayoutParams(coverLayoutParams);
                magazineViewHolder.goldIconContainer.setLayoutParams(goldIconLayoutParams);
            }
            // Gold magazines show the gold strip and their item. With filterFlag "2" a non-gold item is
            // hidden, leaving gold-only content visible. getIsGold() must not return null, or
            // equals throws.
            if (!magdata.getIsGold().equals("1")) {
                magazineViewHolder.goldIconContainer.setVisibility(View.GONE);
                if("2".equals(filterFlag)){
                    magazineViewHolder.itemView.setVisibility(View.GONE);
                }else {
                    // Visibility is set in both branches because holders are recycled: a holder
                    // hidden for a non-gold item must become visible again when it is rebound to
                    // another item.
                    magazineViewHolder.itemView.setVisibility(View.VISIBLE);
                }
            } else {
                magazineViewHolder.goldIconContainer.setVisibility(View.VISIBLE);
                magazineViewHolder.itemView.setVisibility(View.VISIBLE);
            }
            // Routing depends on the section title. Continue Reading opens the reader directly;
            // every other title first logs a title-specific event where one applies and then opens
            // the issue screen.
            magazineViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is an exact, case-sensitive match, while the other titles below are
                    // matched ignoring case.
                    if (section.getTitle().equals("Continue Reading")) {
                        HashMap<String, Object> logEvent = new HashMap<>();
                        logEvent.put("OS", "Android");
                        logEvent.put("Type", "Magazine Reader Page");
                        logEvent.put("Action", "HP - Continue Reading - Magazine Click");
                        logEvent.put("Page", "Home Page");
                        AppUtils.trackAppClick(context, logEvent);
                        // The reader receives the magazine and edition ids; editionId is
                        // concatenated with an empty string, so a null issue id arrives as the
                        // text "null". The context must be a HomeActivity for the cast below, and
                        // the result returns under request code 145.
                        Intent i = new Intent(context, PDFActivity.class);
                        i.putExtra("magazineName", magazineName);
                        i.putExtra("magazineId", magazineId);
                        i.putExtra("editionId", "" + editionId);
                        i.putExtra("comingFrom", "onmydevice");
                        i.setAction(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((HomeActivity) context).startActivityForResult(i, 145);
                    } else {
                        if (section.getTitle().equalsIgnoreCase("Recently Visited")) {
                            HashMap<String, Object> logEvent = new HashMap<>();
                            logEvent.put("OS", "Android");
                            logEvent.put("Type", "Magazine Page");
                            logEvent.put("Action", "HP - Recently Visited - Magazine Click");
                            logEvent.put("Page", "Home Page");
                            AppUtils.trackAppClick(context, logEvent);
                        } else if (section.getTitle().equalsIgnoreCase("My Favorites")) {

                        } else if (getItemViewType(position) == 1) {
                            // Type 1 sections log an event unless the title is the popular
                            // section. New Arrivals gets its own action, and any other title is
                            // embedded in the action text: a section titled Travel logs "HP -
                            // Category - Travel - Magazine Click".
                            if (!section.getTitle().equalsIgnoreCase("POPULAR ON EVROREX")) {
                                if (section.getTitle().equalsIgnoreCase("NEW ARRIVALS")) {
                                    HashMap<String, Object> logEvent = new HashMap<>();
                                    logEvent.put("OS", "Android");
                                    logEvent.put("Type", "Magazine Page");
                                    logEvent.put("Action", "HP - New Arrivals - Magazine Click");
                                    logEvent.put("Page", "Home Page");
                                    AppUtils.trackAppClick(context, logEvent);
                                } else {
                                    HashMap<String, Object> logEvent = new HashMap<>();
                                    logEvent.put("OS", "Android");
                                    logEvent.put("Type", "Magazine Page");
                                    logEvent.put("Action", "HP - Category - " + section.getTitle() + " - Magazine Click");
                                    logEvent.put("Page", "Home Page");
                                    AppUtils.trackAppClick(context, logEvent);
                                }
                            }
                        } else if (getItemViewType(position) == 9) {
                            // Type 9 sections log a similar-magazines click; type 12 sections with
                            // other titles log nothing before navigation.
                            HashMap<String, Object> logEvent = new HashMap<>();
                            logEvent.put("OS", "Android");
                            logEvent.put("Type", "Magazine Page");
                            logEvent.put("Action", "HP - Similar Magazines - Magazine Click");
                            logEvent.put("Page", "Home Page");
                            AppUtils.trackAppClick(context, logEvent);
                        }
                        // Every click outside Continue Reading reaches this point and opens the
                        // issue screen for the magazine id.
                        Intent magintent = new Intent(context, IssueActivityNew.class);
                        magintent.putExtra("magazine_id", magazineId);
                        // Only a HomeActivity host gets a result back, under request code 104; any
                        // other context starts the screen without waiting for a result.
                        if (context instanceof HomeActivity) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                // shared element transition from the cover, shadow and gold badge
                                androidx.core.util.Pair<View, String> pair = androidx.core.util.Pair.create(magazineViewHolder.coverImage, "sectionimage");
                                androidx.core.util.Pair<View, String> pair1 = androidx.core.util.Pair.create(magazineViewHolder.interestShadow, "interest_shadow");
                                androidx.core.util.Pair<View, String> pair2 = androidx.core.util.Pair.create(magazineViewHolder.goldBadge, "mag_gold");
                                androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((HomeActivity) context, pair, pair1, pair2);
                                ((HomeActivity) context).startActivityForResult(magintent, 104, options.toBundle());
                            } else {
                                ((HomeActivity) context).startActivityForResult(magintent, 104);
                            }
                        } else {
                            context.startActivity(magintent);
                        }
                    }
                }
            });
        }
        else if (viewObject instanceof GetDetailedArticles.Articles) {
            final ArticleViewHolder articleViewHolder = ((ArticleViewHolder) holder);
            // Article rows show the title, the magazine name and a reading time that AppUtils
            // formats from time_read; the thumbnail loads from the thumb URL as given.
            final GetDetailedArticles.Articles articles = GetDetailedArticles.Articles.class.cast(viewObject);
            articleViewHolder.articleTitle.setText(articles.getTitle());
            articleViewHolder.articleContent.setText(articles.getMagname());
            String duration = AppUtils.formatReadingTime(articles.getTime_read(), context);
            articleViewHolder.articleDuration.setText(duration);
            String arturl = articles.getThumb();
            imageLoader.loadImageCached(arturl, articleViewHolder.articleImage);
            articleViewHolder.articleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Users whose isNewUser preference is "1" get the auto-login dialog instead of
                    // the reader.
                    if (PreferenceHelper.getInstance(context).getString("isNewUser").equals("1")) {
                        AppUtils.showAutoLoginDialog(context);
                    } else {
                        // Only articles with a non-empty artid open the reader; for any other
                        // article the click does nothing.
                        if (articles.getArtid() != null && !articles.getArtid().equals("")) {
                            if (articles.getArtid() != null) {
                                if (sectionItems.size() > 0) {
                                    HashMap<String, Object> logEvent = new HashMap<>();
                                    logEvent.put("OS", "Android");
                                    logEvent.put("Type", "Article Reader Page");
                                    logEvent.put("Action", "HP - Articles For You - Article Click");
                                    logEvent.put("Page", "Home Page");
                                    AppUtils.trackAppClick(context, logEvent);
                                    // The whole section list and the clicked position are sent, so
                                    // the reader can start at this article. The list travels as a
                                    // Serializable extra, so its elements must be serializable
                                    // when the intent is delivered, and the context must be a
                                    // HomeActivity.
                                    Intent articleIntent = new Intent(context, MainActivity1.class);
                                    articleIntent.putExtra("articlemodel", sectionItems);
                                    articleIntent.putExtra("position", position);
                                    articleIntent.putExtra("from", "articles");
                                    ((HomeActivity) context).startActivityForResult(articleIntent, 145);
                                }
                            }
                        } else if (context instanceof HomeActivity) {
                        }
                    }
                }
            });
        } else if (viewObject instanceof Category) {
            final CategoryViewHolder categoryViewHolder = ((CategoryViewHolder) holder);
            final Category category = Category.class.cast(viewObject);
            // Category tiles show the name and load the image URL as given.
            categoryViewHolder.categoryTitle.setText(category.getName());
            String categoryImageUrl = category.getImage();
            imageLoader.loadImageCached(categoryImageUrl, categoryViewHolder.categoryImage);
            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is logged before the category name is read, so it is sent even
                    // when the lookup below fails.
                    HashMap<String, Object> logEvent = new HashMap<>();
                    logEvent.put("OS", "Android");
                    logEvent.put("Type", "Category Page");
                    logEvent.put("Action", "HP - Popular Categories - Category Click");
                    logEvent.put("Page", "Home Page");
                    AppUtils.trackAppClick(context, logEvent);
                    try {
                        // Re-reads the item at the bind-time position, converts it to JSON with
                        // Gson and takes its name field. If the key is missing or any step throws,
                        // the stack trace is printed and no screen opens.
                        Object object = sectionItems.get(position);
                        Gson gson = new Gson();
                        String jsonInString = gson.toJson(object);
                        JSONObject json = new JSONObject(jsonInString);
                        String categoryName = json.getString("name");
                        // The detail screen receives the category name and the bind-time position
                        // in the list.
                        Intent intent = new Intent(context, MagazineCategoryDetailActivity.class)
                                .putExtra("categoryname", categoryName)
                                .putExtra("position", position);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (viewObject instanceof PopularKeywords) {

        }
        else if (viewObject instanceof BannersNew) {
            final BannerViewHolder bannerViewHolder = ((BannerViewHolder)holder);
            final BannersNew banner = BannersNew.class.cast(viewObject);
            // The banner card is sized from display metrics fetched again on every bind. On a
            // 1080x1920 portrait display the card is 1080/2+1920/6 = 540+320 = 860 pixels wide and
            // 1920/4+20 = 500 pixels high.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width/2+height/6,height/4+20);
            bannerViewHolder.bannerCard.setLayoutParams(params);
            // Compat padding, zero elevation and a 10 pixel radius give the banner its rounded
            // frame without a shadow.
            bannerViewHolder.bannerCard.setUseCompatPadding(true);
            bannerViewHolder.bannerCard.setCardElevation(0);
            bannerViewHolder.bannerCard.setRadius(10);
            // The banner's third image path is the one shown in this row.
            String img = banner.getImagePath3();
            imageLoader.loadImageCached(img, bannerViewHolder.bannerImage);

            bannerViewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a banner named exactly "Free Trial" logs the free-trial action; every
                    // other banner, including one with a null name, logs the generic banner
                    // action.
                    String type = banner.getType();
                    final String unit_id = banner.getUnit_id();
                    String superCatName = banner.getBannerName();
                    if (superCatName!=null && superCatName.equals("Free Trial")) {
                        HashMap<String, Object> logEvent = new HashMap<>();
                        logEvent.put("OS", "Android");
                        logEvent.put("Type", " Gold Subscription Page");
                        logEvent.put("Action", "HP - MG Free Trial Banner");
                        logEvent.put("Page", "Home Page");
                        AppUtils.trackAppClick(context, logEvent);
                    }else {
                        HashMap<String, Object> logEvent = new HashMap<>();
                        logEvent.put("OS", "Android");
                        logEvent.put("Type", " Gold Subscription Page");
                        logEvent.put("Action", "HP - MG Banner");
                        logEvent.put("Page", "Home Page");
                        AppUtils.trackAppClick(context, logEvent);
                    }
                    // The type string selects the destination: "2" the issue screen, "1" the
                    // category list, "3" or "5" gold payment, "6" a web page and "11" a library.
                    // Any other type only logs the click above and opens nothing.
                    if (type.equals("2")) {
                        Intent magintent = new Intent(context, IssueActivityNew.class);
                        magintent.putExtra("magazine_id", unit_id);
                        magintent.putExtra("magazine_name", superCatName);
                        // Analytics runs in its own try block before navigation; if the Flurry
                        // session or either event fails, the exception goes to CrashReporter and
                        // the issue screen still opens with request code 104.
                        try {
                            FlurryAgent.onStartSession(context);
                            EventTracker eventTracker = new EventTracker(context);
                            eventTracker.logEvent("MagazineBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, Object> logEvent = new HashMap<>();
                            logEvent.put("Name", "MagazineBanner");
                            logEvent.put("ID", unit_id);
                            logEvent.put("Type", "Magazine");
                            logEvent.put("OS", "Android");
                            AppUtils.trackBannerClick(context, logEvent);
                        } catch (Exception e) {
                            CrashReporter.recordException2(e);
                        }
                        ((Activity) context).startActivityForResult(magintent, 104);
                    } else if (type.equals("1")) {
                        // For category banners, unit_id is the category id, the banner name
                        // becomes the title, and flag 4 is passed to the category screen.
                        Intent catintent = new Intent(context, MagazineCategoryActivity.class);
                        catintent.putExtra("categoryname", superCatName);
                        catintent.putExtra("categoryid", unit_id);
                        catintent.putExtra("flag", 4);
                        try {
                            FlurryAgent.onStartSession(context);
                            EventTracker eventTracker = new EventTracker(context);
                            eventTracker.logEvent("MagazineCategoryBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, Object> logEvent = new HashMap<>();
                            logEvent.put("Name", "MagazineCategoryBanner");
                            logEvent.put("ID", unit_id);
                            logEvent.put("Type", "Category");
                            logEvent.put("OS", "Android");
                            AppUtils.trackBannerClick(context, logEvent);
                        } catch (Exception e) {
                            CrashReporter.recordException2(e);
                        }
                        ((Activity) context).startActivityForResult(catintent, 104);
                    }
                    else if (type.equals("3") || type.equals("5")) {
                        // Here the payment screen starts inside the try, with empty magazine id
                        // and name, so a failure in starting it or in logging is only printed. Its
                        // result returns under request code 55.
                        try {
                            Intent intent = new Intent(context, GoldPaymentActivity.class);
                            intent.putExtra("isFromIssueActivity", "no");
                            intent.putExtra("magazineId", "");
                            intent.putExtra("magazineName", "");
                            ((Activity) context).startActivityForResult(intent, 55);
                            HashMap<String, Object> logEvent = new HashMap<>();
                            logEvent.put("Name", "EvrorexGold");
                            logEvent.put("ID", unit_id);
                            logEvent.put("Type", "Magazine");
                            logEvent.put("OS", "Android");
                            AppUtils.trackBannerClick(context, logEvent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("6")) {
                        // For web banners, unit_id carries the page URL, and the page opens with
                        // startActivity, so no result comes back.
                        Intent wintent = new Intent(context, WebPageActivity.class);
                        wintent.putExtra("url", unit_id);
                        try {
                            FlurryAgent.onStartSession(context);
                            EventTracker eventTracker = new EventTracker(context);
                            eventTracker.logEvent("MagazineWebLinkBanner");
                            FlurryAgent.onEndSession(context);
                            HashMap<String, Object> logEvent = new HashMap<>();
                            logEvent.put("Name", "MagazineWebLinkBanner");
                            logEvent.put("ID", unit_id);
                            logEvent.put("Type", "Link");
                            logEvent.put("OS", "Android");
                            AppUtils.trackBannerClick(context, logEvent);
                        } catch (Exception e) {
                            CrashReporter.recordException2(e);
                        }
                        context.startActivity(wintent);
                    } else if (type.equals("11")) {
                        // Library banners use the banner id rather than unit_id as libraryId, and
                        // pass the type "11" on as libraryType.
                        String id = banner.getBannerID();
                        ((Activity) context).startActivityForResult(new Intent(context, LibraryMagazineActivity.class).putExtra("libraryId", id).putExtra("libraryName", superCatName).putExtra("libraryType", type), 104);
                        HashMap<String, Object> logEvent = new HashMap<>();
                        logEvent.put("Name", superCatName);
                        logEvent.put("ID", id);
                        logEvent.put("Type", "Library");
                        logEvent.put("OS", "Android");
                        AppUtils.trackBannerClick(context, logEvent);
                    }


                }
            });
        } else if(holder.getItemViewType() == 13) {
            // Bookmark rows pair two page thumbnails from files stored on the device. The page
            // string from getPi is split on "-", and its first part is trimmed and parsed, so a
            // value that is not a number throws NumberFormatException.
            final Bookmarks bookmarks = Bookmarks.class.cast(viewObject);
            final BookmarkViewHolder bookmarkViewHolder = ((BookmarkViewHolder)holder);
            Object object = sectionItems.get(position);
            String[] pi = bookmarks.getPi().split("-");
            pi[0] = pi[0].trim();
            int leftPage,rightPage;

            // pick the two page thumbnails shown side by side for the bookmarked page
            if(Integer.parseInt(pi[0]) % 2 == 0 ){
                leftPage = Integer.parseInt(pi[0])-1;
                rightPage = Integer.parseInt(pi[0]);
            }
             else{
                leftPage = Integer.parseInt(pi[0])-2;
                rightPage = Integer.parseInt(pi[0])-1;
            }
            // Thumbnail paths repeat the magazine id twice under the storage root, then add the
            // issue id and the page with suffix _1; page 7 of issue 42 in magazine 9 becomes
            // storagePath/9/9/42/7_1 behind the file scheme.
            String leftImgUrl = "file://" + EvrorexApp.storagePath + "/"+bookmarks.getMid()+ "/"+bookmarks.getMid()+"/"+bookmarks.getIss_id()+"/"+ Integer.toString(leftPage) +"_1";
            String rightImgUrl = "file://" + EvrorexApp.storagePath + "/"+bookmarks.getMid()+ "/"+bookmarks.getMid()+"/"+bookmarks.getIss_id()+"/"+ Integer.toString(rightPage) +"_1";
            imageLoader.loadImageCached(leftImgUrl,bookmarkViewHolder.leftImage);
            imageLoader.loadImageCached(rightImgUrl,bookmarkViewHolder.rightImage);

            bookmarkViewHolder.bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> logEvent = new HashMap<>();
                    logEvent.put("OS", "Android");
                    logEvent.put("Type", "Magazine Reader Page");
                    logEvent.put("Action", "HP - My Bookmarks - Click");
                    logEvent.put("Page", "Home Page");
                    AppUtils.trackAppClick(context, logEvent);
                    // The click parses the page string again and passes its first part as pNo, not
                    // the computed thumbnail page numbers; geoBlock is false and the bookmark flag
                    // is true.
                    String[] pi = bookmarks.getPi().split("-");
                    pi[0] = pi[0].trim();
                    Intent magintent = new Intent(context, IssueActivityNew.class);
                    magintent.putExtra("geoBlock", false);
                    magintent.putExtra("magazine_id", bookmarks.getMid() + "");
                    magintent.putExtra("issueId", bookmarks.getIss_id()+"");
                    magintent.putExtra("pNo", pi[0]);
                    magintent.putExtra("Homesecreen_boomark",true);
                    ((Activity)context).startActivityForResult(magintent,104);
                }
            });
        }
    }

    /**
     * Chooses the layout from the section's single view type. Unknown types get an empty View
     * wrapped in a MagazineViewHolder; its lookups find no views, so all of its view fields are
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == 1 || viewType == 9 || viewType == 12){
            View v =  null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_sectionadapter, parent, false);
            viewHolder = new MagazineViewHolder(v);
        }else if(viewType == 2) {
            View v =  null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new,parent,false);
            viewHolder = new ArticleViewHolder(v);
        }else if(viewType == 10) {
            View v =  null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new,parent,false);
            viewHolder = new CategoryViewHolder(v);
        }else if(viewType == 5){
            View v = null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_more_interest_new,parent,false);
            viewHolder = new AddInterestViewHolder(v);
        }else if(viewType == 3){
            View v = null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banners_layout,parent,false);
            viewHolder = new BannerViewHolder(v);
        } else if(viewType == 13) {
            View v = null;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_bookmark, parent, false);
            viewHolder = new BookmarkViewHolder(v);
        } else{
            View layout = new View(parent.getContext());
            viewHolder = new MagazineViewHolder(layout);
        }
        return viewHolder;
    }

    /**
     * Holds the cover, its shadow, the gold badge and the gold strip container; the first three
     * also serve as shared elements in the issue screen transition.
     */
    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage, interestShadow,goldBadge;
        private  FrameLayout goldIconContainer;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView)itemView.findViewById(R.id.topIssue_mobile_imageView);
            interestShadow = (ImageView) itemView.findViewById(R.id.interest_shadow);
            goldBadge = (ImageView)itemView.findViewById(R.id.mag_gold);
            goldIconContainer = (FrameLayout)itemView.findViewById(R.id.mag_issue_gold_icon);
        }

    }

    /**
     * Holds the add-interest tile, whose whole layout is the click target, and its title text.
     */
    public class AddInterestViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout addInterestLayout;
        private TextView addInterestText;

        public AddInterestViewHolder(View itemView) {
            super(itemView);
            addInterestLayout = (RelativeLayout)itemView.findViewById(R.id.add_interest);
            addInterestText  = (TextView)itemView.findViewById(R.id.addinterest);
        }
    }

    /**
     * Holds the article thumbnail, which is the click target, and the three text lines.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private ImageView articleImage;
        private TextView articleTitle,articleContent,articleDuration;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            articleImage = (ImageView)itemView.findViewById(R.id.article_image);
            articleTitle = (TextView)itemView.findViewById(R.id.article_title);
            articleContent = (TextView)itemView.findViewById(R.id.article_content);
            articleDuration  =(TextView)itemView.findViewById(R.id.article_duration);
        }
    }


    /**
     * Holds a category tile; clicks are taken by the whole item view.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView categoryImage;
        private TextView categoryTitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryImage = (ImageView)itemView.findViewById(R.id.popular_cat_image);
            categoryTitle= (TextView)itemView.findViewById(R.id.popular_cat_title);
            RelativeLayout relativeLayout= (RelativeLayout)itemView.findViewById(R.id.popular_cat_lay);
        }
    }

    /**
     * Holds the banner card, which is resized on each bind, and the image that takes clicks.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;
        private CardView bannerCard;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView)itemView.findViewById(R.id.img_banner);
            bannerCard = (CardView)itemView.findViewById(R.id.banners_card_view);
        }
    }

    /**
     * Holds the two page thumbnails and the layout that takes clicks for the whole bookmark.
     */
    public class BookmarkViewHolder extends  RecyclerView.ViewHolder {
        private ImageView leftImage,rightImage;
        private LinearLayout bookmarkLayout;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            leftImage = (ImageView)itemView.findViewById(R.id.leftimage);
            rightImage = (ImageView)itemView.findViewById(R.id.rightimage);
            bookmarkLayout = (LinearLayout)itemView.findViewById(R.id.bookmark_layout);
            // The params are applied once, at creation; this works because the constructor runs
            // computeLayoutParams before any holder exists. Both thumbnails share the same params
            // instance.
            if(bookmarkLayoutParams != null) {
                leftImage.setLayoutParams(bookmarkLayoutParams);
                rightImage.setLayoutParams(bookmarkLayoutParams);
            }
        }
    }


}
