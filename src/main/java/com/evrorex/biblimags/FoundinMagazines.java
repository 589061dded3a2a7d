/*
 * Shows a list of magazine issues that matched a search keyword and lets the user open the article
 * or pay for access to it. The list and keyword come from the launching intent, and tapping a row
 * copies that row's ids into shared selection fields that every later step reads.
 * onMagazineSelected checks four kinds of access and then either opens the issue or shows a
 * paywall dialog offering a gold subscription or a single-issue purchase. Purchases run through
 * IabHelper with request code 10001, or through a web checkout when Play billing is absent.
 * onActivityResult routes the result, using currentSku, to GoldPurchaseHandler or
 * SingleIssuePurchaseTask, whose listener methods this activity implements. For prices,
 * loadCurrencyData must run before computeFormattedPrice, which must run before computeLocalPrice.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dci.evrorex.utils.Values;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.material.snackbar.Snackbar;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetSubscribedIssues;
import com.evrorex.biblimags.models.IssueVersion;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.task.GoldPurchaseHandler;
import com.evrorex.biblimags.task.PurchaseSkuResolver;
import com.evrorex.biblimags.task.SingleIssuePurchaseTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CustomTypefaceSpan;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.evrorex.biblimags.utils.GoldSubscriptionHelper;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.MProgress;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

public class FoundinMagazines extends AppCompatActivity implements
        GoldSubscriptionHelper.SubscriptionCallback,
        GoldPurchaseHandler.PurchaseResultListener,
        SingleIssuePurchaseTask.SingleIssueListener {

    /**
     * Request and result code pairs checked together in onActivityResult. Each branch there needs
     * both codes to match, so RESULT_WEBVIEW and RESULT_PURCHASE can share the value 101 because
     * their request codes differ.
     */
    private static final int REQUEST_LOGIN = 500;
    private static final int RESULT_LOGIN = 111;
    private static final int REQUEST_WEBVIEW = 110;
    private static final int RESULT_WEBVIEW = 101;
    private static final int REQUEST_PURCHASE = 120;
    private static final int RESULT_PURCHASE = 101;

    /**
     * Search results taken from the "categorymodel" intent extra. A row's position in this list is
     * the index its click handler passes to onMagazineSelected and showPaywall.
     */
    private ArrayList<SearchMagazinesModel.Magazines> magazines = new ArrayList<>();
    /**
     * Config rows loaded from the database. showPaywall reads only the first row's issue count,
     * magazine count and free-trial days, and uses fixed text when the list is empty.
     */
    private ArrayList<AppConfigModel> appConfigs = new ArrayList<>();

    /**
     * Assigned only when the store is Google and Play is available, the same condition under which
     * setupBilling runs, because setupBilling reads the public key from it.
     */
    private Values values;
    private MagazineDao database;
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Shares this activity's progress dialog and database, and holds its own copy of the user
     * details, which must be refreshed through setUserDetails after a reload.
     */
    private GoldSubscriptionHelper goldSubscriptionHelper;
    /**
     * Stays null unless Google billing was set up, so purchase code checks it to choose between
     * in-app billing and the web checkout.
     */
    private IabHelper billingHelper;
    /**
     * Loaded in init and reloaded after login, after a web gold checkout and in
     * onGoldStatusUpdated, so access checks see the latest status.
     */
    private UserDetails userDetails;

    private String keyword;
    /**
     * Set by getCurrencySign from a per-currency table and read right afterwards in the same
     * paywall message, so it is only current after that call.
     */
    private String goldPrice = "";
    /**
     * Gold price multiplied by the forex rate and rounded to two decimals by getCurrencySign; for
     * USD and unlisted codes it is set to "9.99" without conversion.
     */
    private String convertedGoldPrice;
    /**
     * Price strings from R.array.price, split on commas. They are passed with identifiers to
     * PurchaseSkuResolver, and loadCurrencyData appends to them on each call.
     */
    private ArrayList<String> priceList = new ArrayList<>();
    /**
     * HTML text for the paywall description. showPaywall sets it for the gold offer and
     * checkIssuePurchase sets it for a single issue.
     */
    private String dialogMessage = "";
    /**
     * The next three default to USD and rate 1 and are replaced by loadCurrencyData from the forex
     * row for the user's country. exchangeRate turns an edition price into the shown price, and
     * currencyRate turns the shown amount into localPrice.
     */
    private String currencyCode = "USD";
    private String exchangeRate = "1";
    private String currencyRate = "1";
    /**
     * Looked up in loadCurrencyData at the position where currencyCode appears in the
     * currency-code array.
     */
    private String currencySign = "";
    /**
     * Holds "<sign> <amount>". Every place that splits it on a space reads element 1 as the
     * number, so this works only while the sign contains no space.
     */
    private String formattedPrice = "";
    /**
     * Sorted numeric copy of priceList built by loadCurrencyData.
     */
    private double[] prices;
    /**
     * Issue rows for the selected magazine and issue. checkIssuePurchase reads the edition price
     * from the first row.
     */
    ArrayList<Issues> issues = new ArrayList<>();
    /**
     * Product ids from R.array.identifier, split on commas. They are matched to prices by
     * PurchaseSkuResolver.
     */
    private ArrayList<String> identifiers = new ArrayList<>();
    /**
     * Set just before a purchase flow launches. onActivityResult compares it with the six gold
     * product ids to decide whether the returned purchase is a gold subscription or a single
     * issue.
     */
    private String currentSku;
    /**
     * The value "Free", compared ignoring case, makes checkIssuePurchase open the article instead
     * of asking for payment.
     */
    private String editionPrice = "";
    /**
     * Shown amount converted with currencyRate and rounded to two decimals. It selects the in-app
     * product and becomes the web checkout's edition price.
     */
    private String localPrice = "";
    /**
     * "1" selects the mobile row layout. Any other value selects the tablet layout, where "3" and
     * "2" also set the title text scale.
     */
    private String screenType;

    /**
     * The next five fields describe the row the user last tapped. onMagazineSelected sets them,
     * and access checks, purchases and openArticle read them later, including after a login round
     * trip.
     */
    private String magazineName = "";
    private String magazineId = "";
    private String issueId = "";
    private String issueDate = "";
    private String pageNo = "";
    /**
     * Set by logPurchaseStart and cleared by the first logPurchaseResult, so each started purchase
     * logs at most one result.
     */
    private boolean purchasePending = false;

    private CoordinatorLayout coordinatorLayout;
    private LinearLayout parentLayout;
    private LinearLayout closeLayout;
    private TextView headerText;
    private MProgress progressWheel;
    /**
     * Set to 1.15 for screen type "3" and 1.1 for "2". For other tablet types it keeps its earlier
     * value, which starts at 0.
     */
    private float textScale;

    /**
     * Created in setupBilling and passed to every launchPurchaseFlow call. It is null when billing
     * was not set up.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;
    /**
     * Built once on first use and reused. onActivityResult checks whether it is still showing to
     * know a paywall was open before login or checkout.
     */
    private Dialog articleDialog;
    /**
     * Visible only on the single-issue paywall. The login branch of onActivityResult reads its
     * visibility to tell which paywall was shown.
     */
    AppCompatTextView buyIssueText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.found_in_magazines_details);
        imageLoader = new ImageLoader(getApplicationContext());
        // init must run first: it loads the user, the intent list and the views that populateList
        // fills.
        init();
        populateList();
        setupCloseButton();
    }

    private void initViews() {
    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        inflater = LayoutInflater.from(this);
        database = new MagazineDao(this);

        // The database is asked for a writable handle only if the first open succeeded, before any
        // of the reads below.
        if (database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        screenType = getResources().getString(R.string.screen_type);
        // Later access checks call getUuID and getUserID on this object without null checks, so a
        // user row is expected to exist.
        userDetails = database.getUserDetails();
        appConfigs.clear();
        appConfigs = database.getAppConfigs();
        setStatusBarColor(R.color.magazineStatusColor);

        coordinatorLayout = findViewById(R.id.related_activity_main);
        parentLayout = findViewById(R.id.parentFrame);
        headerText = findViewById(R.id.activity_related_headerText);
        closeLayout = findViewById(R.id.mLinearClose);
        progressWheel = findViewById(R.id.detail_search_progress_wheel);
        initViews();

        // keyword stays null when the extra is absent, and the next line upper-cases it, so the
        // launching intent must supply "keyword".
        if (getIntent().hasExtra("keyword")) {
            keyword = getIntent().getStringExtra("keyword");
        }
        headerText.setText(keyword.toUpperCase());

        // The unchecked cast expects a serializable list of search results. Without the extra, the
        // list stays empty and populateList adds no rows.
        if (getIntent().hasExtra("categorymodel")) {
            magazines = (ArrayList<SearchMagazinesModel.Magazines>) getIntent().getSerializableExtra("categorymodel");
        }

        goldSubscriptionHelper = new GoldSubscriptionHelper(this, progressDialog, database, new UserDataApi(this));
        goldSubscriptionHelper.setUserDetails(userDetails);

        // In-app billing is prepared only on the Google store with Play available. Otherwise
        // billingHelper stays null and purchases go to WebViewActivity.
        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            values = Values.getInstance();
            setupBilling();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is Activity.RESULT_CANCELED. A cancelled billing request (10001)
        // resets the new-user flag and logs a user cancellation, and every cancelled request
        // returns before billing or other branches see it.
        if (resultCode == 0) {
            if (requestCode == 10001) {
                userDetails = AppUtils.resetNewUserFlag(this);
                logPurchaseResult(getResources().getString(R.string.flurry_record_user_cancelled), "");
            }
            return;
        }

        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            // If the activity was recreated without billing, the helper is set up again so
            // handleActivityResult has an object. Requests the helper does not claim go to the
            // superclass.
            if (billingHelper == null) setupBilling();
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Every branch below reads extras from the returned intent, so a null intent ends handling
        // here.
        if (data == null) return;

        // A result code of -1 is Activity.RESULT_OK for the billing request launched with code
        // 10001. The returned intent carries the purchase JSON under INAPP_PURCHASE_DATA.
        if (10001 == requestCode && -1 == resultCode) {
            String account = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // A currentSku equal, ignoring case, to any of the six gold product ids is treated as
            // a gold subscription. A null, empty or other value goes to the single-issue branch.
            if (currentSku != null && !currentSku.isEmpty() && (
                    currentSku.equalsIgnoreCase(GoldProductIds.specialMonthlySku) ||
                            currentSku.equalsIgnoreCase(GoldProductIds.yearlyGoldSku) ||
                            currentSku.equalsIgnoreCase(GoldProductIds.yearlyOfferSku) ||
                            currentSku.equalsIgnoreCase(GoldProductIds.monthlyGoldSku) ||
                            currentSku.equalsIgnoreCase(GoldProductIds.monthlyLiteSku) ||
                            currentSku.equalsIgnoreCase(GoldProductIds.yearlyLiteSku))) {
                String userId = userDetails.getUserID();
                String sku = this.currentSku;
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String country = userDetails.getCountry_Code();
                logPaymentStart(getResources().getString(R.string.flurry_payment_type_gold), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                // The activity is passed first and implements
                // GoldPurchaseHandler.PurchaseResultListener, whose onPurchaseResult handles the
                // status this handler reports.
                new GoldPurchaseHandler(this, userId, sku, purchaseData, androidId, "1", "", country, account, billingHelper);
            } else {
                String userId = userDetails.getUserID();
                logPaymentStart(getResources().getString(R.string.flurry_payment_type_single), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                // issueId here is the last tapped row's id. The activity implements
                // SingleIssueListener, whose onSinglePurchaseResult logs the outcome.
                new SingleIssuePurchaseTask(this, issueId, userId, SessionUtils.getStore(), purchaseData, account, currentSku, "", "", billingHelper);
            }
        } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_LOGIN) {
            // Returns 101 to this activity's caller to signal that a login happened here.
            setResult(101, new Intent());
            userDetails = database.getUserDetails();
            // A user counts as logged in only when the uuid is non-empty and not "0". Otherwise
            // nothing further happens after login.
            if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equalsIgnoreCase("") && !userDetails.getUuID().equalsIgnoreCase("0")) {
                if (articleDialog != null && articleDialog.isShowing()) {
                    // A visible buy-issue button means the single-issue paywall was open. Access
                    // is checked again the same way as in onMagazineSelected, because the
                    // logged-in account may already own the issue. issueDate must be numeric for
                    // Long.parseLong.
                    if (buyIssueText != null && buyIssueText.getVisibility() == View.VISIBLE) {
                        if (database.hasActiveGold(userDetails.getUuID(), "1") || database.getPurchaseStatus(issueId, magazineId).equals("1") || isIssueSubscribed(magazineId, Long.parseLong(issueDate)) || isMagazineGold()) {
                            openArticle();
                        } else {
                            startPurchase("0", userDetails.getUserID(), userDetails.getUsrEmail());
                        }
                        if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                    } else {
                        // On the gold paywall, an account that already has active gold just closes
                        // the dialog; otherwise the gold purchase starts.
                        if (database.hasActiveGold(userDetails.getUuID(), "1")) {
                            if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                        } else {
                            startPurchase("2", userDetails.getUserID(), userDetails.getUsrEmail());
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_WEBVIEW && resultCode == RESULT_WEBVIEW) {
            try {
                if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                // A "gold" priceIdentifier marks the web gold checkout. The user is reloaded and
                // the helper shows its auto-login dialog. Any other web purchase is verified with
                // the stored auth token instead.
                if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                    userDetails = database.getUserDetails();
                    goldSubscriptionHelper.setAlreadyGoldUser(false);
                    goldSubscriptionHelper.setContext(this);
                    goldSubscriptionHelper.setUserDetails(userDetails);
                    goldSubscriptionHelper.showAutoLoginDialog(false);
                } else {
                    String token = PreferenceHelper.getInstance(this).getAuthToken(this);
                    goldSubscriptionHelper.verifyPurchase(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PURCHASE && resultCode == RESULT_PURCHASE) {
            data.getExtras().getString("issueId");
            try {
                if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                // A single-issue web checkout returned successfully, so the paywall closes and a
                // non-cancellable indeterminate progress dialog is shown while the purchase is
                // verified.
                progressDialog.setMessage(getString(R.string.verfying_your_purchase));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupCloseButton() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Adds one row per search result to parentLayout, with a 5dp spacer before the first row and a
     * divider between rows but not after the last. For three results the order is spacer, row,
     * divider, row, divider, row.
     */
    private void populateList() {
        View view;
        TextView subTitle, date, titles;
        ImageView magThumb, goldShadow, goldIcon;
        CardView container;
        LinearLayout.LayoutParams params;

        for (int i = 0; i < magazines.size(); i++) {
            if (i == 0) {
                View spacer = new View(this);
                spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPixels(5, this)));
                parentLayout.addView(spacer);
            }
            // Reads the screen type from resources again rather than the field. Both come from the
            // same string resource.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                view = inflater.inflate(R.layout.magazine_mobile_list_item, null);
                subTitle = view.findViewById(R.id.subTitle);
                magThumb = view.findViewById(R.id.magazineImg);
                titles = view.findViewById(R.id.mSearchMagName);
                goldShadow = view.findViewById(R.id.imageView_Mag_Gold_Shadow);
                goldIcon = view.findViewById(R.id.imageView_Mag_Gold_Icon);
                date = view.findViewById(R.id.date);
                date.setVisibility(View.GONE);
                container = view.findViewById(R.id.mobile_news_item_container);

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gives the card a 15 pixel right margin, in raw pixels rather than dp.
                params.setMargins(0, 0, 15, 0);
                container.setLayoutParams(params);

                // On the mobile layout, the article title is limited to one line and the magazine
                // name goes in a separate view.
                subTitle.setText(magazines.get(i).getTitle());
                subTitle.setMaxLines(1);
                titles.setText(magazines.get(i).getMagname());

                // Rows without a thumbnail URL hide the image view instead of loading an empty
                // address.
                if (magazines.get(i).getThumb() != null && !magazines.get(i).getThumb().isEmpty()) {
                    magThumb.setVisibility(View.VISIBLE);
                    imageLoader.loadThumbnail(magazines.get(i).getThumb(), magThumb);
                } else {
                    magThumb.setVisibility(View.GONE);
                }

                // getMg equal to "1" marks a gold magazine and shows the gold badge and shadow.
                // The same flag decides which paywall showPaywall offers.
                if (magazines.get(i).getMg().equals("1")) {
                    goldShadow.setVisibility(View.VISIBLE);
                    goldIcon.setVisibility(View.VISIBLE);
                } else {
                    goldShadow.setVisibility(View.GONE);
                    goldIcon.setVisibility(View.GONE);
                }

                // The loop index is copied into a final local so each click handler keeps its own
                // row position.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMagazineSelected(index);
                    }
                });
                parentLayout.addView(view);
            } else {
                if (screenType.equalsIgnoreCase("3")) textScale = 1.15f;
                else if (screenType.equalsIgnoreCase("2")) textScale = 1.1f;

                view = inflater.inflate(R.layout.magazine_tab_list_item, null);
                magThumb = view.findViewById(R.id.magazineImg_type_two);
                date = view.findViewById(R.id.date_type_two);
                titles = view.findViewById(R.id.subTitle_type_two);
                titles.setMaxLines(4);
                goldShadow = view.findViewById(R.id.imageView_Mag_Gold_Shadow_type_two);
                goldIcon = view.findViewById(R.id.imageView_Mag_Gold_Icon_type_two);
                container = view.findViewById(R.id.news_tab_list_container);

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 15, 0);
                container.setLayoutParams(params);

                date.setVisibility(View.GONE);
                // Html.fromHtml decodes markup and entities in the title and magazine name into
                // plain text before they are joined.
                String title = String.valueOf(Html.fromHtml(magazines.get(i).getTitle()));
                String magName = "";
                if (magazines.get(i).getMagname() != null && !magazines.get(i).getMagname().isEmpty())
                    magName = String.valueOf(Html.fromHtml(magazines.get(i).getMagname().trim()));

                if (magazines.get(i).getThumb() != null && !magazines.get(i).getThumb().isEmpty()) {
                    magThumb.setVisibility(View.VISIBLE);
                    imageLoader.loadThumbnail(magazines.get(i).getThumb(), magThumb);
                } else {
                    magThumb.setVisibility(View.GONE);
                }

                // The decoded title and magazine name are joined with a line break and not parsed
                // as HTML again, so the spans below cover title.length() characters as the title.
                SpannableString ss1 = new SpannableString(title + "\n" + magName);
                // The title range is drawn dark, scaled by textScale and monospaced. For a
                // 3-character title and the name "Weekly", the string is 10 characters long; these
                // spans cover 0 to 3 and the next three cover 3 to 10.
                ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, title.length(), 0);
                ss1.setSpan(new RelativeSizeSpan(textScale), 0, title.length(), 0);
                ss1.setSpan(new CustomTypefaceSpan("", Typeface.MONOSPACE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The rest of the text, the line break and the magazine name, is grey, 90 percent
                // size and sans-serif.
                ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), title.length(), ss1.length(), 0);
                ss1.setSpan(new RelativeSizeSpan(0.9f), title.length(), ss1.length(), 0);
                ss1.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), title.length(), ss1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                titles.setText(ss1);

                if (magazines.get(i).getMg().equals("1")) {
                    goldShadow.setVisibility(View.VISIBLE);
                    goldIcon.setVisibility(View.VISIBLE);
                } else {
                    goldShadow.setVisibility(View.GONE);
                    goldIcon.setVisibility(View.GONE);
                }

                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMagazineSelected(index);
                    }
                });
                parentLayout.addView(view);
            }

            // A divider is added only while at least one more row follows.
            if (i < magazines.size() - 1) parentLayout.addView(creatingSpaceLine());
        }
    }

    /**
     * Copies the tapped row into the shared selection fields that the access checks, purchase and
     * login flows read later.
     */
    private void onMagazineSelected(int index) {
        magazineName = magazines.get(index).getMagname();
        magazines.get(index).getIssuename();
        pageNo = magazines.get(index).getPgno();
        magazineId = magazines.get(index).getMagid();
        issueId = magazines.get(index).getIssueid();
        issueDate = magazines.get(index).getIssdate();

        // Access is granted by active gold of type "1", a stored purchase status of "1", a
        // subscription period that contains the issue date, or magazine-level gold. The checks run
        // in that order and stop at the first true one. A non-numeric issue date throws from
        // Long.parseLong.
        if (database.hasActiveGold(userDetails.getUuID(), "1") ||
                database.getPurchaseStatus(issueId, magazineId).equals("1") ||
                isIssueSubscribed(magazineId, Long.parseLong(magazines.get(index).getIssdate())) ||
                isMagazineGold()) {
            openArticle();
        } else {
            showPaywall(index);
        }
    }

    private void showPaywall(int index) {
        // Concatenating with "" turns a null flag into the text "null", which falls through to the
        // single-issue branch instead of throwing.
        String mgType = "" + magazines.get(index).getMg();
        // The full-screen dialog is built once and reused. The views are looked up again on each
        // call.
        if (articleDialog == null) {
            articleDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            articleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            articleDialog.setContentView(R.layout.fragment_detail_article_banner);
            articleDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // If the paywall is already showing, a second tap changes nothing.
        if (articleDialog != null && !articleDialog.isShowing()) {
            TextView txtGoldSubscription = articleDialog.findViewById(R.id.txtGoldSubsc);
            AppCompatTextView txtGoldDescription = articleDialog.findViewById(R.id.txtGoldDesc);
            TextView txtlable1 = articleDialog.findViewById(R.id.txtlable1);
            TextView txtlable2 = articleDialog.findViewById(R.id.txtlable2);
            buyIssueText = articleDialog.findViewById(R.id.txtBuyIssue);
            ImageView goldImg = articleDialog.findViewById(R.id.goldLogo);
            ImageView closeWindow = articleDialog.findViewById(R.id.btnClose);
            txtlable2.setVisibility(View.GONE);
            txtlable1.setVisibility(View.GONE);

            // Gold magazines get the subscription offer, which is shown right away. Other
            // magazines get a single-issue offer, which checkIssuePurchase shows after the price
            // is known.
            if (mgType.equals("1")) {
                String autoRenewal = "";
                // With config rows, the counts and trial length come from the first row. Without
                // them, the text uses fixed counts of 100,000 issues, 3500 magazines and a 30-day
                // trial.
                if (appConfigs.size() > 0) {
                    // Referred users see the Play price of the special monthly product, or "$
                    // 9.99" when no details are cached, with a "Subscribe now" button instead of a
                    // free-trial offer.
                    if (AppUtils.isReferred(this)) {
                        String goldprice = "$ 9.99";
                        SkuDetails details = billingHelper.getSKUDetails(GoldProductIds.specialMonthlySku, true);
                        if (details != null) {
                            goldprice = details.getPrice();
                        }
                        autoRenewal = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " " + appConfigs.get(0).getIssues() + " " + getResources().getString(R.string.issues_from_more_than) + " " + appConfigs.get(0).getMags() + "  magazines just\n\n <font color='#E9CA21'>" + goldprice + " " + getResources().getString(R.string.a_month) + "</font>";
                        this.dialogMessage = autoRenewal;
                        // The description is saved in dialogMessage, and the same local is then
                        // reused for the button caption.
                        autoRenewal = "Subscribe now";
                    } else {
                        // Java evaluates the concatenation left to right, so getCurrencySign()
                        // runs and sets goldPrice before goldPrice is appended. For an INR user
                        // this yields "₹399.00".
                        autoRenewal = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " " + appConfigs.get(0).getIssues() + " " + getResources().getString(R.string.issues_from_more_than) + " " + appConfigs.get(0).getMags() + "  magazines just\n\n <font color='#E9CA21'>" + getCurrencySign() + this.goldPrice + " " + getResources().getString(R.string.a_month) + "</font>";
                        this.dialogMessage = autoRenewal;
                        autoRenewal = getResources().getString(R.string.try_free) + " " + appConfigs.get(0).getFree_trial() + " " + getResources().getString(R.string.days_now);
                    }
                } else {
                    if (AppUtils.isReferred(this)) {
                        String goldprice = "$ 9.99";
                        SkuDetails details = billingHelper.getSKUDetails(GoldProductIds.specialMonthlySku, true);
                        if (details != null) {
                            goldprice = details.getPrice();
                        }
                        autoRenewal = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " 100,000 " + getResources().getString(R.string.issues_from_more_than) + " 3500  magazines just\n\n <font color='#E9CA21'>" + goldprice + " " + getResources().getString(R.string.a_month) + "</font>";
                        this.dialogMessage = autoRenewal;
                        autoRenewal = "Subscribe now";
                    } else {
                        autoRenewal = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " 100,000 " + getResources().getString(R.string.issues_from_more_than) + " 3500  magazines just\n\n <font color='#E9CA21'>" + getCurrencySign() + this.goldPrice + " " + getResources().getString(R.string.a_month) + "</font>";
                        this.dialogMessage = autoRenewal;
                        autoRenewal = getResources().getString(R.string.try_free_for) + " 30 " + getResources().getString(R.string.days_now);
                    }
                }
                buyIssueText.setVisibility(View.GONE);
                txtGoldSubscription.setVisibility(View.VISIBLE);
                goldImg.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the font color tag that highlights the price.
                txtGoldDescription.setText(Html.fromHtml(this.dialogMessage));
                txtGoldSubscription.setText(Html.fromHtml(autoRenewal));
                articleDialog.show();
            } else {
                // When the issue is free, or no row exists even after syncing, checkIssuePurchase
                // opens the article instead of showing the dialog.
                checkIssuePurchase(magazineId, issueId, txtGoldDescription);
                buyIssueText.setVisibility(View.VISIBLE);
                txtGoldSubscription.setVisibility(View.GONE);
                goldImg.setVisibility(View.GONE);
                // On the immediate path, checkIssuePurchase has already set dialogMessage. On the
                // background path, this shows the previous message until onPostExecute replaces
                // the text.
                txtGoldDescription.setText(Html.fromHtml(this.dialogMessage));
            }

            // The handlers are attached again each time so they act on the current selection. A
            // user without an id is sent to login while the dialog stays open, and the login
            // branch of onActivityResult then resumes the single-issue purchase.
            buyIssueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                        Intent intent = new Intent(FoundinMagazines.this, LoginNewActivity.class);
                        intent.putExtra("fromActivity", "Articles");
                        startActivityForResult(intent, REQUEST_LOGIN);
                    } else {
                        if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                        startPurchase("0", userDetails.getUserID(), userDetails.getUsrEmail());
                    }
                }
            });

            // This handler closes the dialog before sending a logged-out user to login. The login
            // branch of onActivityResult acts only while the dialog is showing, so it starts no
            // gold purchase afterwards.
            txtGoldSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                        if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                        Intent intent = new Intent(FoundinMagazines.this, LoginNewActivity.class);
                        intent.putExtra("fromActivity", "Articles");
                        startActivityForResult(intent, REQUEST_LOGIN);
                    } else {
                        if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                        startPurchase("2", userDetails.getUserID(), userDetails.getUsrEmail());
                    }
                }
            });

            articleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {}
            });

            closeWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (articleDialog != null && articleDialog.isShowing()) articleDialog.dismiss();
                }
            });
        }
    }

    /**
     * subscriptionType "2" buys gold and any other value buys the selected issue. paymentMode
     * drops to 0 when no flow could be launched, which skips the start logging at the end. The
     * early return for a missing product id also skips it.
     */
    private void startPurchase(String subscriptionType, String userId, String email) {
        int paymentMode;
        String flurryPayMode;

        if (subscriptionType.equals("2")) {
            paymentMode = 1;
            flurryPayMode = "ArticleSearch_Gold";
            // Only Play availability is checked here. Without Play, the gold purchase goes to the
            // web checkout.
            if (AppUtils.isGooglePlayAvailable(this)) {
                if (billingHelper == null) {
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                    paymentMode = 0;
                } else {
                    String sku = null;
                    // Referred users buy the special monthly product and others buy the monthly
                    // gold product.
                    if (AppUtils.isReferred(this)) sku = GoldProductIds.specialMonthlySku;
                    else sku = GoldProductIds.monthlyGoldSku;

                    if (sku == null || sku.isEmpty()) {
                        showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                        return;
                    }
                    this.currentSku = sku;
                    // The user id replaces the email argument and is sent as the developer
                    // payload.
                    email = userDetails.getUserID();
                    try {
                        billingHelper.launchPurchaseFlow(this, this.currentSku, 10001, "subs", purchaseListener, email);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // flagEndAsync clears IabHelper's in-progress flag, so one retry can
                        // launch if the first attempt failed because another operation was marked
                        // as running. A second failure shows a retry message and disables the
                        // start log.
                        billingHelper.flagEndAsync();
                        try {
                            billingHelper.launchPurchaseFlow(this, this.currentSku, 10001, "subs", purchaseListener, email);
                        } catch (Exception ex) {
                            showSnackbar(getResources().getString(R.string.plz_try_few_seconds));
                            billingHelper.flagEndAsync();
                            ex.printStackTrace();
                            paymentMode = 0;
                        }
                    }
                }
            } else {
                // Web gold checkout. The "gold" priceIdentifier makes the REQUEST_WEBVIEW branch
                // of onActivityResult show the auto-login dialog when it returns.
                String issueType = "2";
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "0" + "");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", issueType);
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0" + "");
                intent.putExtra("priceIdentifier", "gold");
                intent.putExtra("cc_code", userDetails.getCountry_Code());
                intent.putExtra("email", email);
                intent.putExtra("flurry", "ArticleSearch_Gold");
                startActivityForResult(intent, REQUEST_WEBVIEW);
            }
        } else {
            paymentMode = 1;
            flurryPayMode = "ArticleSearch_SI";
            if (billingHelper != null) {
                // The resolver picks the in-app product from localPrice using the price and
                // identifier lists, so loadCurrencyData and the price computations must have run,
                // as they do in checkIssuePurchase.
                PurchaseSkuResolver skuResolver = new PurchaseSkuResolver();
                String sku = skuResolver.resolveSku(localPrice, priceList, identifiers);
                this.currentSku = sku;
                String appVersion = "";
                try {
                    appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The payload has the form userId___issueId___versionName. The version part is
                // empty if the package lookup fails.
                String payload = userDetails.getUserID() + "___" + issueId + "___" + appVersion;
                this.currentSku = sku;
                try {
                    billingHelper.launchPurchaseFlow(this, sku, 10001, "inapp", purchaseListener, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                    billingHelper.flagEndAsync();
                    try {
                        billingHelper.launchPurchaseFlow(this, sku, 10001, "inapp", purchaseListener, payload);
                    } catch (Exception ex) {
                        billingHelper.flagEndAsync();
                        showSnackbar(getResources().getString(R.string.plz_try_few_seconds));
                        ex.printStackTrace();
                        paymentMode = 0;
                    }
                }
            } else {
                // Recomputes localPrice from the amount in formattedPrice. For "€ 4.5" and a
                // currencyRate of 1.1, the result is round(495.0) / 100.0, giving 4.95, which is
                // sent prefixed with "USD ".
                String[] currency = formattedPrice.split(" ");
                float singleCurrencyRate = Float.parseFloat(currency[1]);
                localPrice = String.valueOf(Math.round((singleCurrencyRate * Float.parseFloat(currencyRate)) * 100.0) / 100.0);
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("userId", userDetails.getUserID());
                intent.putExtra("magId", "" + magazineId);
                intent.putExtra("issueId", "" + issueId);
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "USD " + localPrice);
                intent.putExtra("subscription", "0");
                intent.putExtra("itemId", "1");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", "");
                intent.putExtra("cc_code", "" + userDetails.getCountry_Code());
                intent.putExtra("local_cur", "" + currencyCode);
                // The local price is the shown amount after the sign, in the currency named by
                // local_cur.
                intent.putExtra("local_price", "" + formattedPrice.split(" ")[1]);
                intent.putExtra("flurry", "ArticleSearch_SI");
                if (this.articleDialog != null && this.articleDialog.isShowing()) {
                    this.articleDialog.dismiss();
                }
                startActivityForResult(intent, REQUEST_PURCHASE);
            }
        }

        // The type is saved before logPurchaseStart because that method reads it back from
        // preferences.
        if (paymentMode != 0) {
            savePurchaseType(flurryPayMode);
            logPurchaseStart();
        }
    }

    private void setStatusBarColor(int ColorId) {
        // From Lollipop the window colours the status bar itself. On KitKat the helper tints it
        // instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(ColorId));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(ColorId));
        }
    }

    /**
     * Stored under "purchase_type", which all three purchase log methods read; they log nothing
     * while it is empty.
     */
    private void savePurchaseType(String type) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        prefs.putString("purchase_type", type);
    }

    /**
     * Builds a 5dp-high divider with 15 pixel side margins. The margins are set on the same params
     * object already attached, so they still apply.
     */
    private View creatingSpaceLine() {
        View spaceLine;
        int margin1;
        LinearLayout.LayoutParams scrollViewParams;
        spaceLine = inflater.inflate(R.layout.divider, null);
        scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPixels(5, this));
        spaceLine.setLayoutParams(scrollViewParams);
        margin1 = 15;
        scrollViewParams.setMargins(margin1, 0, margin1, 0);
        return spaceLine;
    }

    /**
     * On a pool thread, decides whether the issue is already stored locally. Both the magazine
     * metadata and the issue's own row must exist. If so, the PDF reader opens at the search
     * result's page; otherwise the issue screen opens at page "0". The progress wheel is shown and
     * hidden on the UI thread around the check.
     */
    private void openArticle() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected String doInBackground(String... strings) {
                String isDownloded = "0";
                ArrayList<GetMagazineData> reviewIssueMag = database.getMagazineMetadata(strings[0]);
                ArrayList<Issues> magCheck = database.getIssues(magazineId, "0", issueId);
                if (reviewIssueMag != null && reviewIssueMag.size() > 0 && magCheck != null && magCheck.size() > 0) {
                    isDownloded = "1";
                }
                return isDownloded;
            }

            @Override
            protected void onPostExecute(String isDownloaded) {
                super.onPostExecute(isDownloaded);
                hideProgress();
                if (isDownloaded.equalsIgnoreCase("1")) {
                    Intent i = new Intent(FoundinMagazines.this, PDFActivity.class);
                    i.putExtra("magazineName", magazineName);
                    i.putExtra("magazineId", magazineId);
                    i.putExtra("editionId", "" + issueId);
                    i.putExtra("page", pageNo);
                    i.putExtra("user_selected", "bookmark");
                    i.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing reader in the task instead of
                    // stacking a second one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 104);
                } else {
                    Intent intent = new Intent(FoundinMagazines.this, IssueActivityNew.class);
                    intent.putExtra("magazine_id", magazineId);
                    intent.putExtra("issueId", "" + issueId);
                    intent.putExtra("pNo", "0");
                    startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

    /**
     * Fades the wheel out over the long animation time and removes it from layout only when the
     * fade ends.
     */
    private void hideProgress() {
        progressWheel.animate()
                .alpha(0.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressWheel.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fades the wheel in over the short animation time and marks it visible when the fade ends.
     */
    private void showProgress() {
        progressWheel.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressWheel.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setupBilling() {
        String publicKey = values.getPublicKey();
        billingHelper = new IabHelper(this, publicKey);
        // The setup result is not inspected, so launchPurchaseFlow is reached whether or not setup
        // succeeded.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {}
        });

        // Failed purchases log the billing message as the result. Successful ones are consumed
        // with no callback.
        purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    logPurchaseResult(result.getMessage(), "");
                } else {
                    billingHelper.consumeAsync(purchase, null);
                }
            }
        };
    }

    /**
     * Returns the display sign for the user's currency and, as a side effect, sets goldPrice and
     * convertedGoldPrice. The first forex row for the country gives the code and rate; with no
     * row, USD and rate 1 are used. "$" is the default, so AUD, SGD and unlisted codes also show
     * "$".
     */
    public String getCurrencySign() {
        String sign = "$";
        String code;
        String rate;
        ArrayList<Forex> dcrList = new ArrayList<>();
        dcrList = database.getForexRates(userDetails.getCountry_Code());
        if (dcrList.size() == 0) {
            code = "USD";
            rate = "1";
        } else {
            code = dcrList.get(0).getCurrencyCode();
            rate = dcrList.get(0).getDcr();
        }

        if (code.equals("INR")) {
            this.goldPrice = "399.00";
            // The rate times the local gold price is rounded to two decimals. For ZAR with a rate
            // of 0.055, 0.055 × 79.99 is about 4.39945, which rounds to 440 hundredths, giving
            // 4.4.
            this.convertedGoldPrice = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(this.goldPrice) * 100.0) / 100.0);
            sign = "\u20B9";
        } else if (code.equals("ZAR")) {
            this.goldPrice = "79.99";
            this.convertedGoldPrice = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(this.goldPrice) * 100.0) / 100.0);
            sign = "R";
        } else if (code.equals("AUD")) {
            this.goldPrice = "9.99";
            this.convertedGoldPrice = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(this.goldPrice) * 100.0) / 100.0);
        } else if (code.equals("SGD")) {
            this.goldPrice = "9.99";
            this.convertedGoldPrice = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(this.goldPrice) * 100.0) / 100.0);
        } else if (code.equals("GBP")) {
            this.goldPrice = "9.99";
            this.convertedGoldPrice = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(this.goldPrice) * 100.0) / 100.0);
            sign = "\u00A3";
        } else if (code.equals("USD")) {
            this.goldPrice = "9.99";
            this.convertedGoldPrice = "9.99";
        } else if (code.equals("EUR")) {
            this.goldPrice = "9.99";
            this.convertedGoldPrice = String.valueOf(Math.round(Float.parseFloat(rate) * Float.parseFloat(this.goldPrice) * 100.0) / 100.0);
            sign = "\u20AC";
        } else {
            this.goldPrice = "9.99";
            this.convertedGoldPrice = "9.99";
        }
        return sign;
    }

    /**
     * True only when type "2" gold is active and the current magazineId appears exactly in the
     * first gold row's comma-separated id list. For "12,34", the id "34" matches but " 34" would
     * not.
     */
    private boolean isMagazineGold() {
        if (database.hasActiveGold(database.getUserDetails().getUuID(), "2")) {
            ArrayList<GetMagGold> magGoldList = database.queryGoldMagazines(database.getUserDetails().getUuID(), "2");
            if (magGoldList.size() > 0) {
                String[] goldMagIds = magGoldList.get(0).getMids().split(",");
                if (goldMagIds != null && goldMagIds.length > 0 & goldMagIds.length > 0) {
                    for (int i = 0; i < goldMagIds.length; i++) {
                        if (goldMagIds[i].equals(magazineId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the issue date lies strictly between a subscription's start and end;
     * Long.compareTo returns 1 and -1 for those cases. A date equal to either bound does not
     * count. An exception while comparing returns false, and an empty search list also yields
     * false.
     */
    private boolean isIssueSubscribed(String magId, Long date) {
        ArrayList<GetSubscribedIssues> subsList = database.getSubscriptions2(magId);
        if (subsList != null && subsList.size() > 0 && magazines != null && magazines.size() > 0) {
            for (int i = 0; i < subsList.size(); i++) {
                int r1, r2;
                try {
                    r1 = date.compareTo(subsList.get(i).getStartDate());
                    r2 = date.compareTo(subsList.get(i).getEndDate());
                    if (r1 == 1 && r2 == -1) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Builds flat lists from the comma-separated identifier, price, currency-code and
     * currency-sign arrays, then sets the currency fields from the user's forex row. Code and sign
     * lists must line up by position. currencyCode must appear in the code list, because indexOf
     * returns -1 and get(-1) throws otherwise.
     */
    private void loadCurrencyData() {
        String[] identifier = getResources().getStringArray(R.array.identifier);
        String[] price = getResources().getStringArray(R.array.price);
        String[] currencyCode = getResources().getStringArray(R.array.currencycode);
        String[] currencySign = getResources().getStringArray(R.array.currencysign);
        ArrayList<String> currCode = new ArrayList<>();
        ArrayList<String> currSign = new ArrayList<>();

        for (String i1 : identifier) {
            String str = i1;
            String[] arr = str.split(",");
            for (String s : arr) this.identifiers.add(s);
        }
        for (String i1 : price) {
            String str = i1;
            String[] arr = str.split(",");
            for (String s : arr) this.priceList.add(s);
        }
        for (String str : currencyCode) {
            String[] arr = str.split(",");
            for (String s : arr) {
                currCode.add(s);
            }
        }
        for (String str : currencySign) {
            String[] arr = str.split(",");
            for (String s : arr) currSign.add(s);
        }
        // Each price string must parse as a double, or Double.parseDouble throws.
        this.prices = new double[priceList.size()];
        for (int i = 0; i < priceList.size(); i++) this.prices[i] = Double.parseDouble(priceList.get(i));
        Arrays.sort(prices);

        ArrayList<Forex> dcrList = database.getForexRates(userDetails.getCountry_Code());
        if (dcrList == null || dcrList.size() == 0) {
            this.currencyCode = "USD";
            this.exchangeRate = "1";
            this.currencyRate = "1";
        } else {
            try {
                if (dcrList.size() > 0) {
                    this.currencyCode = dcrList.get(0).getCurrencyCode();
                    this.exchangeRate = dcrList.get(0).getRate();
                    // VND uses a fixed conversion rate instead of the row's value. Any exception
                    // while reading the row restores the USD defaults.
                    if (this.currencyCode.equalsIgnoreCase("VND"))
                        this.currencyRate = "0.000044";
                    else this.currencyRate = dcrList.get(0).getDcr();
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.currencyCode = "USD";
                this.exchangeRate = "1";
                this.currencyRate = "1";
            }
        }
        this.currencySign = currSign.get(currCode.indexOf(this.currencyCode));
    }

    /**
     * Converts the amount after the sign in formattedPrice back with currencyRate, rounded to two
     * decimals, so computeFormattedPrice must run first.
     */
    private void computeLocalPrice(Issues issues) {
        String[] currency = formattedPrice.split(" ");
        float singleCurrencyRate = Float.parseFloat(currency[1]);
        String price = String.valueOf(Math.round((singleCurrencyRate * Float.parseFloat(currencyRate)) * 100.0) / 100.0);
        localPrice = price;
    }

    /**
     * Multiplies the edition price by exchangeRate and rounds it to two decimals. For a price of
     * "2.99" and a rate of 0.92, the result is 2.7508, which rounds to 275 hundredths, giving "€
     * 2.75". Whole results print as, for example, "3.0", and a non-numeric price throws from
     * Float.parseFloat.
     */
    private String computeFormattedPrice(Issues issues) {
        float curryRate = Float.parseFloat(exchangeRate);
        formattedPrice = "" + String.valueOf
                (Math.round(
                        (Float.parseFloat(issues.getEditionPrice()) * curryRate) * 100.0
                ) / 100.0);
        this.formattedPrice = this.currencySign + " " + this.formattedPrice;
        DebugLog.logDebug("issue preice ", "@@@@@@@ " + this.formattedPrice);
        return this.formattedPrice;
    }

    /**
     * Finds the edition price for the selected issue, syncing issue data in the background when no
     * local row exists. A free issue opens directly. A paid issue fills the paywall text with the
     * local price and shows the dialog.
     */
    private void checkIssuePurchase(final String magId, final String issueId, final AppCompatTextView descText) {
        issues.clear();
        issues = database.getIssues(magId, "0", issueId);
        // Currency data must be loaded before the price computations below, which read the sign
        // and rates.
        loadCurrencyData();

        if (issues != null && issues.size() > 0) {
            this.editionPrice = issues.get(0).getEditionPrice();
            if (this.editionPrice.equalsIgnoreCase("Free")) {
                openArticle();
            } else {
                computeFormattedPrice(issues.get(0));
                computeLocalPrice(issues.get(0));
                String purchaseMsg = "<b> <font >" + getResources().getString(R.string.purchase_mag_to_read_art) + "</font> </b><br>"
                        + getResources().getString(R.string.buy_this_issue_for) + "<font color='#E9CA21'> <b> " + formattedPrice + " </b></font>"
                        + getResources().getString(R.string.to_continue_read_this_art);
                dialogMessage = purchaseMsg;
                descText.setText(Html.fromHtml(purchaseMsg));
                if (articleDialog != null && !articleDialog.isShowing()) {
                    articleDialog.show();
                }
            }
        } else {
            // With no local row, the issue list is synced on a pool thread and queried again on
            // the UI thread. If the issue is still missing, the article screen opens anyway.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    syncIssueVersions(magId, issueId);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    showProgress();
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    issues.clear();
                    issues = database.getIssues(magId, "0", issueId);
                    hideProgress();
                    if (issues != null && issues.size() > 0) {
                        editionPrice = issues.get(0).getEditionPrice();
                        if (editionPrice.equalsIgnoreCase("Free")) {
                            openArticle();
                        } else {
                            computeFormattedPrice(issues.get(0));
                            String[] localPrices = formattedPrice.split(" ");
                            float singleCurrencyRate = Float.parseFloat(localPrices[1]);
                            localPrice = String.valueOf(Math.round((singleCurrencyRate * Float.parseFloat(currencyRate)) * 100.0) / 100.0);
                            dialogMessage = "<b> <font >" + getResources().getString(R.string.purchase_mag_to_read_art) + "</font> </b><br>"
                                    + getResources().getString(R.string.buy_this_issue_for) + "<font color='#E9CA21'> <b> " + formattedPrice + " </b></font>"
                                    + getResources().getString(R.string.to_continue_read_this_art);
                            descText.setText(Html.fromHtml(dialogMessage));
                            if (articleDialog != null && !articleDialog.isShowing()) {
                                articleDialog.show();
                            }
                        }
                    } else {
                        openArticle();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on a background thread and blocks on each request through Retrofit's execute. Nothing
     * is fetched when the issue is already stored. Otherwise paging starts from the last stored
     * issue's published date, or from a full request when none is stored, and each page of issues
     * is saved.
     */
    private void syncIssueVersions(String magId, String issueId) {
        ApiServices devClient = ApiServiceFactory.createDevMobileClService();
        ArrayList<GetMagazineData> data = database.getMagazineInfo(magId);
        ArrayList<Issues> edtList = database.getIssues(magId, "0", "");
        String publishedDate = "";
        boolean isSyncRequired = true;
        if (data.size() > 0) {
            Long issueDate;
            String iFirstDate = data.get(0).getAnd_first_issue_date();
            if (edtList != null && edtList.size() > 0) {
                for (int k = 0; k < edtList.size(); k++) {
                    if (edtList.get(k).getEditionId().equalsIgnoreCase(issueId)) {
                        isSyncRequired = false;
                        break;
                    }
                }
                // The last stored issue's published date is the cursor for the first request.
                if (isSyncRequired) {
                    publishedDate = edtList.get(edtList.size() - 1).getEditionPublished();
                }
            }
            if (isSyncRequired) {
                // Paging needs a real first-issue date, non-empty and not "0", as the point at
                // which it stops.
                if (data != null && data.size() > 0 && iFirstDate != null && !iFirstDate.isEmpty() && !iFirstDate.equalsIgnoreCase("0")) {
                    try {
                        issueDate = Long.parseLong(iFirstDate);
                        boolean isAvailable = true;
                        while (isAvailable) {
                            Response<IssueVersion> res;
                            if (publishedDate != null && !publishedDate.isEmpty()) {
                                res = devClient.getIssues(magId, publishedDate, data.get(0).getMag_cdn_ver(), "android").execute();
                            } else {
                                res = devClient.getIssues(magId, data.get(0).getMag_cdn_ver(), "android").execute();
                            }
                            IssueVersion version = res.body();
                            ArrayList<Issues> issuesList = version.getEdt_details();
                            // The version is saved only for the first full request, which is sent
                            // without a published date.
                            if (publishedDate.isEmpty())
                                database.saveIssueVersion(magId, version.getMag_iss_ver());
                            if (issuesList != null && issuesList.size() > 0) {
                                database.saveIssues(magId, "0", issuesList);
                                DebugLog.logDebug("Evrorex", data.get(0).getAnd_first_issue_date());
                                DebugLog.logDebug("Evrorex", issuesList.get(issuesList.size() - 1).getEditionPublished());
                                Long updatesIssueDate = 0l;
                                String lastUpdatedTime = issuesList.get(issuesList.size() - 1).getEditionPublished();
                                if (lastUpdatedTime != null && !lastUpdatedTime.equalsIgnoreCase("0")) {
                                    updatesIssueDate = Long.parseLong(lastUpdatedTime);
                                }
                                DebugLog.logDebug("Evrorex", "" + issueDate.compareTo(updatesIssueDate));
                                // Paging continues while the first-issue date is earlier than the
                                // last date on the page. With a first date of 1000, a page ending
                                // at 1500 fetches again from 1500, and a page ending at 1000
                                // stops. A last date of "0" counts as 0 and also stops.
                                if (issueDate.compareTo(updatesIssueDate) < 0) {
                                    isAvailable = true;
                                } else {
                                    isAvailable = false;
                                }
                                // The cursor moves to the page's last published date for the next
                                // request.
                                publishedDate = issuesList.get(issuesList.size() - 1).getEditionPublished();
                                for (int i = 0; i < issuesList.size(); i++) {
                                    if (issuesList.get(i).getEditionId().equals(issueId)) {
                                        break;
                                    }
                                }
                            } else {
                                // An empty page ends paging. Any exception, such as a null body,
                                // ends the whole sync and leaves the pages already saved.
                                isAvailable = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Once the gold helper has authenticated the user, the gold purchase starts.
     */
    @Override
    public void onUserAuthenticated(String userId, String email) {
        startPurchase("2", userId, email);
    }

    @Override
    public void onSinglePurchaseResult(Flag flag, String title, String purchaseData) {
        // A flag of "1" logs success. Any other flag is logged as a server validation failure, and
        // a null flag is logged as no internet; both show an error message.
        if (flag != null) {
            if (flag.getFlag().equalsIgnoreCase("1")) {
                logPaymentSuccess(purchaseData);
            } else {
                logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), purchaseData);
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            }
        } else {
            logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), purchaseData);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    private void showSnackbar(String message) {
        // The OK action has an empty handler, so tapping it only dismisses the bar.
        Snackbar bar = Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                });
        bar.setActionTextColor(Color.WHITE);
        View sbView = bar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        bar.show();
    }

    @Override
    public void onDatePickerRequested() {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                // The picker starts from the date fields held in AppUtils and cannot go past the
                // current time.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.dayOfMonth);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePickerDialog;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // For request 1, the subscription flow starts whether or not the permission was
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goldSubscriptionHelper.startSubscriptionFlow();
                } else {
                    goldSubscriptionHelper.startSubscriptionFlow();
                }
            }
        }
    }

    @Override
    public void onPurchaseResult(String status, String url) {
        // Status "1" verifies the gold purchase with the stored auth token and logs success.
        // Status "-2" means no internet, and any other value is a server validation failure.
        if (status.equalsIgnoreCase("1")) {
            String token = PreferenceHelper.getInstance(this).getAuthToken(this);
            goldSubscriptionHelper.verifyPurchase(token);
            logPaymentSuccess(url);
        } else if (status.equalsIgnoreCase("-2")) {
            logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), url);
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        } else {
            logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), url);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    @Override
    public void onGoldStatusUpdated(String status) {
        // Reloads the user so later access checks see the new gold status. The status string
        // itself is not read.
        userDetails = database.getUserDetails();
    }

    /**
     * Wraps one screen event in its own Flurry session start and end.
     */
    private void logPaymentStart(String itemName, String id, String id1) {
        FlurryAgent.onStartSession(this);
        EventTracker eventTracker = new EventTracker(this);
        eventTracker.logScreenEvent("FoundInMagazines", itemName, id, id1);
        FlurryAgent.onEndSession(this);
    }

    private void logPurchaseResult(String paymentStatus, String url) {
        // Logs only when a purchase was started here. The flag is cleared first, so a second call
        // logs nothing even if the type check below then returns early.
        if (!purchasePending) return;
        purchasePending = false;

        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        String userId = userDetails.getUserID();
        if (userId == null) userId = "";
        String purchaseType = prefs.getString("purchase_type", "");
        if (purchaseType == null || purchaseType.isEmpty()) return;

        try {
            FlurryAgent.onStartSession(this);
            EventTracker eventTracker = new EventTracker(this);
            eventTracker.logPurchaseResult(purchaseType, paymentStatus, userId, url);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logPurchaseStart() {
        // Marks a purchase as pending even when no purchase type is stored, so a later result may
        // still be checked.
        purchasePending = true;
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        String purchaseType = prefs.getString("purchase_type", "");
        if (purchaseType == null || purchaseType.isEmpty()) return;

        try {
            FlurryAgent.onStartSession(this);
            EventTracker eventTracker = new EventTracker(this);
            eventTracker.logPurchaseStarted(purchaseType);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not clear purchasePending, so a later logPurchaseResult for the same purchase can still
     * log.
     */
    private void logPaymentSuccess(String url) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        String purchaseType = prefs.getString("purchase_type", "");
        if (purchaseType == null || purchaseType.isEmpty()) return;

        try {
            FlurryAgent.onStartSession(this);
            EventTracker eventTracker = new EventTracker(this);
            eventTracker.logPurchaseSuccess(purchaseType, url);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
