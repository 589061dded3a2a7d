/*
 * Runs the Gold subscription purchase screen. It asks the server for prices in the user's
 * currency, falling back to fixed USD prices. It then overrides them with store SKU prices from
 * IabHelper and draws the plan cards and terms one second later. A tap picks the family, personal,
 * yearly or monthly product; for country code IN a PaymentMethodsDialog first picks a payment
 * method, whose callback sets offerId and starts the flow. Option 1 goes through in-app billing
 * and other options through BrainTreePaymentActivity, while guests are authenticated with
 * GuestAuthTask first. Results come back through onActivityResult and the helper callbacks, which
 * verify the purchase and finish with result code 65.
 */
package com.evrorex.biblimags.goldpayment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.dci.evrorex.utils.Values;
import com.flurry.android.FlurryAgent;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.BrainTreePaymentActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.WebViewActivity;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.SubscriptionPricesAndIdentifiers;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.task.GoldPurchaseHandler;
import com.evrorex.biblimags.task.GuestAuthTask;
import com.evrorex.biblimags.task.SyncTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.evrorex.biblimags.utils.GoldSubscriptionHelper;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the listener for the helpers it creates: GuestAuthTask hands control back through
 * onSuccess or onFailure, GoldPurchaseHandler through onPurchaseResult, SyncTask through
 * onSyncComplete, GoldSubscriptionHelper through onGoldStatusUpdated, and PaymentMethodsDialog
 * through the four payment-method callbacks.
 */
public class GoldPaymentActivity extends AppCompatActivity implements GuestAuthTask.AuthCallback, GoldPurchaseHandler.PurchaseResultListener, SyncTask.SyncListener, GoldSubscriptionHelper.SubscriptionCallback, PaymentMethodsDialog.PaymentMethodListener {

    private RelativeLayout goldFrameLayout;
    private FrameLayout goldAnimateLayout;
    private LinearLayout goldContentLayout;
    /**
     * Holds only the most recent dialog made by showProgress; hideProgress dismisses this one,
     * while dialogs from showErrorDialog are never stored here.
     */
    private PaymentProgressDialog progressDialog;
    private TextView afterTrialText;
    private TextView firstMonthFreeText;
    private TextView familyPriceText;
    private TextView personalPriceText;
    private TextView termsText;
    private CardView familyCard;
    private CardView personalCard;
    private Button tryFreeButton;
    private Button subscribeButton;
    private RelativeLayout personalAccessLayout;
    private RelativeLayout familyAccessLayout;
    private ImageView familyCheckImage;
    private ImageView personalCheckImage;
    private boolean planSelected;
    /**
     * Set to "Gold" by every start*Purchase method before a flow launches; the Braintree success
     * branch of onActivityResult reads it to choose the payment-type label.
     */
    private String purchaseCategory;

    private ImageView closeButton;
    private Values valuesConfig;
    private UserDetails userDetails;
    /**
     * Becomes true in logPurchaseStart and gates logPaymentFailure, so failures are reported only
     * after a purchase was started from this screen.
     */
    private boolean purchaseStarted;
    private MagazineDao userDb;
    /**
     * Built at the end of initViews with the loaded user details; used when fromIssueFlag is "no"
     * to verify the pending purchase record, and it answers through onGoldStatusUpdated.
     */
    private GoldSubscriptionHelper verifier;

    /**
     * Copied from the "isFromIssueActivity" intent extra; "yes" routes verification through
     * SyncTask, "no" through verifier, and any other value leaves verifyPurchase doing nothing.
     */
    private String fromIssueFlag;
    private String magazineName = "";
    private UserDataApi localStore;
    private TextView familySavePriceText;
    private TextView familyOriginalPriceText;
    private TextView personalOriginalPriceText;
    private String currencyCode;
    private IabHelper iabHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    /**
     * Product id of the chosen plan, written by the try-free handler and by selectPlan, then
     * passed on by the start*Purchase methods.
     */
    private String selectedSkuId;

    /**
     * SKU of the flow in progress; set by startPurchase and overwritten in onActivityResult with
     * the productId parsed from the returned purchase data.
     */
    private String purchasedSku;
    /**
     * Display string of the family price when the offer is active, otherwise of the yearly price;
     * first from the server or defaults, then from the store.
     */
    private String familyOrYearlyPrice;
    private String monthlyPrice;
    private String personalPrice;
    private Bundle loginArgs;
    /**
     * Plain numeric text of the monthly price (for example "9.99"), recorded as the amount in the
     * pending purchase record for monthly SKUs.
     */
    private String monthlyPriceValue;
    private String yearlyPriceValue;
    private String personalPriceValue;
    /**
     * Price of the yearly SKU, shown struck through as the original price beside the offer cards.
     */
    private String yearlyPriceText;
    /**
     * Posted once by refreshSkuPrices to draw the prices after a one-second delay.
     */
    private Runnable timeoutRunnable;
    private ArrayList<Forex> forexList = new ArrayList<>();

    /**
     * Starts true because initViews highlights the family card by default; the card taps switch it
     * and selectPlan reads it.
     */
    private boolean familySelected = true;
    /**
     * Sent as the "duration" extra to the Braintree and web payment screens: "1" for the monthly
     * flow and "6" for the other start*Purchase flows.
     */
    private String duration1 = "1";
    /**
     * Set by selectPlan to "FAMILY", "PERSONAL" or "YEARLY" and passed to PaymentMethodsDialog; it
     * stays null until selectPlan sets it, and the subscribe button shows no dialog while it is
     * null.
     */
    private String paymentOption;
    private String screenType = "1";
    /**
     * Set by the payment-method callbacks from the chosen plan; it travels as magId1 or as the
     * "purchaseType" bundle value and reaches the Braintree screen as "magId".
     */
    private String offerId;
    private Handler handler = new Handler();
    /**
     * True when the intent carries "sendMagclevertap"; it switches the click-tracking labels to
     * the "MGP"/"Mgz Gold" variants instead of "GP"/"Gold".
     */
    private boolean fromMagClevertap= false;

    /**
     * The flag is set before the preference check, so failure logging is enabled even when no
     * "purchase_type" is stored; each event gets its own analytics session, and exceptions are
     * swallowed so tracking cannot stop the purchase.
     */
    private void logPurchaseStart() {

        purchaseStarted = true;
        String paymentInfo = PreferenceHelper.getInstance(this).getString("purchase_type","");
        if (paymentInfo != null && !paymentInfo.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this);
                new EventTracker(this).logPurchaseStarted(paymentInfo);
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs a successful purchase with the store or Braintree transaction id, only when a
     * "purchase_type" preference exists; any exception is printed and ignored.
     */
    private void logPurchaseEvent(String storeTransactionId) {
        String paymentInfo1 = PreferenceHelper.getInstance(this).getString("purchase_type","");
        if (paymentInfo1 != null && !paymentInfo1.isEmpty()){
            try {
                FlurryAgent.onStartSession(this);
                new EventTracker(this).logPurchaseSuccess(paymentInfo1,storeTransactionId);
                FlurryAgent.onEndSession(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds UserDataApi on the thread pool, so localStore stays null until that background job
     * has run; requestPurchaseVerification hands the field to SyncTask.
     */
    private void initDataHelperAsync() {
        AsyncTask<Void, Void, Void> th = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                localStore = new UserDataApi(GoldPaymentActivity.this);
                return null;
            }
        };
        th.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called after a Braintree payment succeeds. "yes" reloads the user and verifies via SyncTask;
     * "no" passes the stored pending-purchase record to verifier; a null or empty flag does
     * nothing.
     */
    private void verifyPurchase() {
        if (fromIssueFlag != null && (!fromIssueFlag.equalsIgnoreCase(""))) {
            if (fromIssueFlag.equalsIgnoreCase("yes")) {
                userDetails = userDb.getUserDetails();
                requestPurchaseVerification();
            } else if ((!fromIssueFlag.equalsIgnoreCase("")) && (fromIssueFlag.equalsIgnoreCase("no"))) {
                String savedRecord = PreferenceHelper.getInstance(GoldPaymentActivity.this).getPendingPurchase(this);
                verifier.verifyPurchase(savedRecord);
            }
        }
    }


    /**
     * Expects each price in the form "<symbol> <amount>" and keeps the part after the first
     * whitespace without commas: "$ 59.99" gives "59.99" and "₹ 1,299.00" gives "1299.00". A
     * string without whitespace throws at index 1, which is caught, leaving that value and every
     * later one unchanged.
     */
    private void parsePriceStrings() {
        try {
            yearlyPriceValue = familyOrYearlyPrice.split("\\s")[1].replace(",", "");
            familyOrYearlyPrice.split("\\s")[0].replace(",", "");
            monthlyPriceValue = monthlyPrice.split("\\s")[1].replace(",", "");
            monthlyPrice.split("\\s")[0].replace(",", "");
            personalPriceValue = personalPrice.split("\\s")[1].replace(",", "");
            personalPrice.split("\\s")[0].replace(",", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the server prices with the store's SKU details where the store has them. The
     * numeric value comes from micro-units: a micro price of "9990000" becomes 9990000 / 1000000 =
     * 9.99, stored as "9.99".
     */
    private void refreshSkuPrices() {
        // Referred users are priced on the special monthly SKU; everyone else on the regular
        // monthly Gold SKU.
        if (AppUtils.isReferred(this)) {
            SkuDetails skuPrice;
            if (iabHelper != null) {
                skuPrice = iabHelper.getSKUDetails(GoldProductIds.specialMonthlySku, true);
                if (skuPrice != null && skuPrice.getPrice() != null && !skuPrice.getPrice().equalsIgnoreCase("")) {
                    monthlyPrice = skuPrice.getPrice();
                    Float f = Float.parseFloat(skuPrice.getmPriceMicro());
                    monthlyPriceValue = String.valueOf(f / 1000000);

                    skuPrice.getCurrency();
                }
            }
        } else {
            SkuDetails skuPrice;
            if (iabHelper != null) {
                skuPrice = iabHelper.getSKUDetails(GoldProductIds.monthlyGoldSku, true);
                if (skuPrice != null && skuPrice.getPrice() != null && !skuPrice.getPrice().equalsIgnoreCase("")) {
                    monthlyPrice = skuPrice.getPrice();
                    Float f = Float.parseFloat(skuPrice.getmPriceMicro());
                    monthlyPriceValue = String.valueOf(f / 1000000);

                    skuPrice.getCurrency();

                }
            }
        }

        // With the offer active, the family SKU fills the family card and the yearly offer SKU
        // fills the personal card; otherwise the yearly Gold SKU fills the single card.
        if (AppUtils.isGoldOfferAvailable(this)) {
            SkuDetails skuPrice;
            if (iabHelper != null) {
                skuPrice = iabHelper.getSKUDetails(GoldProductIds.familyShareSku, true);
                if (skuPrice != null && skuPrice.getPrice() != null && !skuPrice.getPrice().equalsIgnoreCase("")) {
                    familyOrYearlyPrice = skuPrice.getPrice();
                    Float f = Float.parseFloat(skuPrice.getmPriceMicro());
                    yearlyPriceValue = String.valueOf(f / 1000000);
                    skuPrice.getCurrency();

                }
            }
            if (iabHelper != null) {
                skuPrice = iabHelper.getSKUDetails(GoldProductIds.yearlyOfferSku, true);
                if (skuPrice != null && skuPrice.getPrice() != null && !skuPrice.getPrice().equalsIgnoreCase("")) {
                    personalPrice = skuPrice.getPrice();
                    Float f = Float.parseFloat(skuPrice.getmPriceMicro());
                    personalPriceValue = String.valueOf(f / 1000000);
                    skuPrice.getCurrency();

                }
            }

        } else {
            SkuDetails skuPrice;
            if (iabHelper != null) {
                skuPrice = iabHelper.getSKUDetails(GoldProductIds.yearlyGoldSku, true);
                if (skuPrice != null && skuPrice.getPrice() != null && !skuPrice.getPrice().equalsIgnoreCase("")) {
                    familyOrYearlyPrice = skuPrice.getPrice();
                    yearlyPriceText = skuPrice.getPrice();
                    Float f = Float.parseFloat(skuPrice.getmPriceMicro());
                    yearlyPriceValue = String.valueOf(f / 1000000);
                    skuPrice.getCurrency();

                }
            }
        }

        // Always read from the yearly Gold SKU, whatever the branch above chose, because it is the
        // struck-through reference price in updatePriceViews.
        if (iabHelper != null) {
            SkuDetails skuPrice;
            skuPrice = iabHelper.getSKUDetails(GoldProductIds.yearlyGoldSku, true);
            if (skuPrice != null && skuPrice.getPrice() != null && !skuPrice.getPrice().equalsIgnoreCase("")) {
                yearlyPriceText = skuPrice.getPrice();
            }
        }

        // The runnable draws the prices and then removes any further posts of itself from the
        // handler.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                updatePriceViews();
                handler.removeCallbacks(timeoutRunnable);
            }
        };

        // The views are filled one second later, on the handler created with the activity.
        handler.postDelayed(timeoutRunnable, 1000);
    }



    /**
     * Runs the price request off the main thread on BaseAsyncTask.executor, then chains
     * parsePriceStrings and refreshSkuPrices on the main thread.
     */
    private void fetchSubscriptionPrices() {
        (new BaseAsyncTask<Void, Void, SubscriptionPricesAndIdentifiers>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected SubscriptionPricesAndIdentifiers doInBackground(Void... voids) {
                try {
                    // Synchronous Retrofit call with the currency chosen in initViews as "cur"; a
                    // response with no body returns null and takes the default-price branch.
                    ApiServices priceService = ApiServiceFactory.createDevMobileClService();
                    HashMap info = new HashMap();
                    info.put("cur", GoldPaymentActivity.this.currencyCode);
                    retrofit2.Response response = priceService.getGoldPriceForSubscription(info).execute();
                    return (SubscriptionPricesAndIdentifiers) response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception the defaults are set here on the background thread, and
                    // onPostExecute sets them again because the result is null.
                    setDefaultPrices();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SubscriptionPricesAndIdentifiers subInfo) {
                super.onPostExecute(subInfo);
                if (subInfo != null) {
                    // With the offer active the family price goes on the first card; otherwise the
                    // one-year price does.
                    if (AppUtils.isGoldOfferAvailable(GoldPaymentActivity.this)) {
                        familyOrYearlyPrice = subInfo.getFamilyPrice();
                    } else {
                        familyOrYearlyPrice = subInfo.getOneYearPrice();
                    }
                    monthlyPrice = subInfo.getOneMonthPrice();

                    personalPrice = subInfo.getPersonalPrice();
                    yearlyPriceText = subInfo.getOneYearPrice();
                    // Parsing comes first so the numeric values exist even when the store has no
                    // SKU details; refreshSkuPrices then overwrites whatever the store provides.
                    parsePriceStrings();
                    refreshSkuPrices();
                } else {
                    setDefaultPrices();
                    parsePriceStrings();
                    refreshSkuPrices();
                }
            }
        }).executeOnExecutor(BaseAsyncTask.executor);
    }

    /**
     * Reloads the user from the database and starts a SyncTask refresh with the pending purchase
     * record; completion arrives in onSyncComplete, which closes the screen with result 65.
     */
    private void requestPurchaseVerification() {
        userDetails = userDb.getUserDetails();
        final SyncTask task = new SyncTask();
        task.configure(this, localStore, userDb, userDetails.getUserID(), userDetails.getUuID(), PreferenceHelper.getInstance(this).getPendingPurchase(this), null);
        task.requestRefresh();
    }

    /**
     * Needs a logged-in user, otherwise it opens login. Request code 120 matches the Braintree
     * branches in onActivityResult; offerId is sent as "magId" and the product id as
     * "priceIdentifier".
     */
    private void startBraintreePayment(final String productId, final String purchaseType, final String offerId) {
        if (isUserLoggedIn()) {
            final String userId = userDetails.getUserID();
            final String email = userDetails.getUsrEmail();
            PreferenceHelper.getInstance(GoldPaymentActivity.this).putString("PAYMENT_MODE", "Brain Tree");
            Intent intent = new Intent(GoldPaymentActivity.this, BrainTreePaymentActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("magId", offerId);
            intent.putExtra("issueId", "0");
            intent.putExtra("subscDuration", "");
            intent.putExtra("editionPrice", "");
            intent.putExtra("subscription", "2");
            intent.putExtra("itemId", "3");
            intent.putExtra("isNewstand", "0");
            intent.putExtra("priceIdentifier", productId);
            intent.putExtra("cc_code", userDetails.getCountry_Code());
            intent.putExtra("email", email);
            intent.putExtra("duration", duration1);
            intent.putExtra("flurry", "MD_SubsPop_Gold");
            intent.putExtra("paymentType", purchaseType);
            startActivityForResult(intent, 120);
        } else {
            openLogin();
        }
    }


    /**
     * Must run before initViews, because the purchase methods choose between in-app billing and
     * the web payment path by whether iabHelper is null.
     */
    private void initIabHelper() {
        valuesConfig = new Values();
        String base64EncodedPublicKey = valuesConfig.getPublicKey();
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                result.isSuccess();
            }
        });
        // Consumes any purchase returned to the listener, on failure as well as success; the
        // record for the server is built in onActivityResult from the raw intent data instead.
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    if (purchase != null) {
                        iabHelper.consumeAsync(purchase, null);
                    }
                    return;
                } else if (purchase != null) {
                    iabHelper.consumeAsync(purchase, null);
                }
            }
        };
    }

    /**
     * Binds the views and wires the click handlers. It loads the user and currency, then starts
     * the price fetch that ends in updatePriceViews.
     */
    private void initViews() {
        goldContentLayout = (LinearLayout) findViewById(R.id.parent_gold_layout);
        // Hidden until updatePriceViews has prices to show; meanwhile goldAnimateLayout acts as
        // the loading state.
        goldContentLayout.setVisibility(View.GONE);
        TextView unlimitedAccessText = (TextView) findViewById(R.id.txt_unlimited_access);
        afterTrialText = (TextView) findViewById(R.id.txt_after_free_trail);
        firstMonthFreeText = (TextView) findViewById(R.id.txt_first_month_free);
        familyPriceText = (TextView) findViewById(R.id.txt_family_access_price);
        familySavePriceText = (TextView) findViewById(R.id.txt_family_access_save_price);
        personalPriceText = (TextView) findViewById(R.id.txt_personal_access_price);
        TextView personalSavePriceText = (TextView) findViewById(R.id.txt_personal_access_save_price);
        termsText = (TextView) findViewById(R.id.txt_terms_and_conditions);
        tryFreeButton = (Button) findViewById(R.id.btn_try_free_for_30_days);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe_now);
        familyCard = (CardView) findViewById(R.id.card_view_family_access);
        personalCard = (CardView) findViewById(R.id.card_view_personal_access);
        personalAccessLayout = (RelativeLayout) findViewById(R.id.personal_access_relative_layout);
        familyAccessLayout = (RelativeLayout) findViewById(R.id.family_access_relative_layout);
        closeButton = (ImageView) findViewById(R.id.close_dialog);
        familyCheckImage = (ImageView) findViewById(R.id.img_family_access_selected_img);
        personalCheckImage = (ImageView) findViewById(R.id.img_personal_access_selected_img);
        familyCheckImage.setVisibility(View.GONE);
        personalCheckImage.setVisibility(View.GONE);
        familyOriginalPriceText = (TextView) findViewById(R.id.txt_family_access_original_price);
        personalOriginalPriceText = (TextView) findViewById(R.id.txt_personal_access_original_price);

        userDb = new MagazineDao(this);
        if (!userDb.openDatabase().isOpen()) {
            userDb.openWritableDatabase();
        }

        initDataHelperAsync();
        userDetails = userDb.getUserDetails();
        // Uses the first forex row for the user's country as the request currency; with no rows it
        // falls back to "USD".
        forexList = userDb.getForexRates(userDetails.getCountry_Code());

        if (forexList.size() == 0) {
            currencyCode = "USD";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
            forexList.get(0).getDcr();
        }

        // Try-free always runs the monthly flow. Referred users in country code IN first pick a
        // method in the dialog under "REFERRAL". Other referred users, and every non-referred
        // user, go straight to in-app billing with option 1.
        tryFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(GoldPaymentActivity.this)) {

                    if (fromMagClevertap){
                        HashMap<String, Object> activityState = new HashMap<>();
                        activityState.put("OS", "Android");
                        activityState.put("Type", "Payment Page");
                        activityState.put("Action", "MGP - Try Free For 30 Days");
                        activityState.put("Page", "Mgz Gold Subscription Page");
                        AppUtils.trackAppClick(GoldPaymentActivity.this, activityState);
                    } else {
                        HashMap<String, Object> activityState = new HashMap<>();
                        activityState.put("OS", "Android");
                        activityState.put("Type", "Payment Page");
                        activityState.put("Action", "GP - Try Free For 30 Days");
                        activityState.put("Page", "Gold Subscription Page");
                        AppUtils.trackAppClick(GoldPaymentActivity.this, activityState);
                    }

                    if (AppUtils.isReferred(GoldPaymentActivity.this)) {
                        selectedSkuId = GoldProductIds.specialMonthlySku;
                        if(userDetails.getCountry_Code()!=null && userDetails.getCountry_Code().equalsIgnoreCase("IN")){
                            PaymentMethodsDialog dialog = PaymentMethodsDialog.create("REFERRAL");
                            dialog.show(getSupportFragmentManager(), "payments");
                        } else {
                            startReferralPurchase(1);
                        }

                    } else {
                        selectedSkuId = GoldProductIds.monthlyGoldSku;
                            startReferralPurchase(1);

                        
                    }


                } else {
                    showErrorDialog("No Internet Connection");
                }
            }
        });

        // initialize the layout with the selected aspects for family access
        familyAccessLayout.setBackgroundColor(getResources().getColor(R.color.green_new_transparent));
        familyCheckImage.setImageResource(R.drawable.select_green);

        // Selecting a card only updates the highlight and familySelected; nothing is bought until
        // a button is pressed.
        personalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familySelected = false;
                planSelected = true;
                personalCheckImage.setImageResource(R.drawable.select_green);
                familyCheckImage.setImageResource(R.drawable.select_grey);
                personalAccessLayout.setBackgroundColor(getResources().getColor(R.color.green_new_transparent));
                familyAccessLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });

        familyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familySelected = true;
                planSelected = true;
                personalCheckImage.setImageResource(R.drawable.select_grey);
                familyCheckImage.setImageResource(R.drawable.select_green);
                familyAccessLayout.setBackgroundColor(getResources().getColor(R.color.green_new_transparent));
                personalAccessLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });

        // For country code IN, selectPlan runs with start false so it only records the SKU and
        // paymentOption, and the dialog's callback later calls selectPlan again with start true.
        // Other countries start in-app billing at once.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(GoldPaymentActivity.this)) {

                    if (userDetails.getCountry_Code() != null && userDetails.getCountry_Code().equalsIgnoreCase("IN")) {
                        selectPlan(1, false);
                        if (paymentOption != null) {
                            PaymentMethodsDialog dialog = PaymentMethodsDialog.create(paymentOption);
                            dialog.show(getSupportFragmentManager(), "payments");
                        }
                    } else {
                        selectPlan(1, true);
                    }
                } else {
                    showErrorDialog("No Internet Connection");
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without the offer the personal card is hidden, so familySelected stays true and
        // selectPlan always takes its yearly branch.
        if (!AppUtils.isGoldOfferAvailable(this)) {
            personalCard.setVisibility(View.GONE);
            familySavePriceText.setVisibility(View.GONE);
            familyOriginalPriceText.setVisibility(View.GONE);
        } else {
            personalCard.setVisibility(View.VISIBLE);
        }

        // Created after userDetails is loaded so the verifier gets the current user; the price
        // fetch is started last, once every view is bound.
        verifier = new GoldSubscriptionHelper(this, null, userDb, new UserDataApi(this));
        verifier.setUserDetails(userDetails);
        fetchSubscriptionPrices();

    }

    /**
     * A user counts as logged in only with a non-empty user id other than "0"; for example "0" and
     * "" are both treated as guests.
     */
    private boolean isUserLoggedIn() {
        return (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"));
    }

    /**
     * Used for the family offer SKU. A logged-in user purchases directly; a guest is authenticated
     * first through startPaymentTask while iabHelper exists, and otherwise login opens.
     */
    private void startFamilyPurchase(int optionType) {
        purchaseCategory = "Gold";
        duration1 = "6";
        if (isUserLoggedIn()) {
                startPurchase(selectedSkuId, optionType, offerId);

        } else {
            if (iabHelper != null) {
                startPaymentTask(selectedSkuId, offerId, optionType);
            } else {
                openLogin();
            }
        }
    }

    /**
     * Records the "1 year with family" popup event before branching on login, exactly like the
     * family flow.
     */
    private void startYearlyPurchase(int optionType) {
        duration1 = "6";
        final String packageType = "Gold";
        purchaseCategory = packageType;

        HashMap<String, Object> eventState = new HashMap<>();
        eventState.put("OS", "Android");
        eventState.put("Page", "Banner");
        eventState.put("Event", "Subscribe now");
        eventState.put("Button", "1 year with family");
        AppUtils.trackGoldPopup(this, eventState);
        if (isUserLoggedIn()) {
            startPurchase(selectedSkuId, optionType, offerId);

        } else {
            if (iabHelper != null) {
                startPaymentTask(selectedSkuId, offerId, optionType);
            } else {
                openLogin();
            }
        }

    }

    /**
     * The only flow that sets duration "1"; try-free and referral purchases reach it through
     * startReferralPurchase.
     */
    private void startMonthlyPurchase(int optionType) {
        final String packageType = "Gold";
        purchaseCategory = packageType;
        duration1 = "1";
        if (isUserLoggedIn()) {
                startPurchase(selectedSkuId, optionType, offerId);
        } else {
            if (iabHelper != null) {
                startPaymentTask(selectedSkuId, offerId, optionType);
            } else {
                openLogin();
            }
        }

    }

    /**
     * Used by selectPlan for the personal yearly offer SKU; it branches on login like the other
     * flows.
     */
    private void startSemiAnnualPurchase(int optionType) {
        purchaseCategory = "Gold";
        duration1 = "6";
        if (isUserLoggedIn()) {
                startPurchase(selectedSkuId, optionType, offerId);

        } else {
            if (iabHelper != null) {
                startPaymentTask(selectedSkuId, offerId, optionType);
            } else {
                openLogin();
            }
        }
    }



    /**
     * Replaces the stored dialog reference, so only the latest progress dialog can be dismissed by
     * hideProgress.
     */
    private void showProgress(String message) {
        progressDialog = PaymentProgressDialog.create(message, true);
        FragmentManager fm = getSupportFragmentManager();
        progressDialog.show(fm, "progress");

    }

    /**
     * Joins the fields with ",," in this order and stores the result as the pending purchase; the
     * last field is the IabHelper's string form. For example, user "42" and product "p" begin the
     * record as "42,,p,,".
     */
    private void saveOrderRecord(String subId, String productId, String purchaseData, String deviceId, String status, String purchaseAmount, String cc, String loggingContext, IabHelper params) {
        String description = subId + ",," + productId + ",," + purchaseData + ",," + deviceId + ",," + status + ",," + purchaseAmount + ",," + cc + ",," + loggingContext + ",," + params;
        PreferenceHelper.getInstance(this).setPendingPurchase(description);

    }


    /**
     * On Lollipop and later it colors the window's status bar; on KitKat it uses the tint helper;
     * earlier versions are left unchanged.
     */
    private void setStatusBarColor(int color1) {
        // Check required version and then set the statusBarColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color1));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper temp = new StatusBarHelper(this);
            temp.setStatusBarTintEnabled(true);
            temp.setStatusBarTintColor(getResources().getColor(color1));
        }
    }

    /**
     * Fills every price and the terms text, then swaps the loading overlay for the content; it
     * runs from the delayed runnable in refreshSkuPrices.
     */
    private void updatePriceViews() {
        String string1;
        String temp1;
        String unlimited;
        // Referred users see "buy now" and the monthly price as a family-sharing line; others see
        // the after-free-trial text. Html.fromHtml colors the price through the font tag.
        if (AppUtils.isReferred(this)) {
            tryFreeButton.setText(getResources().getString(R.string.buy_now));
            firstMonthFreeText.setText(getResources().getString(R.string.monthly_sub));
            unlimited = "  Family Access, Share with 4 family members at <font color='#f7d406'>";
            unlimited += monthlyPrice;
            unlimited += "</font> / month";
            afterTrialText.setText(Html.fromHtml(unlimited), TextView.BufferType.SPANNABLE);
        } else {
            unlimited = getResources().getString(R.string.after_free_trial);
            unlimited = "  " + unlimited;
            unlimited += " <font color='#f7d406'>";
            unlimited += monthlyPrice;
            unlimited += "</font> / month";
            afterTrialText.setText(Html.fromHtml(unlimited), TextView.BufferType.SPANNABLE);
        }
        // The yearly price is drawn red and struck through as the reference price, and it is set
        // only when the offer is active; without the offer initViews hides these views.
        SpannableString saveString = new SpannableString(yearlyPriceText);
        saveString.setSpan(new ForegroundColorSpan(Color.RED), 0, yearlyPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        saveString.setSpan(new StrikethroughSpan(), 0, yearlyPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (AppUtils.isGoldOfferAvailable(this)) {
            familyOriginalPriceText.setText(saveString);
            personalOriginalPriceText.setText(saveString);
        }
        String temp = "" + familyOrYearlyPrice;
        familyPriceText.setText(temp);
        string1 = "" + personalPrice;
        personalPriceText.setText(string1);

        SpannableStringBuilder agreeString = new SpannableStringBuilder("");

        // Policy text in the terms and condition view...
        temp1 = "If you choose to purchase a subscription, payment will be charged to your google play store account, and " +
                "your account will be charged within 24 hours prior to the end of the current period. Auto-renewal may be turned off at any " +
                "time by going to your subscription in the google play store after purchase. For more information, please visit our ";

        // Each link's start index is taken right after the preceding text is appended, so
        // appendPolicyLink spans exactly the link words.
        agreeString.append(temp1);
        int len = agreeString.length();
        temp1 = "Privacy Policy";
        appendPolicyLink(agreeString, len, temp1);
        unlimited = " & ";
        agreeString.append(unlimited);
        len = agreeString.length();
        unlimited = "Terms of Use";
        appendPolicyLink(agreeString, len, unlimited);

        // LinkMovementMethod is needed for the PolicyLinkSpan clicks to reach the spans.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(agreeString);

        goldContentLayout.setVisibility(View.VISIBLE);
        goldAnimateLayout.setVisibility(View.GONE);

    }

    /**
     * Starts the purchase for product id and payment option. Option 1 uses in-app billing, other
     * options use Braintree, and with no iabHelper a logged-in user goes to WebViewActivity.
     * Analytics are logged only when the flag shows a flow was launched.
     */
    private void startPurchase(String id, int optionType, String magId1) {
        boolean flag = true;
        if (iabHelper != null) {
            if (optionType == 1) {
                PreferenceHelper.getInstance(GoldPaymentActivity.this).putString("PAYMENT_MODE", "GoogleInApp");
                if (iabHelper != null) {
                    // A null or empty SKU shows an error and returns before any start event is
                    // logged.
                    if (id == null || id.isEmpty()) {
                        showErrorDialog(getResources().getString(R.string.some_thing_went_wrong));
                        return;
                    }
                    purchasedSku = id;
                    final String userId = userDetails.getUserID();

                    try {
                        // Launches a "subs" flow with request code 10001, which onActivityResult
                        // matches, and passes the user id as the last argument.
                        iabHelper.launchPurchaseFlow(this, purchasedSku, 10001, "subs", purchaseFinishedListener, userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // flagEndAsync clears IabHelper's in-progress operation so the single
                        // retry can launch; if the retry fails too, the user is asked to try again
                        // in a few seconds.
                        iabHelper.flagEndAsync();
                        try {
                            iabHelper.launchPurchaseFlow(this, purchasedSku, 10001, "subs", purchaseFinishedListener, userId);
                        } catch (Exception e1) {
                            showErrorDialog(getResources().getString(R.string.plz_try_few_seconds));
                            iabHelper.flagEndAsync();
                            e1.printStackTrace();
                            flag = false;
                        }
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.some_thing_went_wrong));
                    flag = false;
                }

            } else {
                startBraintreePayment(id, String.valueOf(optionType), magId1);
            }
        } else {
            if (isUserLoggedIn()) {
                final String userId = userDetails.getUserID();
                final String email = userDetails.getUsrEmail();
                PreferenceHelper.getInstance(GoldPaymentActivity.this).putString("PAYMENT_MODE", "Brain Tree");
                // Same extras as the Braintree intent but with an empty "magId" and no
                // "paymentType"; request code 120 sends the result through the same branches.
                Intent intent = new Intent(GoldPaymentActivity.this, WebViewActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "0");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", "2");
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", id);
                intent.putExtra("cc_code", userDetails.getCountry_Code());
                intent.putExtra("email", email);
                intent.putExtra("duration", duration1);
                intent.putExtra("flurry", "MD_SubsPop_Gold");
                startActivityForResult(intent, 120);

            } else {
                openLogin();
                flag = false;
            }
        }

        if (flag) {
            logPurchaseStart();
            logGoldEvent(purchaseCategory);
        }
    }

    /**
     * Shows loading and hands the purchase details to GuestAuthTask; onSuccess reads the same keys
     * back. The key "purchaseType" carries offerId here and is read back as the sku.
     */
    private void startPaymentTask(String productId, String purchaseType, int paymentType) {
        showLoading("Loading...");
        Bundle args = new Bundle();
        args.putBoolean("isSub",false);
        args.putString("identifier",productId);
        args.putString("purchaseType",purchaseType);
        args.putInt("paymentType",paymentType);
        new GuestAuthTask(this,args);
    }


    /**
     * Request code 500 pairs with the login branch in onActivityResult; nothing starts while the
     * activity is finishing.
     */
    public void openLogin(){
        if(!isFinishing()){
            Intent loginIntent = new Intent(GoldPaymentActivity.this, LoginNewActivity.class);
            loginIntent.putExtra("fromActivity","IssueScreen");
            startActivityForResult(loginIntent, 500);
        }
    }

    /**
     * Empties the pending purchase record written by saveOrderRecord.
     */
    private void clearPurchaseType(){
        PreferenceHelper.getInstance(this).setPendingPurchase("");
    }

    /**
     * Fades the main frame in and the loading overlay out, setting the overlay GONE when the long
     * fade ends; only an attached progress dialog is dismissed.
     */
    private void hideProgress(){
        if(!isFinishing()) {
            goldFrameLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            goldAnimateLayout.animate()
                    .alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
                        }
                    });
            if (progressDialog != null && progressDialog.isAdded()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fallback prices in USD. They use a space after the symbol so parsePriceStrings can split off
     * the amount, for example "$ 9.99" gives "9.99"; the family card shows 59.99 with the offer
     * and 99.99 without it.
     */
    private void setDefaultPrices(){
        currencyCode = "USD";
        if (AppUtils.isGoldOfferAvailable(this)) {
            familyOrYearlyPrice = "$ 59.99";
        } else {
            familyOrYearlyPrice = "$ 99.99";
        }
        monthlyPrice = "$ 9.99";
        personalPrice = "$ 49.99";
        yearlyPriceText = "$99.99";
    }

    /**
     * The overlay fades to full opacity and is set GONE when the short fade ends, leaving the
     * progress dialog as the visible loading indicator.
     */
    private void showLoading(String message){
        if(!isFinishing()) {
            goldFrameLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            goldAnimateLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goldAnimateLayout.setVisibility(View.GONE);
                        }
                    });
            showProgress(message);
        }
    }

    /**
     * Uses a non-progress dialog under the same "progress" tag; it is kept in a local variable, so
     * hideProgress does not dismiss it.
     */
    private void showErrorDialog(String message){
        PaymentProgressDialog progressDialog = PaymentProgressDialog.create(message,false);
        FragmentManager manager = getSupportFragmentManager();
        progressDialog.show(manager,"progress");
    }

    /**
     * Maps the plan chosen in the dialog to offerId. REFERRAL runs the monthly flow, and the other
     * plans call selectPlan with start true, which re-tracks the click and starts the flow for the
     * current card. An unknown subOption does nothing.
     */
    @Override
    public void onWalletSelected(int option, String subOption) {
        if(subOption.equalsIgnoreCase("REFERRAL")){
            offerId = "gold1month";
            startReferralPurchase(option);
        } else if(subOption.equalsIgnoreCase("PERSONAL")){
            offerId = "goldOneYearOffer";
            selectPlan(option,true);
        } else if(subOption.equalsIgnoreCase("FAMILY")){
            offerId = "gold1yearfamily";
            selectPlan(option,true);
        } else if(subOption.equalsIgnoreCase("YEARLY")){
            offerId = "gold1year";
            selectPlan(option,true);
        }
    }

    /**
     * Same mapping as onWalletSelected, with the option value that the dialog supplies for debit
     * cards.
     */
    @Override
    public void onDebitCardSelected(int option, String subOption) {
        if(subOption.equalsIgnoreCase("REFERRAL")){
            offerId = "gold1month";
            startReferralPurchase(option);
        } else if(subOption.equalsIgnoreCase("PERSONAL")){
            offerId = "goldOneYearOffer";
            selectPlan(option, true);
        } else if(subOption.equalsIgnoreCase("FAMILY")){
            offerId = "gold1yearfamily";
            selectPlan(option, true);
        } else if(subOption.equalsIgnoreCase("YEARLY")){
            offerId = "gold1year";
            selectPlan(option, true);
        }
    }

    /**
     * Same mapping as onWalletSelected, with the option value that the dialog supplies for net
     * banking.
     */
    @Override
    public void onNetBankingSelected(int option, String subOption) {
        if(subOption.equalsIgnoreCase("REFERRAL")){
            offerId = "gold1month";
            startReferralPurchase(option);
        } else if(subOption.equalsIgnoreCase("PERSONAL")){
            offerId = "goldOneYearOffer";
            selectPlan(option, true);
        } else if(subOption.equalsIgnoreCase("FAMILY")){
            offerId = "gold1yearfamily";
            selectPlan(option, true);
        } else if(subOption.equalsIgnoreCase("YEARLY")){
            offerId = "gold1year";
            selectPlan(option, true);
        }
    }

    /**
     * Same mapping as onWalletSelected, with the option value that the dialog supplies for Google
     * Pay.
     */
    @Override
    public void onGooglePaySelected(int option, String subOption) {
        if(subOption.equalsIgnoreCase("REFERRAL")){
            offerId = "gold1month";
            startReferralPurchase(option);
        } else if(subOption.equalsIgnoreCase("PERSONAL")){
            offerId = "goldOneYearOffer";
            selectPlan(option, true);
        } else if(subOption.equalsIgnoreCase("FAMILY")){
            offerId = "gold1yearfamily";
            selectPlan(option, true);
        } else if(subOption.equalsIgnoreCase("YEARLY")){
            offerId = "gold1year";
            selectPlan(option, true);
        }
    }

    @Override
    public void onDatePickerRequested() {
        // Uses the legacy Activity dialog API with id 999.
        showDialog(999);
    }

    @Override
    public void onUserAuthenticated(String isForUpgrade, String deviceId) {
    }

    /**
     * Authentication of a guest failed: drops the loading state and reports a failed purchase.
     */
    @Override
    public void onFailure() {
        if(!isFinishing()) {
            hideProgress();
            showErrorDialog(getResources().getString(R.string.is_purchased_failed));
        }
    }

    /**
     * The authenticated user replaces userDetails before startPurchase reads the user id from it.
     * The bundle keys map back as in startPaymentTask, so "purchaseType" supplies the offerId
     * argument.
     */
    @Override
    public void onSuccess(UserDetails user, Bundle args) {
        if(!isFinishing()) {
            hideProgress();
            userDetails = user;
            loginArgs = args;
            String purchaseType = loginArgs.getString("identifier");
            String sku = loginArgs.getString("purchaseType");
            int option = loginArgs.getInt("paymentType");
            startPurchase(purchaseType, option, sku);
        }
    }

    /**
     * IabHelper sees the result first so it can finish its own flow. The branches below then act
     * on request and response codes: any nonzero response goes to the first block, and a zero
     * response is handled only for request code 10001.
     */
    @Override
    protected void onActivityResult(final int requestCode, int responseCode, final Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (iabHelper == null) {
            super.onActivityResult(requestCode, responseCode, data);
        } else {
            if (!iabHelper.handleActivityResult(requestCode, responseCode, data)) {
                super.onActivityResult(requestCode, responseCode, data);
            }
        }
        if (responseCode != 0) {
            // Request code 500 is the login started by openLogin; this response needs no action.
            if (requestCode == 500 && responseCode == 111) {
                // Returning from a successful login: nothing to do here.
            } else if (requestCode == 120 && responseCode == 101) {
                // Braintree returned 101: logs success with the user id as transaction id, shows
                // verification progress and verifies according to fromIssueFlag.
                logPurchaseEvent("Braintree: " + userDetails.getUserID());
                if (purchaseCategory.equalsIgnoreCase("Gold")) {
                    logIssueEvent(getResources().getString(R.string.flurry_payment_type_gold), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                } else {
                    logIssueEvent(getResources().getString(R.string.flurry_payment_type_gold_lite), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                }
                showLoading("Verifying Your Purchase... Please Wait");
                verifyPurchase();
            } else if (requestCode == 120 && responseCode == 102) {
                // Braintree returned 102: only the new-user flag is reset.
                userDetails = AppUtils.resetNewUserFlag(this);
            } else if (10001 == requestCode && -1 == responseCode) {
                // Get the purchase data and the account logging context
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                // Request 10001 with RESULT_OK (-1) is the in-app billing flow; the purchase
                // JSON's productId replaces purchasedSku, and if parsing fails the SKU set in
                // startPurchase stays.
                String loggingContext = data.getStringExtra("com.googl.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
                try {
                    JSONObject jsoOrderData = new JSONObject(purchaseData);
                    purchasedSku = jsoOrderData.getString("productId");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only Gold SKUs go on to verification; for any other product the result is
                // ignored after parsing.
                if (GoldProductIds.isGoldSku(purchasedSku)) {
                    showLoading("Verifying Your Purchase... Please Wait");

                    final String subId = userDetails.getUserID();
                    final String productId = purchasedSku;
                    final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String status = "1";

                    final String cc = userDetails.getCountry_Code();
                    String paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    String payAmount = "";
                    // Picks the amount and label for the pending record: yearly and family SKUs
                    // use yearlyPriceValue, the offer SKU personalPriceValue, and monthly SKUs
                    // monthlyPriceValue. Lite SKUs record an empty amount and status "2" instead
                    // of "1".
                    if (purchasedSku.equalsIgnoreCase(GoldProductIds.yearlyGoldSku)) {
                        payAmount = yearlyPriceValue;
                        paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    } else if (purchasedSku.equalsIgnoreCase(GoldProductIds.familyShareSku)) {
                        payAmount = yearlyPriceValue;
                        paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    } else if (purchasedSku.equalsIgnoreCase(GoldProductIds.yearlyOfferSku)) {
                        payAmount = personalPriceValue;
                        paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    } else if (purchasedSku.equalsIgnoreCase(GoldProductIds.monthlyGoldSku)) {
                        payAmount = monthlyPriceValue;
                        paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    } else if (purchasedSku.equalsIgnoreCase(GoldProductIds.specialMonthlySku)) {
                        payAmount = monthlyPriceValue;
                        paymentType = "Gold TapJoy";
                    } else if (purchasedSku.equalsIgnoreCase(GoldProductIds.monthlyLiteSku) || purchasedSku.equalsIgnoreCase(GoldProductIds.yearlyLiteSku)) {
                        payAmount = "";
                        paymentType = getResources().getString(R.string.flurry_payment_type_gold_lite);
                        status = "2";
                    }

                    logIssueEvent(paymentType, purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                    // The record is stored before GoldPurchaseHandler is created so it is already
                    // saved when onPurchaseResult reads it back; the handler itself receives an
                    // empty amount.
                    saveOrderRecord(subId, productId, purchaseData, deviceId, status, payAmount, cc, loggingContext, iabHelper);
                    new GoldPurchaseHandler(GoldPaymentActivity.this, subId, productId, purchaseData, deviceId, status, "", cc, loggingContext, iabHelper);

                }
            }


        } else if (requestCode == 10001 && responseCode == 0) {
            // RESULT_CANCELED from the billing flow: logs the cancellation, resets the new-user
            // flag and clears the loading state.
            logPaymentFailure(getResources().getString(R.string.flurry_record_user_cancelled), "");
            userDetails = AppUtils.resetNewUserFlag(this);
            hideProgress();
        }
    }

    /**
     * The order matters here: the loading overlay is shown and iabHelper is created before
     * initViews. Intent extras are read last because only callbacks that run later use them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Resources resources = this.getResources();
        setStatusBarColor(R.color.colorPrimary);
        screenType = resources.getString(R.string.screen_type);
        // The "screen_type" resource selects the layout, with "1" giving activity_gold_payment and
        // any other value activity_gold_payment_tab.
        if(screenType.equalsIgnoreCase("1")){
            setContentView(R.layout.activity_gold_payment);
        } else {
            setContentView(R.layout.activity_gold_payment_tab);
        }

        if (getIntent().hasExtra("sendMagclevertap")){
            fromMagClevertap = true;
        }

        goldFrameLayout = (RelativeLayout) findViewById(R.id.gold_frame_layout);
        goldAnimateLayout = (FrameLayout) findViewById(R.id.gold_animate_layout);
        goldAnimateLayout.setVisibility(View.VISIBLE);
        initIabHelper();
        initViews();
        if(getIntent() != null && (getIntent().hasExtra("isFromIssueActivity")))
            fromIssueFlag = getIntent().getStringExtra("isFromIssueActivity");
        if(getIntent() != null && (getIntent().hasExtra("magazineId")))
            getIntent().getStringExtra("magazineId");
        if(getIntent() != null && (getIntent().hasExtra("magazineName")))
            magazineName = getIntent().getStringExtra("magazineName");


    }

    /**
     * Verification through SyncTask has finished, so the screen closes with result code 65.
     */
    @Override
    public void onSyncComplete() {
        if(!isFinishing()) {
            setResult(65);
            finish();
        }
    }

    /**
     * Result "1" means success, "-2" a network failure, and anything else a server failure. On the
     * "yes" path the SyncTask is configured with the pending record before clearPurchaseType
     * empties it. A "-2" result keeps the record on both paths, while server failures clear it.
     */
    @Override
    public void onPurchaseResult(String resultCode, String transactionId) {
        if(!isFinishing()) {
            if (fromIssueFlag != null && !fromIssueFlag.equalsIgnoreCase("") && fromIssueFlag.equalsIgnoreCase("yes")) {
                if (resultCode.equalsIgnoreCase("1")) {
                    userDetails = userDb.getUserDetails();
                    requestPurchaseVerification();
                    logPurchaseEvent(transactionId);
                    clearPurchaseType();
                } else if (resultCode.equalsIgnoreCase("-2")) {
                    hideProgress();
                    showErrorDialog(getResources().getString(R.string.please_check_your_internet));
                    userDetails = AppUtils.resetNewUserFlag(this);
                    logPaymentFailure("Internet Failure", transactionId);
                } else {
                    hideProgress();
                    showErrorDialog(getResources().getString(R.string.is_purchased_failed));
                    userDetails = AppUtils.resetNewUserFlag(this);
                    clearPurchaseType();
                    logPaymentFailure("Server Failure", transactionId);
                }

            } else if (fromIssueFlag != null && !fromIssueFlag.equalsIgnoreCase("") && fromIssueFlag.equalsIgnoreCase("no")) {

                if (resultCode.equalsIgnoreCase("1")) {
                    clearPurchaseType();
                    logPurchaseEvent(transactionId);
                    String savedRecord = PreferenceHelper.getInstance(GoldPaymentActivity.this).getPendingPurchase(this);
                    verifier.verifyPurchase(savedRecord);
                } else if (resultCode.equalsIgnoreCase("-2")) {
                    logPaymentFailure(getResources().getString(R.string.flurry_record_no_internet), transactionId);
                    showErrorDialog(getResources().getString(R.string.please_check_your_internet));
                    userDetails = AppUtils.resetNewUserFlag(this);
                    hideProgress();

                } else {
                    clearPurchaseType();
                    logPaymentFailure(getResources().getString(R.string.flurry_record_server_validation_failed), transactionId);
                    showErrorDialog("Server validation failed");
                    userDetails = AppUtils.resetNewUserFlag(this);
                    hideProgress();
                }
            } else {
                // Any fromIssueFlag other than "yes" or "no", including null, shows a generic
                // error.
                showErrorDialog("SomeThing Went Wrong... Please Contact Us...");
                hideProgress();

            }
        }

    }

    /**
     * Any code other than "0" counts as success and closes with result 65; "0" restores the screen
     * and reports a failed purchase.
     */
    @Override
    public void onGoldStatusUpdated(String errorCode) {
        if (!errorCode.equalsIgnoreCase("0")) {
            setResult(65);
            finish();
        } else {
            hideProgress();
            userDetails = AppUtils.resetNewUserFlag(this);
            showErrorDialog(getResources().getString(R.string.is_purchased_failed));
        }
    }

    /**
     * The span starts at len and ends at the new length, so it covers only the appended text: with
     * len 300, "Privacy Policy" (14 chars) is spanned over 300 to 314.
     */
    private void appendPolicyLink(SpannableStringBuilder agreeString, int len, String s) {

        agreeString.append(s);
        agreeString.setSpan(new PolicyLinkSpan(s), len, agreeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Relies on selectedSkuId already being set by the try-free handler, to the special monthly
     * SKU for referred users or the monthly Gold SKU otherwise.
     */
    private void startReferralPurchase(int optionType) {
        startMonthlyPurchase(optionType);
    }

    /**
     * Tracks the family or single-access click, then maps the highlighted card to a SKU and
     * paymentOption. The family offer SKU goes to startFamilyPurchase and the personal offer SKU
     * to startSemiAnnualPurchase; without the offer only the family case sets the yearly SKU. With
     * start false nothing is launched.
     */
    private void selectPlan(int paymentType, boolean start) {
        if (familySelected) {

            if (fromMagClevertap){
                HashMap<String, Object> activityState = new HashMap<>();
                activityState.put("OS", "Android");
                activityState.put("Type", "Payment Page");
                activityState.put("Action", "MGP - Family Access");
                activityState.put("Page", "Mgz Gold Subscription Page");
                AppUtils.trackAppClick(GoldPaymentActivity.this, activityState);
            } else {
                HashMap<String, Object> activityState12 = new HashMap<>();
                activityState12.put("OS", "Android");
                activityState12.put("Type", "Payment Page");
                activityState12.put("Action", "GP - Family Access");
                activityState12.put("Page", "Gold Subscription Page");
                AppUtils.trackAppClick(GoldPaymentActivity.this, activityState12);
            }
        } else {
            if (fromMagClevertap){
                HashMap<String, Object> activityState = new HashMap<>();
                activityState.put("OS", "Android");
                activityState.put("Type", "Payment Page");
                activityState.put("Action", "MGP - Single Access");
                activityState.put("Page", "Mgz Gold Subscription Page");
                AppUtils.trackAppClick(GoldPaymentActivity.this, activityState);
            } else {
                HashMap<String, Object> activityState13 = new HashMap<>();
                activityState13.put("OS", "Android");
                activityState13.put("Type", "Payment Page");
                activityState13.put("Action", "GP - Single Access");
                activityState13.put("Page", "Gold Subscription Page");
                AppUtils.trackAppClick(GoldPaymentActivity.this, activityState13);
            }
        }

        if (AppUtils.isGoldOfferAvailable(this)) {
            if (familySelected) {
                selectedSkuId = GoldProductIds.familyShareSku;
                paymentOption = "FAMILY";
                if(start) {
                    startFamilyPurchase(paymentType);
                }
            } else {
                selectedSkuId = GoldProductIds.yearlyOfferSku;
                paymentOption = "PERSONAL";
                if(start){
                    startSemiAnnualPurchase(paymentType);
                }

            }
        } else {
            if (familySelected) {
                selectedSkuId = GoldProductIds.yearlyGoldSku;
                paymentOption = "YEARLY";
                if(start) {
                    startYearlyPurchase(paymentType);
                }
            }
        }
    }









    /**
     * Logs the payment type, raw purchase data and payment mode under the "IssueActivity" screen
     * name in its own analytics session.
     */
    private void logIssueEvent(String paymentType, String purchaseData, String paymentMode) {
        FlurryAgent.onStartSession(this);
        new EventTracker(this).logScreenEvent("IssueActivity", paymentType,
                purchaseData,paymentMode);
        FlurryAgent.onEndSession(GoldPaymentActivity.this);
    }

    /**
     * Uses the "magazineName" intent extra, which stays "" when the screen was opened without it.
     */
    private void logGoldEvent(String purchaseType) {
        FlurryAgent.onStartSession(this);
        new EventTracker(this).logGoldSubscription(magazineName,purchaseType);
        FlurryAgent.onEndSession(GoldPaymentActivity.this);
    }




    /**
     * Reports nothing unless logPurchaseStart ran; it also needs a stored "purchase_type", and
     * analytics exceptions are swallowed.
     */
    private void logPaymentFailure(String reason, String storeTransactionId) {
        if (purchaseStarted) {
            String userId = userDetails.getUserID();
            String paymentInfo = PreferenceHelper.getInstance(this).getString("purchase_type","");
            if (paymentInfo != null && !paymentInfo.isEmpty()) {
                try {
                    FlurryAgent.onStartSession(this);
                    new EventTracker(this).logPurchaseResult(paymentInfo,reason,userId,storeTransactionId);
                    FlurryAgent.onEndSession(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }



    /**
     * Link span for the terms text that chooses its page by its own text: "Privacy Policy" opens
     * the privacy page and any other text opens the terms page, both in WebPageActivity.
     */
    private class PolicyLinkSpan extends ClickableSpan {

        String text;

        PolicyLinkSpan(String temp) {
            text = temp;
        }

        @Override
        public void onClick(View widget) {

            if(text.equalsIgnoreCase("Privacy Policy")) {
                Intent i = new Intent(GoldPaymentActivity.this, WebPageActivity.class).putExtra("url", "https://app.example/privacy-policy/");
                startActivity(i);
            } else {
                Intent i = new Intent(GoldPaymentActivity.this, WebPageActivity.class).putExtra("url", "https://app.example/terms-and-conditions/");
                startActivity(i);
            }
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
           ds.setColor(getResources().getColor(R.color.magazineColor));
        }
    }

}
