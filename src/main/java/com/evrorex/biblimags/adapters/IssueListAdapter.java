/*
 * Lists magazine issues in two kinds of row: a buy row for issues the user cannot open, and a read
 * row, in list or grid layout, with download progress for issues they can. Access depends on
 * goldStatus and on accessibleIds, which holds purchased ids plus the ids of issues with an empty
 * price, also kept in freeIds. Row taps go through the holders' onClick into onReadClick,
 * onBuyClick or onTitleClick, which check sign-in state and call the IssueActionListener. Callers
 * push changes through addIssues, replacePrices, updatePurchases and the download methods, and
 * each of these makes the matching notify call. issues and prices are parallel lists matched by
 * index.
 */
package com.evrorex.biblimags.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.IssueDetailsHolder;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.PurchaseNotifyModel;
import com.evrorex.biblimags.models.SingleIssuePrice;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * prices.get(i) is the price of issues.get(i); the constructor, addIssues and onBuyClick all
     * rely on this pairing.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private ArrayList<SingleIssuePrice> prices = new ArrayList<>();
    /**
     * purchasedIds and freeIds are the two sources updatePurchases rebuilds accessibleIds from.
     * subscribedIds is only handed on to onIssueClick.
     */
    private ArrayList<String> purchasedIds = new ArrayList<>();
    private ArrayList<String> freeIds = new ArrayList<>();
    private ArrayList<String> accessibleIds = new ArrayList<>();
    private ArrayList<String> subscribedIds = new ArrayList<>();
    private ArrayList<String> extraIds = new ArrayList<>();

    private RequestManager glide;
    private Context context;
    private boolean gridMode = false;
    /**
     * Cover size in pixels, computed once in the constructor and applied when each holder is
     * created.
     */
    private int itemHeight,itemWidth;

    private IssueActionListener listener;

    private UserDetails userDetails;
    private PreferenceHelper preferences;
    /**
     * goldStatus "1" or "2" opens every issue, and "4" hides the download control. magGoldStatus
     * "1" keeps the gold badge on read rows.
     */
    private String filterText = "",goldStatus,magGoldStatus;

    public IssueListAdapter(Activity context, RequestManager glide, IssueDetailsHolder holder,boolean gridMode) {
        this.glide = glide;
        this.context = context;
        this.gridMode=gridMode;

        issues.addAll(holder.getSpecialIssueList());
        purchasedIds.addAll(holder.getSingleIssuePurchasedList());
        // Purchased issues start out accessible; free ones are added in the loop below.
        accessibleIds.addAll(holder.getSingleIssuePurchasedList());
        prices.addAll(holder.getSpecialIssuePriceList());
        subscribedIds.addAll(holder.getSubscribedIssueListArray());
        goldStatus = holder.getGoldStatus();
        magGoldStatus=holder.getMetaData().getMag_gold();

        // Issues without a price are free to read
        for (int i = 0; i < prices.size(); i++) {
            // The same index reads both lists, so prices must not be longer than issues, and
            // getPrice must not return null.
            if (prices.get(i).getPrice().isEmpty()) {
                accessibleIds.add(issues.get(i).getEditionId());
                freeIds.add(issues.get(i).getEditionId());
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // The Activity is needed here for its WindowManager, which gives the screen size in
        // pixels.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Covers keep a 4:5 width-to-height shape, and integer division rounds down at each step.
        // A 1080x1920 portrait phone gets itemHeight 1920/4 = 480 and itemWidth (480/5)*4 = 384.
        // screen_type "2" or "3" uses a fifth of the height instead, and landscape uses a fifth of
        // the width.
        if(AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
                itemHeight = height / 5;
                itemWidth = (itemHeight / 5) * 4;
            } else {
                itemHeight = height / 4;
                itemWidth = (itemHeight / 5) * 4;
            }
        } else {
            itemHeight = width / 5;
            itemWidth = (itemHeight / 5) * 4;
        }
        userDetails = holder.getUserDetails();
        preferences = PreferenceHelper.getInstance(context);

    }

    private boolean isNewUser() {
        // A missing preference defaults to "0", so only a stored "1" counts as a new user.
        String newUser = preferences.getString("isNewUser", "0");

        return newUser.equalsIgnoreCase("1");
    }

    private boolean hasUserId() {
        // A null, empty or "0" user id counts as no account.
        return userDetails != null && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    /**
     * Empties the previously stored list, then keeps a reference to the new one rather than a
     * copy.
     */
    public void setExtraIds(ArrayList<String> extraIds) {
        this.extraIds.clear();
        this.extraIds = extraIds;
    }

    @Override
    public int getItemViewType(int position) {
        String editionId = issues.get(position).getEditionId();
        // Type 2 is a read row and type 1 a buy row.
        if(goldStatus.equalsIgnoreCase("1") ||goldStatus.equalsIgnoreCase("2") || accessibleIds.contains(editionId)) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                    View v;
                    // Buy rows use one layout whatever gridMode is; read rows pick the grid or
                    // list layout.
                    if(i == 1) {
                        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_new_list_buy_item, viewGroup, false));
                    } else if(gridMode) {
                        v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_new_list_read_item_grid, viewGroup, false);
                    } else  {
                        v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.issue_new_list_read_item, viewGroup, false);
                    }
                    return new IssueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
                // Buy rows show only a title and cover, and their taps are wired in
                // ImageViewHolder's constructor, so binding ends here.
                if (viewHolder instanceof ImageViewHolder) {
                    ((ImageViewHolder) viewHolder).titleView.setText(issues.get(i).getEditionName() + " ");
                    // The cover path is appended to the CDN base and passed through
                    // ApiServiceFactory.url before Glide loads it into the view.
                    glide.load(ApiServiceFactory.url("https://cdn.magazines.example/" + issues.get(i).getEditionImage())).into(((ImageViewHolder) viewHolder).coverView);
                    return;
                }
                IssueViewHolder issueViewHolder = (IssueViewHolder) viewHolder;

                 // With goldStatus "4" the download control is hidden. Otherwise a filter longer
                 // than two characters hides it for users without goldStatus "1" or "2". Every
                 // branch hides percentageText.
                 if(goldStatus.equalsIgnoreCase("4") ) {
                     issueViewHolder.downloadLayout.setVisibility(View.GONE);
                    issueViewHolder.percentageText.setVisibility(View.GONE);
                 }else{
                        if (filterText != null && filterText.length() > 2
                                && (!goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2")) ) {
                            issueViewHolder.downloadLayout.setVisibility(View.GONE);
                            issueViewHolder.percentageText.setVisibility(View.GONE);
                        } else {
                            issueViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                            issueViewHolder.percentageText.setVisibility(View.GONE);
                        }
                    }


                // "100" marks a finished download, so every progress view is hidden.
                if (issues.get(i).getDownloadPercentage().equals("100")) {
                    issueViewHolder.downloadIcon.setVisibility(View.GONE);
                    issueViewHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    issueViewHolder.downloadProgress.setVisibility(View.GONE);
                    issueViewHolder.percentageText.setVisibility(View.GONE);
                    issueViewHolder.dummyText.setVisibility(View.GONE);
                    issueViewHolder.dummyText.setVisibility(View.GONE);
                } else {
                    // The progress bar is hidden here and shown again after the parse, so it ends
                    // up visible for every unfinished issue.
                    issueViewHolder.downloadProgress.setVisibility(View.GONE);
                    // An empty or non-numeric value makes Integer.parseInt throw, and the
                    // exception is caught. setProgress is then skipped and the bar keeps whatever
                    // progress it already showed.
                    try {
                        if (issues.get(i).getDownloadPercentage().equals("") || issues.get(i).getDownloadPercentage().equals("0")) {
                            issueViewHolder.percentageText.setVisibility(View.GONE);
                            issueViewHolder.dummyText.setVisibility(View.GONE);
                        } else {
                            issueViewHolder.dummyText.setVisibility(View.INVISIBLE);
                        }
                        int perc = Integer.parseInt(issues.get(i).getDownloadPercentage());
                        issueViewHolder.downloadProgress.setProgress(perc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    issueViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    issueViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    issueViewHolder.downloadCompleteIcon.setVisibility(View.GONE);
                }

                // The listener captures i from this bind and reads issues at that index when
                // tapped.
                issueViewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onIssueClick(issues.get(i),subscribedIds,purchasedIds);
                    }
                });

                // magGoldStatus is the same for all rows, so hiding with no else branch still
                // leaves every read row in the same state.
                if (!magGoldStatus.equals("1")) {
                    issueViewHolder.goldIconLayout.setVisibility(View.GONE);
                }
                issueViewHolder.titleText.setText(issues.get(i).getEditionName() + " ");

                glide.load(ApiServiceFactory.url("https://cdn.magazines.example/" + issues.get(i).getEditionImage())).into(issueViewHolder.coverImage);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the Glide request for the row's cover, so a pending load cannot land in a view
        // that is rebound to another issue.
        if (holder != null) {
            if (holder instanceof ImageViewHolder) {
                AppCompatImageView imageView = ((ImageViewHolder) holder).coverView;
                if (imageView != null) Glide.with(context).clear(imageView);
            } else if (holder instanceof IssueViewHolder) {
                AppCompatImageView imageView = ((IssueViewHolder) holder).coverImage;
                if (imageView != null) Glide.with(context).clear(imageView);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Makes no notify call and leaves subscribedIds untouched, so the caller must refresh the list
     * itself.
     */
    public void clearAll() {
        issues.clear();
        prices.clear();
        purchasedIds.clear();
        freeIds.clear();
        accessibleIds.clear();
    }

    /**
     * Size of issues before the last addIssues call, which is where the new rows start.
     */
    int previousCount;

    public void addIssues(ArrayList<Issues> issues,ArrayList<String> ids, ArrayList<SingleIssuePrice> prices) {
        previousCount = this.issues.size();
        this.issues.addAll(issues);
        // These ids become accessible directly, without being recorded as purchased or free.
        accessibleIds.addAll(ids);
        this.prices.addAll(prices);
        // The loop indexes the new issues list, not the whole list, so the prices argument must
        // match the new issues one to one.
        for (int i = 0; i < prices.size(); i++) {
            if (prices.get(i).getPrice().isEmpty()) {
                accessibleIds.add(issues.get(i).getEditionId());
                freeIds.add(issues.get(i).getEditionId());
            }
        }
        // The count is the number of new issues: with 20 rows and 10 new issues, rows 20 to 29 are
        // reported as inserted.
        notifyItemRangeInserted(previousCount,issues.size());
    }

    public void replacePrices(ArrayList<SingleIssuePrice> prices,int start,int end) {
        // Overwrites prices from start up to end, exclusive, with the first end - start new
        // prices. For example, start 10 and end 15 copies new prices 0 to 4 into slots 10 to 14.
        // The range must lie inside both lists.
        for(int i = start,j=0;i<end;i++,j++) {
            this.prices.set(i,prices.get(j));
        }
        notifyDataSetChanged();
    }



    /**
     * Holder for read rows; it finds its views once and handles taps on the cover, title and read
     * button itself.
     */
    private class IssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView coverImage;
        private AppCompatTextView titleText;
        private AppCompatButton readButton;
        private FrameLayout goldIconLayout;
        private FrameLayout downloadLayout;
        private ImageView downloadCompleteIcon;
        private ProgressBar downloadProgress;
        private TextView percentageText;
        private TextView dummyText;
        private ImageView downloadIcon;

        public IssueViewHolder(View v) {
            super(v);
            coverImage = (AppCompatImageView) v.findViewById(R.id.issue_list_item_read_image_view);
            downloadLayout = (FrameLayout) v.findViewById(R.id.mFrameDwldlayout);
            coverImage.setOnClickListener(this);
            titleText = (AppCompatTextView) v.findViewById(R.id.issue_list_item_read_title);
            titleText.setOnClickListener(this);
            readButton = (AppCompatButton) v.findViewById(R.id.issue_list_item_read_button);
            goldIconLayout = (FrameLayout)v.findViewById(R.id.mag_issue_gold_icon);
            readButton.setOnClickListener(this);
            downloadCompleteIcon = (ImageView) v.findViewById(R.id.mDownComplete);
            downloadProgress = (ProgressBar) v.findViewById(R.id.mDownloadProgress);
            percentageText = (TextView) v.findViewById(R.id.download_percentage);
            dummyText = (TextView) v.findViewById(R.id.dummy_textview);
            downloadIcon = (ImageView)v.findViewById(R.id.mDownloadImg);

            // Uses itemWidth and itemHeight, which the adapter's constructor has already set
            // before any holder exists.
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));


        }

        @Override
        public void onClick(View v) {
            // The position may be NO_POSITION (-1) while a layout update is pending, and such
            // clicks are ignored.
            int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            // The read button and the cover both open the issue; the title shows its description.
            if (v.getId() == R.id.issue_list_item_read_button) {
                    onReadClick(i);
            } else if (v.getId() == R.id.issue_list_item_read_image_view) {
                    onReadClick(i);
            } else if (v.getId() == R.id.issue_list_item_read_title) {
                    onTitleClick(i);
            }
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView coverView;
        private AppCompatTextView titleView;
        /**
         * Outer adapter instance, through which taps reach the adapter's private handlers.
         */
        IssueListAdapter adapter = IssueListAdapter.this;

        @Override
        public void onClick(View v) {
            int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            // Buy starts the purchase path; the cover and preview both go through onReadClick.
            if (v.getId() == R.id.issue_list_item_buy) {
                    adapter.onBuyClick(i);
            } else if (v.getId() == R.id.issue_list_item_image_view) {
                    adapter.onReadClick(i);
            } else if (v.getId() == R.id.issue_list_item_preview) {
                    adapter.onReadClick(i);
            } else if (v.getId() == R.id.issue_list_item_title) {
                    adapter.onTitleClick(i);
            }
        }

        protected ImageViewHolder(View v) {
            super(v);
            coverView = (AppCompatImageView) v.findViewById(R.id.issue_list_item_image_view);
            coverView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            titleView = (AppCompatTextView) v.findViewById(R.id.issue_list_item_title);
            coverView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            // The buy and preview buttons need no fields, only a click listener.
            v.findViewById(R.id.issue_list_item_buy).setOnClickListener(this);
            v.findViewById(R.id.issue_list_item_preview).setOnClickListener(this);
        }
    }

    private void onTitleClick(int i) {
        // Does nothing until a listener is set.
        if(listener != null)
            listener.showDescription(issues.get(i).getEditionName(),issues.get(i).getEditionDescription());
    }

    /**
     * The tap is logged before any sign-in check, so it is recorded even when sign-in or a
     * subscription is asked for instead.
     */
    private void onBuyClick(int i) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Action", "MP - Special Issues - Subscribe");
        map.put("Type", "Payment Page");
        map.put("Page", "Magazine Page");
        AppUtils.trackAppClick(context, map);

        // A new user is asked to sign in, and a user without an account id is sent to subscribe.
        // Only a user with an id gets onBuyWithPrice, with this row's price and its Google payment
        // flag.
        if(isNewUser()) {
            if(listener != null) listener.onSignInRequired();
        } else {
            if(hasUserId()) {
                if(listener != null)
                    listener.onBuyWithPrice(prices.get(i).isPaymentThroughGoogle(),issues.get(i),prices.get(i).getPrice());
            } else {
                if(listener != null) listener.onSubscribeRequired();
            }
        }
    }

    public void refreshItem(String id) {
        // Every row with a matching edition id is redrawn, including duplicates; an unknown id
        // changes nothing. id must not be null.
        for (int i =0;i<issues.size();i++) {
            if(id.equals(issues.get(i).getEditionId()))
                notifyItemChanged(i);
        }
    }
    public void  markDownloaded(String id) {
        for (int i =0;i<issues.size();i++) {
            if(id.equals(issues.get(i).getEditionId())) {
                // "100" is the value onBindViewHolder reads as a finished download.
                issues.get(i).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The extra is stored as text and parsed only at bind time, so a non-numeric value does not
     * fail here.
     */
    public void updateDownloadProgress(Intent intent,String id) {
        for (int i =0;i<issues.size();i++) {
            if(id.equals(issues.get(i).getEditionId())) {
                try {
                    // The "download" extra takes priority. Otherwise "process_progress" is stored
                    // when it is present.
                    if (intent.getStringExtra("download") != null) {
                        issues.get(i).setDownnloadPercentage(intent.getStringExtra("download"));
                        notifyItemChanged(i);
                    } else if (intent.getStringExtra("process_progress") != null) {
                        issues.get(i).setDownnloadPercentage(intent.getStringExtra("process_progress"));
                        notifyItemChanged(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updatePurchases(PurchaseNotifyModel model) {
        // accessibleIds is rebuilt from freeIds and the new purchases, which drops any ids added
        // earlier through addIssues.
        this.purchasedIds.clear();
        this.purchasedIds.addAll(model.getSingleIssuePurchase());
        accessibleIds.clear();
        accessibleIds.addAll(freeIds);
        accessibleIds.addAll(this.purchasedIds);

        this.userDetails = model.getUserDetails();
        this.goldStatus = model.getGoldStatus();
        // A full refresh is needed because new access or a new goldStatus can switch rows between
        // the buy and read types.
        notifyDataSetChanged();
    }

    public void setFilterText(String filterText) {
        // No refresh is made; the new filter applies only to rows bound after this call.
        this.filterText = filterText;
    }

    private void onReadClick(int i) {

        if(listener != null) {
            String id = issues.get(i).getEditionId();
            // Issues the user can open, through gold status, a purchase or an empty price, must
            // pass the sign-in and account checks before onEditionRead. Any other issue goes to
            // onEditionRead directly, without those checks.
            if(goldStatus.equalsIgnoreCase("1") ||goldStatus.equalsIgnoreCase("2") || purchasedIds.contains(id) || freeIds.contains(id)) {
                if(isNewUser()) {
                    listener.onSignInRequired();
                } else {
                    if(hasUserId()) {
                        listener.onEditionRead(id);
                    } else {
                        listener.onSubscribeRequired();
                    }
                }
            } else {
                listener.onEditionRead(id);
            }
        }
    }

    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }
    /**
     * Callbacks through which the adapter hands every user action to its host; set them with
     * setListener.
     */
    public interface IssueActionListener {
        void showDescription(String name,String description);
        void onEditionRead(String id);
        void onBuyWithPrice(boolean isPaymentThroughGoogle,Issues issue, String price);
        void onSignInRequired();
        void onSubscribeRequired();
        /**
         * Receives the adapter's own subscribed and purchased id lists, not copies.
         */
        void onIssueClick(Issues issue,ArrayList<String> subscribedIssues,ArrayList<String> purchasedIssues);
    }

}
