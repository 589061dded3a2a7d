/*
 * Shows one magazine's subscription plans in a dialog and hands the chosen plan on. onCreate reads
 * the name, id, CDN version and exchange rate from the arguments. onCreateView starts a background
 * task that fetches the price record from the API and the stored issues from MagazineDao.
 * buildPlans turns them into up to four rows, using formatLocalPrice for local currency and
 * computeSavings to compare against buying single issues. A tap on a price opens GoldDialog when
 * the stored country code is IN, and otherwise reports to the host's SubscriptionPlanListener;
 * either way the dialog is dismissed. onStart sizes the window from the screen_type resource and
 * the orientation.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.SubscriptionPrice;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.GoldDialog;
import com.evrorex.biblimags.views.MProgress;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hosting activity must implement SubscriptionPlanListener, or onAttach throws. Build
 * instances with newInstance so the fields can be restored from the arguments.
 */
public class MagSubscriptionDialogFragment extends DialogFragment implements View
        .OnClickListener {
    private String magId;
    private String cdnVersion;
    private String magName;
    /**
     * Set in onAttach and cleared in onDetach, so the click handler checks it for null before
     * calling it.
     */
    private SubscriptionPlanListener listener;
    private RecyclerView priceList;
    private MProgress progress;
    private RelativeLayout failureLayout;
    /**
     * Holds the exchange rate and currency symbol used by every conversion in formatLocalPrice and
     * computeSavings. It is set only from the arguments in onCreate.
     */
    private ForexPrice forexPrice;

    public MagSubscriptionDialogFragment() {
    }

    /**
     * Values go into the argument Bundle so they survive the fragment being recreated. The keys,
     * including the lowercase "cdnversion", must match the ones read in onCreate.
     */
    public static MagSubscriptionDialogFragment newInstance(String magName, String magId, String cdnVersion,ForexPrice forexPrice) {
        MagSubscriptionDialogFragment fragment = new MagSubscriptionDialogFragment();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        args.putString("cdnversion", cdnVersion);
        args.putString("magName", magName);
        args.putParcelable("forexPrice",forexPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof SubscriptionPlanListener)
            listener = (SubscriptionPlanListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
    }

    @Override
    public void onClick(View view) {
        // Only the close view uses the fragment itself as its click listener; each price button
        // gets its own listener in onBindViewHolder.
        if(view.getId() == R.id.subscribe_view_close)
            getDialog().dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            magId = getArguments().getString("magId");
            cdnVersion = getArguments().getString("cdnversion");
            magName = getArguments().getString("magName");
            forexPrice = getArguments().getParcelable("forexPrice");
        }

        // A frameless translucent style, so the dialog's own layout draws the chrome; onStart then
        // gives an explicit size on screen types 2 and 3.
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_plan, container, false);

        AppCompatTextView magNameText = (AppCompatTextView) view.findViewById(R.id.subscribe_view_mag_name);
        magNameText.setText(magName);

        LinearLayout close = (LinearLayout) view.findViewById(R.id.subscribe_view_close);
        close.setOnClickListener(this);

        priceList = (RecyclerView) view.findViewById(R.id.subscribe_price_list);
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        priceList.setLayoutManager(llManager);
        priceList.addItemDecoration(new SpacingItemDecoration(getActivity(), getActivity().getResources().getString(R.string.screen_type)));
        progress = (MProgress) view.findViewById(R.id.subscribe_price_list_progress);
        failureLayout = (RelativeLayout) view.findViewById(R.id.subscribe_failure_layout);

        // Load Subscription
        new AsyncTask<String, Void, ArrayList<SubscriptionPrice>>() {

            @Override
            protected ArrayList<SubscriptionPrice> doInBackground(String... params) {
                // The parameters arrive in the order passed to executeOnExecutor below: magId
                // first, then cdnVersion.
                final String magId = params[0], cdnVersion = params[1];

                try {
                    // The call runs synchronously on the worker thread. A null body skips the
                    // database work and returns null, which shows the failure layout.
                    SubscriptionPrice price = ApiServiceFactory.createServicesService().getSubscriptionPrice(magId, cdnVersion).execute().body();
                    if(price != null) {

                        MagazineDao dao = new MagazineDao(getActivity());
                        // Opens the database for reading first, and opens it writable only if that
                        // did not leave it open.
                        if(!dao.openDatabase().isOpen())
                            dao.openWritableDatabase();
                        // The stored issues are used only to find a single-issue price to compare
                        // each plan against.
                        ArrayList<Issues> issues = dao.getIssues(magId, "0", "");
                        return buildPlans(price,issues);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<SubscriptionPrice> prices) {
                super.onPostExecute(prices);
                // The fragment may be detached while the task runs; touching its views or
                // resources after that would fail, so the result is dropped.
                if(!isAdded()) { return; }

                // Null also arrives when no issues are stored (buildPlans returns null). An empty
                // list still gets an adapter and shows no rows rather than the failure view.
                if(prices != null)
                    priceList.setAdapter(new PriceListAdapter(prices));
                else {
                    priceList.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.VISIBLE);
                }

                // The spinner is hidden on both the success path and the failure path.
                progress.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId, cdnVersion);

        // A page-view event is sent each time the view is created, before the prices have arrived.
        HashMap<String, Object> eventMap=new HashMap<>();
        eventMap.put("Page","Mag Subscription popup - Mag");
        eventMap.put("OS", "Android");
        AppUtils.trackProfile(getContext(),eventMap);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Screen type "1" keeps the default window size. For example, type "2" in portrait on a
        // 1080x1920 display gives 810x1440, and in landscape on 1920x1080 it gives 960x864.
        String type = getActivity().getResources().getString(R.string.screen_type).toString();

        if(!type.equalsIgnoreCase("1")){
            int orientation = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenwidth = displaymetrics.widthPixels;
            int screenheight = displaymetrics.heightPixels;
            if(type.equalsIgnoreCase("2")) {
                int dialogWidth = 0;
                int dialogHeight = 0;
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogWidth = (int) (screenwidth * 0.75);
                    dialogHeight = (int) (screenheight * 0.75);
                } else {
                    dialogWidth = (int) (screenwidth * 0.5);
                    dialogHeight = (int) (screenheight * 0.8);
                }
                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = .75f;
                // Assigning the field replaces the whole flag set with FLAG_DIM_BEHIND alone,
                // which is what makes dimAmount take effect.
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
            else if(type.equalsIgnoreCase("3")){
                int dialogWidth = 0;
                int dialogHeight = 0;
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Type "3" uses a shorter portrait window (70% wide, 45% tall); its landscape
                    // size matches type "2".
                    dialogWidth = (int) (screenwidth * 0.7);
                    dialogHeight = (int) (screenheight * 0.45);
                } else {
                    dialogWidth = (int) (screenwidth * 0.5);
                    dialogHeight = (int) (screenheight * 0.8);
                }
                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = .75f;
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
        }
    }

    /**
     * Implemented by the host activity. This fragment always passes 1 as the last argument.
     */
    public interface SubscriptionPlanListener {
        void onSubscriptionPlanSelected(String price, String localprice,String plan, String iapAK, boolean isGooglePlay,int isMsaUser);
    }

    /**
     * Copies the given plans into its own list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private class PriceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<SubscriptionPrice> items = new ArrayList<>();

        PriceListAdapter(ArrayList<SubscriptionPrice> items) {
            this.items.addAll(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view_type1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_item, parent, false);
            return new PriceViewHolder(view_type1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PriceViewHolder priceViewHolder = (PriceViewHolder) holder;
            // The trailing comma separates the duration from the issue count shown next to it.
            priceViewHolder.months.setText(items.get(position).getSubscriptionDuration() + ",");
            priceViewHolder.issues.setText(items.get(position).getSubscriptionNoOfIssue());
            priceViewHolder.costPerIssue.setText(items.get(position).getPricePerIssue());
            priceViewHolder.savePercent.setText(items.get(position).getSavePercentage());
            priceViewHolder.priceButton.setText(items.get(position).getSubscriptionPrice());
            // The tag carries the row index into the click handler, which looks up the plan from
            // it at tap time.
            priceViewHolder.priceButton.setTag(position);
            priceViewHolder.priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap reads the user's country code from the database to pick the payment
                    // route.
                    MagazineDao dao = new MagazineDao(getContext());
                    if(!dao.openDatabase().isOpen())
                        dao.openWritableDatabase();
                    String country=dao.getUserDetails().getCountry_Code();
                    // A missing or empty country is treated as US, so it takes the listener route
                    // below.
                    if(country==null || country.equalsIgnoreCase("")){
                        country="US";
                    }
                    // Country IN opens GoldDialog with the plan's fields and does not call the
                    // listener; every other country goes to the listener.
                    if(country.equals("IN")){
                        int position = (int) view.getTag();
                        SubscriptionPrice priceItem = items.get(position);

                        GoldDialog goldDialog=new GoldDialog(getContext(),priceItem.getUsdSubPrice(),priceItem.getLocalPrice(),priceItem.getSubscriptionDuration(),priceItem.getPriceRident(),priceItem.isPaymentThroughGoogle());
                        goldDialog.show();
                        // The subscription dialog is dismissed once GoldDialog has been shown, so
                        // only GoldDialog stays on screen.
                        getDialog().dismiss();

                        HashMap<String, Object> eventMap=new HashMap<>();
                        eventMap.put("OS","Android");
                        eventMap.put("Type","Payment Page");
                        eventMap.put("Action","MSP - "+priceItem.getSubscriptionDuration());
                        eventMap.put("Page","Magazine Subscription Page ");
                        // Tracking failures are only logged, so they cannot break the flow after
                        // the dialog has closed.
                        try {
                            AppUtils.trackAppClick(getActivity(),eventMap);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        int position = (int) view.getTag();
                        SubscriptionPrice priceItem = items.get(position);

                        if(listener != null)
                            listener.onSubscriptionPlanSelected(priceItem.getUsdSubPrice(), priceItem.getLocalPrice(),priceItem.getSubscriptionDuration(), priceItem.getPriceRident(), priceItem.isPaymentThroughGoogle(),1);
                        getDialog().dismiss();

                        HashMap<String, Object> eventMap=new HashMap<>();
                        eventMap.put("OS","Android");
                        eventMap.put("Type","Payment Page");
                        eventMap.put("Action","MSP - "+priceItem.getSubscriptionDuration());
                        eventMap.put("Page","Magazine Subscription Page ");
                        try {
                            AppUtils.trackAppClick(getActivity(),eventMap);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row instead of on every bind.
     */
    private class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView months;
        TextView issues;
        TextView costPerIssue;
        TextView savePercent;
        Button priceButton;

        public PriceViewHolder(View view_type1) {
            super(view_type1);

            months = (TextView) view_type1.findViewById(R.id.subscribe_item_months);
            issues = (TextView) view_type1.findViewById(R.id.subscribe_item_issues);
            costPerIssue = (TextView) view_type1.findViewById(R.id.subscribe_item_cost_per_issue);
            savePercent = (TextView) view_type1.findViewById(R.id.subscribe_save_percent);
            priceButton = (Button) view_type1.findViewById(R.id.subscribe_item_price_button);
        }
    }

    /**
     * Every row gets 14dp above it and 7dp below it, so two neighbouring rows end up 21dp apart.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int topSpacing;
        private int bottomSpacing;

        public SpacingItemDecoration(Context context, String screenType) {
            topSpacing = (int) AppUtils.dpToPixels(14.0f, context);
            bottomSpacing = (int) AppUtils.dpToPixels(7.0f, context);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topSpacing;
            outRect.bottom = bottomSpacing;
        }
    }

    /**
     * Returns null when no issues are stored. Otherwise the first issue with a non-empty edition
     * price identifier supplies the single-issue price. If no issue has one, localIssuePrice stays
     * empty and computeSavings leaves the savings texts blank.
     */
    private ArrayList<SubscriptionPrice> buildPlans(SubscriptionPrice price,ArrayList<Issues> allIssues) {
        if(allIssues != null && allIssues.size()>0) {
            Issues epIssue = null;
            for(Issues issue: allIssues) {
                if(issue.getEditionPriceIdentifier() != null && !issue.getEditionPriceIdentifier().isEmpty()){
                    epIssue = issue;
                    break;
                }
            }
            String localIssuePrice;
            if(epIssue != null) {
                // Keeps only the number after the currency symbol. For example, edition price
                // "1.99" at rate 80 with symbol "Rs" gives "Rs 159.2", and this keeps "159.2".
                localIssuePrice = formatLocalPrice(epIssue.getEditionPrice()).split("\\s")[1];
            }
            else {
                localIssuePrice = "";
            }

            // Plans are added in the order year, six months, three months, one month. Each is
            // added only when its identifier is non-null, non-empty and not the literal text
            // "null". Issue counts come from the first entry of getNumOfIss.
            ArrayList<SubscriptionPrice> prices = new ArrayList<>();
            String issues;

            // 1 year
            if(price.getOneyearident() != null && !price.getOneyearident().isEmpty() && !price.getOneyearident().equals("null")) {
                issues = price.getNumOfIss().get(0).getOne_year();
                // Every call here passes a null helper, so each plan takes the local-price branch
                // and has Google payment set to false.
                prices.add(buildSubscriptionPrice(null, getResources().getString(R.string.one_year), price.getOneyearsub(), issues, price.getOneyearident(), price.getOneyeartype(), localIssuePrice));
            }

            // 6 months
            if(price.getSixmonthident() != null && !price.getSixmonthident().isEmpty() && !price.getSixmonthident().equals("null")) {
                issues = price.getNumOfIss().get(0).getSix_month();
                prices.add(buildSubscriptionPrice(null, getResources().getString(R.string.six_months), price.getSixmonthsub(), issues, price.getSixmonthident(), price.getSixmonthtype(), localIssuePrice));
            }

            // 3 months
            if(price.getThreemonthident() != null && !price.getThreemonthident().isEmpty() && !price.getThreemonthident().equals("null")) {
                issues = price.getNumOfIss().get(0).getThree_month();
                prices.add(buildSubscriptionPrice(null, getResources().getString(R.string.three_months), price.getThreemonthsub(), issues, price.getThreemonthident(), price.getThreemonthtype(), localIssuePrice));
            }

            // 1 month
            if(price.getOnemonthident() != null && !price.getOnemonthident().isEmpty() && !price.getOnemonthident().equals("null")) {
                issues = price.getNumOfIss().get(0).getOne_month();
                prices.add(buildSubscriptionPrice(null, getResources().getString(R.string.one_month), price.getOnemonthsub(), issues, price.getOnemonthident(), price.getOnemonthtype(), localIssuePrice));
            }
            return prices;
        }
        return null;
    }

    /**
     * Fills the duration, USD price, issue-count label and store identifier. The price shown and
     * the savings come from the Play SKU only when a helper is given and finds the SKU; otherwise
     * they come from the converted local price.
     */
    private SubscriptionPrice buildSubscriptionPrice(IabHelper mHelper, String month, String price, String issues, String identifier, String type, String localIssuePrice) {
        final SubscriptionPrice subscriptionPrice = new SubscriptionPrice();
        subscriptionPrice.setSubscriptionDuration(month);
        subscriptionPrice.setUsdSubPrice(price);
        // The label carries the localized suffix, while computeSavings receives the bare issues
        // string so it can parse it as an integer.
        subscriptionPrice.setSubscriptionNoOfIssue(issues + " " +getResources().getString(R.string.no_of_issues));
        // Play Store Id.
        subscriptionPrice.setPriceRident(identifier);

        String localPrice = formatLocalPrice(price);
        // Stores the local amount without its symbol; the display price set further down keeps the
        // symbol.
        subscriptionPrice.setLocalPrice(localPrice.split("\\s")[1]);

        if(mHelper!=null) {
            // The second argument is false only when the plan type equals "managedUser", ignoring
            // case.
            SkuDetails skuDetails = mHelper.getSKUDetails(identifier,!type.equalsIgnoreCase("managedUser"));
            if(skuDetails != null) {
                subscriptionPrice.setSubscriptionPrice(skuDetails.getPrice());
                subscriptionPrice.setPaymentThroughGoogle(true);

                // Integer division of the micro price drops any fraction; for example, 4990000
                // micros becomes "4".
                ArrayList<String> savingsText = computeSavings(String.valueOf(Long.parseLong(skuDetails.getmPriceMicro()) / 1000000), localIssuePrice, issues);
                subscriptionPrice.setSavePercentage(savingsText.get(0));
                subscriptionPrice.setPricePerIssue(savingsText.get(1));
            }
            else {
                subscriptionPrice.setSubscriptionPrice(localPrice);
                subscriptionPrice.setPaymentThroughGoogle(false);

                ArrayList<String> savingsText = computeSavings(localPrice.split("\\s")[1], localIssuePrice, issues);
                subscriptionPrice.setSavePercentage(savingsText.get(0));
                subscriptionPrice.setPricePerIssue(savingsText.get(1));
            }
        } else {
            subscriptionPrice.setSubscriptionPrice(localPrice);
            subscriptionPrice.setPaymentThroughGoogle(false);

            ArrayList<String> savingsText = computeSavings(localPrice.split("\\s")[1], localIssuePrice, issues);
            subscriptionPrice.setSavePercentage(savingsText.get(0));
            subscriptionPrice.setPricePerIssue(savingsText.get(1));
        }

        return subscriptionPrice;
    }

    // Compares the plan price with buying the same number of single issues.
    private ArrayList<String> computeSavings(String planPrice, String issuePrice, String issues) {
        // Always returns exactly two entries: the "Save N%" text and the per-issue text. Both are
        // empty when there is at most one issue, when there is no saving, or when any value fails
        // to parse, such as an empty issue price.
        ArrayList<String> savingsText = new ArrayList<>();

        try {
            int numberOfIssues = Integer.parseInt(issues);
            if(numberOfIssues > 1) {
                float uPrice = Float.parseFloat(issuePrice);
                float lPrice = Float.parseFloat(planPrice);
                // The single-issue cost is scaled up to the full plan length before comparing it
                // with the plan price.
                uPrice *= numberOfIssues;

                // The total is cut to whole units. Example: issue price 159.2 and 12 issues give
                // 1910.4, cut to 1910; with a plan price of 1500 the saving is 21 and the cost per
                // issue is 125, shown as "Save 21%" and "(Rs 125.00 per issue)".
                uPrice = (int) uPrice;

                // If the total cuts to 0, the division gives -Infinity or NaN, which cast to a
                // non-positive int, so the texts stay empty.
                int savings = (int) (((uPrice - lPrice) / uPrice) * 100);
                // Multiplying by 100 and dividing by 100 leaves the value unchanged; rounding to
                // two decimals happens only in the String.format below.
                float pricePerIssue = (float) ((lPrice / numberOfIssues) * 100)/100;

                if(savings > 0) {
                    savingsText.add("Save " + savings + "%");
                    // String.format uses the device's default locale, so the decimal separator
                    // follows that locale.
                    savingsText.add("(" + forexPrice.getCurrencySymbol() + " " + String.format("%.2f", pricePerIssue) + " per issue)");
                } else {
                    savingsText.add("");
                    savingsText.add("");
                }
            } else {
                savingsText.add("");
                savingsText.add("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            savingsText.add("");
            savingsText.add("");
        }
        return savingsText;
    }

    /**
     * Multiplies the USD amount by the exchange rate, rounds to two decimals and puts the symbol
     * and a space in front. For example, "4.99" at rate 2 gives "Rs 9.98", and a whole result
     * shows as "10.0". Callers split on whitespace and take the second token. Parse failures go up
     * to the caller.
     */
    private String formatLocalPrice(String usdPrice) {
        float forex=Float.parseFloat(forexPrice.getForexPrice());
        usdPrice = String.valueOf(Math.round((Float.parseFloat(usdPrice)*forex) * 100.0) / 100.0);
        return (forexPrice.getCurrencySymbol() + " " + usdPrice);
    }
}
