/*
 * Builds the subscription overlay shown over the PDF reader. The constructor stores the issue,
 * magazine, size and flag values and then runs initView once. initView opens the magazine
 * database, inflates one of two layouts depending on the screen_type resource, and fills in the
 * gold-plan description, the issue thumbnail and the blurred background. The description depends
 * on getGoldPrice, which reads the stored user's country, looks up forex rates and sets the
 * goldPrice field as a side effect. The three buttons only forward clicks to the hosting
 * PDFActivity, so the context passed in must be that activity.
 */
package com.evrorex.biblimags.pdf;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Subscription overlay shown inside {@link PDFActivity}.
 */
public class SubscribeViewLayout extends FrameLayout {

	/**
	 * Empty until getGoldPrice runs; initView reads it right after calling that method.
	 */
	public String goldPrice = "";

	/**
	 * initView compares singleProd with "1" to decide which sections become visible.
	 */
	private String issueId = "", mgzCode = "", singleProd = "";

	private MagazineDao databaseHelper;

	private UserDetails userDetails;

	private LayoutParams fl;

	private ArrayList<Issues> issues;

	private LinearLayout subReaderLayout;

	private ImageView mImgPreview, mImgParent;

	private Context context;

	private int subHeight, subWidth;

	private String parentImagePath;

	private ImageLoader imageLoader;

	/**
	 * isGoldSubscribe picks the wording of the description; isSingle false swaps the main
	 * subscribe block for the single-issue block.
	 */
	private boolean isGoldSubscribe = false, isSingle = false;

	private String purchaseText;

	public SubscribeViewLayout(Context context, String issueId, String mgzCode, String singleProd,
							   boolean isGoldSubscribe, boolean isSingle, int width, int height, String parentImagePath) {

		super(context);

		this.issueId = issueId;
		this.mgzCode = mgzCode;
		this.singleProd = singleProd;
		this.context = context;
		this.isGoldSubscribe = isGoldSubscribe;
		this.isSingle = isSingle;
		this.subWidth = width;
		this.subHeight = height;
		this.parentImagePath = parentImagePath;

		// Initialize imageloader
		imageLoader = new ImageLoader(this.context);

		this.purchaseText = purchaseText;

		// initView reads issueId, mgzCode, the sizes and the flags, so every field above must be
		// set before this call.
		initView(this.context);

	}

	private void initView(Context context) {

		com.facebook.FacebookSdk.sdkInitialize(context);

		databaseHelper = new MagazineDao(context);
		// If the handle from openDatabase is not open, a writable one is opened before the queries
		// below run.
		if (!databaseHelper.openDatabase().isOpen()) {
			databaseHelper.openWritableDatabase();
		}

		// Only the first returned issue is used, for the thumbnail; an empty list leaves the
		// preview image unset.
		issues = databaseHelper.getIssues(issueId, "0", mgzCode);

		View myView = null;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Any screen_type other than "1" gets the centred reader_subscribe_layout, with its inner
		// column wrapping its width and filling the height. "1" gets the mobile layout with no
		// gravity set. In both cases the image frame receives the requested width and height.
		if (!this.context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
			fl = new FrameLayout.LayoutParams(subWidth, subHeight);
			fl.gravity = Gravity.CENTER;
			myView = mInflater.inflate(R.layout.reader_subscribe_layout, null);
			LinearLayout scribeLayout = (LinearLayout) myView.findViewById(R.id.reader_subscribe_layout_child);
			FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			pa.gravity = Gravity.CENTER;
			scribeLayout.setLayoutParams(pa);
		} else {
			fl = new FrameLayout.LayoutParams(subWidth, subHeight);
			myView = mInflater.inflate(R.layout.reader_subscription_layout_mobile, null);
		}
		addView(myView);

		mImgPreview = (ImageView) myView.findViewById(R.id.mImgIssue);
		FrameLayout imgLayout = (FrameLayout) myView.findViewById(R.id.reader_subscribe_layout);
		imgLayout.setLayoutParams(fl);
		mImgParent = (ImageView) myView.findViewById(R.id.mImageParent);

		LinearLayout mLinearSubscription = (LinearLayout) myView.findViewById(R.id.mLinearSubscription);

		TextView mSub_Desc = (TextView) myView.findViewById(R.id.mReader_GoldDesc);
		if (!isGoldSubscribe) {
			if(AppUtils.isPartnerLogin(context)){
				mSub_Desc.setText(context.getResources().getString(R.string.get_gold_dec));
			} else {
				// Java builds the string left to right, so getGoldPrice runs and sets goldPrice
				// before the field is appended. With an INR rate, the tail reads "₹399.00"
				// followed by the a_month text. Partner logins get the description without a
				// price.
				mSub_Desc.setText(context.getResources().getString(R.string.get_gold_dec) + " " + this.getGoldPrice()
						+ goldPrice + " " + context.getResources().getString(R.string.a_month));
			}
		} else {
			// On screen_type "1", gold subscribers get two description lines, plus a third price
			// line unless they are partner logins. Other screen types show the same single line as
			// non-gold users.
			if (context.getResources().getString(R.string.screen_type).equals("1")) {
				if(AppUtils.isPartnerLogin(context)){
					mSub_Desc.setText(context.getResources().getString(R.string.gold_desc_mobile) + "\n"
							+ context.getResources().getString(R.string.gold_desc_mobile_second));
				} else {
					mSub_Desc.setText(context.getResources().getString(R.string.gold_desc_mobile) + "\n"
							+ context.getResources().getString(R.string.gold_desc_mobile_second) + "\n"
							+ this.getGoldPrice() + goldPrice + " " + context.getResources().getString(R.string.a_month));
				}
			} else {
				mSub_Desc.setText(context.getResources().getString(R.string.get_gold_dec) + " " + this.getGoldPrice()
						+ goldPrice + " " + context.getResources().getString(R.string.a_month));
			}
		}
		if (issues.size() > 0) {
			String imgPath = ApiServiceFactory.url("https://cdn.publisher.example/" + issues.get(0).getEditionImage());
			new ImageLoader(this.context).loadThumbnail(imgPath, mImgPreview);
		}

		subReaderLayout = (LinearLayout) myView.findViewById(R.id.mLinear_sub_reader);

		// In both branches, isSingle false hides the main subscribe block and shows the
		// single-issue block. singleProd "1" also makes the reader row and the image frame
		// visible; any other value gives the subscription row full width and zero margins.
		if (singleProd.equalsIgnoreCase("1")) {
			subReaderLayout.setVisibility(View.VISIBLE);
			imgLayout.setVisibility(View.VISIBLE);
			if(!isSingle){
				myView.findViewById(R.id.subscribe_main_layout).setVisibility(View.GONE);
				myView.findViewById(R.id.single_issue_layout).setVisibility(View.VISIBLE);
			}
		} else {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, 0, 0, 0);
			mLinearSubscription.setLayoutParams(layoutParam);
			if(!isSingle){
				myView.findViewById(R.id.subscribe_main_layout).setVisibility(View.GONE);
				myView.findViewById(R.id.single_issue_layout).setVisibility(View.VISIBLE);
			}
		}

		Button mBtnSubscribe_Reader = (Button) myView.findViewById(R.id.mBtnSubscribe_Reader);
		Button mBtnGold_sub_Reader = (Button) myView.findViewById(R.id.mGold_sub_reader);
		Button mBtn_Purchase = (Button) myView.findViewById(R.id.mBtn_purchase_Reader);

		//For Referral Users Label Change
		if (AppUtils.isReferred(this.context)) {
			mBtnGold_sub_Reader.setText(getResources().getString(R.string.buy_now));
		}

		//Set Purchase Price
		purchaseText = ((PDFActivity)this.context).getContentTitle();
		if (purchaseText != null && !purchaseText.isEmpty()) {
			mBtn_Purchase.setText(purchaseText);
		} else {
			mBtn_Purchase.setText("Free");
		}

		// This button passes "0" to showSubscriptionDialog; the gold button below passes "1".
		mBtnSubscribe_Reader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((PDFActivity) SubscribeViewLayout.this.context).showSubscriptionDialog("0");
			}
		});

		mBtnGold_sub_Reader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((PDFActivity) SubscribeViewLayout.this.context).showSubscriptionDialog("1");
			}
		});

		mBtn_Purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((PDFActivity)SubscribeViewLayout.this.context).openIssueIfLoggedIn();
			}
		});

		// The blurred background uses the field loader, while the thumbnail above used a
		// separately created loader.
		imageLoader.loadBlurredImage(parentImagePath, mImgParent);

	}

	/**
	 * Sets {@link #goldPrice} for the user's currency and returns the currency symbol.
	 */
	public String getGoldPrice() {
		// With no forex rate for the user's country, the code defaults to USD, which gives 7.99
		// with the "$" symbol.
		String currencyCode = "";
		ArrayList<Forex> forex = new ArrayList<Forex>();
		String currencyCode1 = "$";

		userDetails = databaseHelper.getUserDetails();

		// Only the first rate's currency code is used.
		forex = databaseHelper.getForexRates(userDetails.getCountry_Code());
		if (forex.size() == 0) {
			currencyCode = "USD";
		} else {
			currencyCode = forex.get(0).getCurrencyCode();
		}
		if (currencyCode.equals("INR")) {
			goldPrice = "399.00";
			currencyCode1 = "₹";
		} else if (currencyCode.equals("ZAR")) {
			goldPrice = "79.99";
			currencyCode1 = "R";
		} else if (currencyCode.equals("AUD")) {
			goldPrice = "7.99";
		} else if (currencyCode.equals("SGD")) {
			goldPrice = "9.99";
		} else if (currencyCode.equals("GBP")) {
			goldPrice = "7.99";
			currencyCode1 = "£";
		} else if (currencyCode.equals("USD")) {
			goldPrice = "7.99";
		} else if (currencyCode.equals("EUR")) {
			goldPrice = "7.99";
			currencyCode1 = "€";
		} else {
			// Unlisted codes fall back to 7.99 and keep "$", as AUD, SGD and USD do.
			goldPrice = "7.99";
		}

		return currencyCode1;
	}

}
