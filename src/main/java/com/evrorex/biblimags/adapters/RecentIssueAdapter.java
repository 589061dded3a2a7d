/*
 * Lists a magazine's issues with covers, titles and per-issue download controls, and decides on
 * tap whether an issue opens or a dialog is shown. The constructor copies issues and their prices
 * from an IssueDetailsHolder, then builds unlockedEditionIds from the free, purchased and
 * subscribed ids; addIssues and updatePurchases keep those lists in step later. Download state
 * lives on each Issues object as a percentage string: markDownloadComplete and
 * updateDownloadProgress change it, and onBindViewHolder reads it back. Taps go out through an
 * IssueActionListener set with setListener.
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
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.IssueDetailsHolder;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.PurchaseNotifyModel;
import com.evrorex.biblimags.models.SingleIssuePrice;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentIssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    com.evrorex.biblimags.utils.ImageLoader imageLoader;
    /**
     * Empty until setSubscriptionId is called. Any non-empty value other than "0" makes
     * getItemViewType treat every issue as unlocked.
     */
    private String subscriptionId = "";
    /**
     * Parallel to issues: the price at index i belongs to the issue at index i, and an empty price
     * string marks that issue as free.
     */
    private ArrayList<SingleIssuePrice> issuePrices = new ArrayList<>();
    private ArrayList<Issues> issues = new ArrayList<>();
    /**
     * Union of free, single-purchase and subscribed edition ids. It can hold duplicates, since ids
     * are appended without checks.
     */
    private ArrayList<String> unlockedEditionIds = new ArrayList<>();
    private ArrayList<String> subscribedIssueIds = new ArrayList<>();
    private ArrayList<String> singleIssuePurchasedIds = new ArrayList<>();
    private ArrayList<String> freeEditionIds = new ArrayList<>();
    /**
     * Ids of these editions show the pause icon instead of the download icon. setDownloadingIds
     * replaces the whole list.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    private PreferenceHelper prefs;
    private int itemWidth, itemHeight;

    private IssueActionListener listener;
    private String goldStatus, magGoldStatus;
    private UserDetails userDetails;

    private com.bumptech.glide.RequestManager imageRequestManager;

    public RecentIssueAdapter(Activity activity, boolean isFirst, com.bumptech.glide.RequestManager reqManager, IssueDetailsHolder details) {
        imageRequestManager = reqManager;
        // The request manager passed in has its requests resumed here, before any binding, so every
        // adapter built this way starts it in the same state.
        imageRequestManager.resumeRequests();
        this.context = activity;
        imageLoader = new ImageLoader(activity);
        if (isFirst) {
            // With isFirst the issue at index 0 is skipped, so from 5 issues the adapter keeps
            // indexes 1 to 4. The price list must be at least as long as the issue list.
            for (int i = 1; i < details.getIssueList().size(); i++) {
                this.issues.add(details.getIssueList().get(i));
                this.issuePrices.add(details.getIssuePriceList().get(i));
            }
        } else {
            this.issues.addAll(details.getIssueList());
            this.issuePrices.addAll(details.getIssuePriceList());
        }
        int spanCount;
        goldStatus = details.getGoldStatus();
        userDetails = details.getUserDetails();
        magGoldStatus = details.getMetaData().getMag_gold();
        this.subscribedIssueIds.addAll(details.getSubscribedIssueListArray());
        this.singleIssuePurchasedIds.addAll(details.getSingleIssuePurchasedList());

        // Example: prices "", "1.99" and "" for editions A, B and C put A and C into both
        // unlockedEditionIds and freeEditionIds.
        for (int i = 0; i < issuePrices.size(); i++) {
            if (issuePrices.get(i).getPrice().isEmpty()) {
                unlockedEditionIds.add(issues.get(i).getEditionId());
                freeEditionIds.add(issues.get(i).getEditionId());
            }
        }

        unlockedEditionIds.addAll(details.getSingleIssuePurchasedList());
        unlockedEditionIds.addAll(details.getSubscribedIssueListArray());

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The screen_type resource sets the column count: "1" or any unknown value gives 2, "2"
        // gives 3 in portrait or 4 in landscape, and "3" gives 4 in portrait or 6 in landscape.
        if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            spanCount = 2;
        } else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 3;
            } else {
                spanCount = 4;
            }
        } else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 4;
            } else {
                spanCount = 6;
            }
        } else {
            spanCount = 2;
        }
        // Example: a 1080 px wide screen with 2 columns gives width 540, so covers are 520 wide
        // and 660 tall. Each ViewHolder applies this size when it is created.
        int width = screenWidth / spanCount;
        itemWidth = width - 20;
        itemHeight = width + 120;
        prefs = PreferenceHelper.getInstance(activity);
    }

    private boolean isNewUser() {
        // Stored as a string; only "1", in any case, counts as a new user.
        String newUser = prefs.getString("isNewUser", "0");
        return newUser.equalsIgnoreCase("1");
    }

    private boolean hasUserId() {
        // An empty id or an id of "0" counts as having no user.
        return userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0");
    }

    @Override
    public int getItemViewType(int position) {
        String editionId = issues.get(position).getEditionId();
        if ((subscriptionId != null && !subscriptionId.isEmpty() && !subscriptionId.equals("0")) || goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || unlockedEditionIds.contains(editionId)) {
            return 2;
        } else if (goldStatus.equalsIgnoreCase("3")) {
            return 3;
        }
        return 1;
    }

    public interface IssueActionListener {
        void showDescription(String magId, String title, String name, String description);
        void openIssueById(String editionId);
        void showNewUserDialog();
        void showPurchaseDialog();

        void openIssue(Issues issue, ArrayList<String> subscribedIssues, ArrayList<String> purchasedIssues);

    }


    /**
     * Empties the data lists without notifying the RecyclerView and leaves downloadingIds as it
     * is, so a notify call is needed before the list redraws.
     */
    public void clearAll() {
        issuePrices.clear();
        issues.clear();
        unlockedEditionIds.clear();
        subscribedIssueIds.clear();
        singleIssuePurchasedIds.clear();
        freeEditionIds.clear();
    }

    public void markDownloadComplete(String editionId) {
        // Every row with a matching id is updated, so duplicate editions all show as complete.
        // editionId must be non-null.
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                issues.get(i).setDownnloadPercentage("100");
                notifyItemChanged(i);
            }
        }
    }

    public void addIssues(ArrayList<Issues> list, ArrayList<String> unlockedIds, ArrayList<SingleIssuePrice> rewardVideos) {
        // The old size is recorded before appending: for example, 10 existing plus 5 new issues
        // gives notifyItemRangeInserted(10, 5).
        int i = issues.size();
        this.issues.addAll(list);
        this.unlockedEditionIds.addAll(unlockedIds);
        this.issuePrices.addAll(rewardVideos);

        // Index k in rewardVideos pairs with index k in list, so list needs at least as many
        // entries as rewardVideos.
        for (int k = 0; k < rewardVideos.size(); k++) {
            if (rewardVideos.get(k).getPrice().isEmpty()) {
                unlockedEditionIds.add(list.get(k).getEditionId());
                freeEditionIds.add(list.get(k).getEditionId());
            }
        }

        notifyItemRangeInserted(i, issues.size() - i);
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * Rebuilds unlockedEditionIds from the new purchases plus the free ids kept since loading. Ids
     * passed to addIssues as unlockedIds that are in none of these lists are dropped.
     */
    public void updatePurchases(PurchaseNotifyModel model) {
        subscribedIssueIds.clear();
        singleIssuePurchasedIds.clear();
        subscribedIssueIds.addAll(model.getSubscribedIssueList());
        singleIssuePurchasedIds.addAll(model.getSingleIssuePurchase());
        unlockedEditionIds.clear();
        unlockedEditionIds.addAll(singleIssuePurchasedIds);
        unlockedEditionIds.addAll(subscribedIssueIds);
        unlockedEditionIds.addAll(freeEditionIds);
        userDetails = model.getUserDetails();
        goldStatus = model.getGoldStatus();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_read_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Gold status 4 hides the download controls. A short subscription id (2 chars or fewer) or
        // gold status 1 or 2 shows the download layout; any other case hides it.
        if (goldStatus.equalsIgnoreCase("4")) {
            viewHolder.downloadLayout.setVisibility(View.GONE);
            viewHolder.percentageText.setVisibility(View.GONE);
        } else if ((subscriptionId == null || subscriptionId.length() <= 2) || (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2"))) {
            viewHolder.downloadLayout.setVisibility(View.VISIBLE);
            viewHolder.percentageText.setVisibility(View.GONE);
        } else {
            viewHolder.downloadLayout.setVisibility(View.GONE);
            viewHolder.percentageText.setVisibility(View.GONE);
        }
        // Example: "45" shows "45%" with dummyText kept INVISIBLE and the bar at 45. "" or "0"
        // hides both texts; "" also makes parseInt throw, which is caught so the visibility lines
        // below still run.
        if (issues.get(position).getDownloadPercentage().equals("100")) {
            viewHolder.downloadImage.setVisibility(View.GONE);
            viewHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
            viewHolder.percentageText.setVisibility(View.GONE);
            viewHolder.dummyText.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            try {
                if (downloadingIds.contains(issues.get(position).getEditionId())) {
                    viewHolder.downloadImage.setImageResource(R.drawable.pause);
                } else {
                    viewHolder.downloadImage.setImageResource(R.drawable.download);
                }
                if (issues.get(position).getDownloadPercentage().equals("") || issues.get(position).getDownloadPercentage().equals("0")) {
                    viewHolder.percentageText.setVisibility(View.GONE);
                    viewHolder.dummyText.setVisibility(View.GONE);
                } else {
                    viewHolder.dummyText.setVisibility(View.INVISIBLE);
                    viewHolder.percentageText.setText(issues.get(position).getDownloadPercentage() + "%");
                }
                viewHolder.progressBar.setProgress(Integer.parseInt(issues.get(position).getDownloadPercentage()));

            } catch (Exception e) {
                e.printStackTrace();
            }


            viewHolder.downloadImage.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.downloadCompleteImage.setVisibility(View.GONE);

        }
        // setListener must have been called before this layout is tapped. The listener receives
        // the adapter's own subscribed and purchased lists, not copies.
        viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             listener.openIssue(issues.get(position), subscribedIssueIds, singleIssuePurchasedIds);
                                                         }
                                                     }
        );

        viewHolder.titleView.setText(issues.get(position).getEditionName() + " ");
        // magGoldStatus is the same for every row, so the icon is either hidden on all rows or
        // left as the layout shows it.
        if (!magGoldStatus.equals("1")) {
            viewHolder.goldIcon.setVisibility(View.GONE);
        }
        imageLoader.loadThumbnail(ApiServiceFactory.url("https://cdn.covers.example/" + issues.get(position).getEditionImage()), viewHolder.coverImage);
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView coverImage;
        private AppCompatTextView titleView;
        private AppCompatButton readButton;
        private FrameLayout goldIcon, downloadLayout;
        private ImageView downloadImage, downloadCompleteImage;
        private ProgressBar progressBar;
        private TextView percentageText, dummyText;

        public ViewHolder(View view) {
            super(view);
            coverImage = (AppCompatImageView) view.findViewById(R.id.issue_list_item_read_image_view);
            titleView = (AppCompatTextView) view.findViewById(R.id.issue_list_item_read_title);
            readButton = (AppCompatButton) view.findViewById(R.id.issue_list_item_read_button);
            downloadLayout = view.findViewById(R.id.mFrameDwldlayout);
            downloadImage = view.findViewById(R.id.mDownloadImg);
            downloadCompleteImage = view.findViewById(R.id.mDownComplete);
            progressBar = view.findViewById(R.id.mDownloadProgress);
            percentageText = view.findViewById(R.id.download_percentage);
            dummyText = view.findViewById(R.id.dummy_textview);
            goldIcon = view.findViewById(R.id.mag_issue_gold_icon);

            // Title, cover and read button share one click handler, which tells them apart by view
            // id.
            titleView.setOnClickListener(this);
            coverImage.setOnClickListener(this);
            readButton.setOnClickListener(this);
            // The constructor has already set itemWidth and itemHeight by the time a holder is
            // built.
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION (-1) while the list is changing; such
            // clicks are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.issue_list_item_read_title) {
                    showDescription(position);
            } else if (v.getId() == R.id.issue_list_item_read_image_view) {
                    onIssueClicked(position);
            } else if (v.getId() == R.id.issue_list_item_read_button) {
                    onIssueClicked(position);
            }
        }
    }

    /**
     * Title taps log an analytics event, then show the edition's name and description with an
     * empty magazine id and title.
     */
    private void showDescription(int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Action", "MP - Recent Issue - Description");
        map.put("Page", "Magazine Page");
        AppUtils. trackAppClick(context, map);
        if (listener != null) {
            listener.showDescription("", "", issues.get(position).getEditionName(), issues.get(position).getEditionDescription());
        }
    }
    private void onIssueClicked(int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Action", "MP - Recent Issue - Magazine Click");
        map.put("Type", "Magazine Reader Page");
        map.put("Page", "Magazine Page");
        AppUtils. trackAppClick(context, map);
        if (listener != null) {
            String editionId = issues.get(position).getEditionId();
            // This is the only path that opens the issue directly: the edition is neither free nor
            // subscribed, gold status is not 1, 2 or 4, and no subscription id is set. Otherwise a
            // new user gets the new-user dialog, a user with an id gets openIssueById, and anyone
            // else gets the purchase dialog.
            if (!freeEditionIds.contains(editionId) && !subscribedIssueIds.contains(editionId) && !goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2") && !goldStatus.equalsIgnoreCase("4") && (subscriptionId == null || subscriptionId.isEmpty())) {
                listener.openIssueById(editionId);
            } else {
                if (isNewUser()) {
                    listener.showNewUserDialog();
                } else if (hasUserId()) {
                    listener.openIssueById(editionId);
                } else {
                    listener.showPurchaseDialog();
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            AppCompatImageView imageView = ((ViewHolder) holder).coverImage;
            if (imageView != null) {
                // Clears any pending Glide load so a recycled cover does not receive the old row's
                // image.
                Glide.with(context).clear(imageView);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * The "download" extra takes precedence over "process_progress", and if neither is present the
     * row is left as it was. editionId must be non-null.
     */
    public void updateDownloadProgress(Intent intent, String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                try {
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

    /**
     * Replaces prices from index start up to end - 1 with handles in order, stopping at the end of
     * either list. For example, start 2, end 5 and two handles replace indexes 2 and 3 only. The
     * free and unlocked id lists are not recomputed.
     */
    public void updatePrices(ArrayList<SingleIssuePrice> handles, int start,
                             int end) {
        int k = 0;
        for (int i = start; i < end; i++) {
            if (this.issuePrices.size() > i && handles.size() > k) {
                this.issuePrices.set(i, handles.get(k));
                k++;
            }
        }
        notifyDataSetChanged();
    }

    public void setDownloadingIds(ArrayList<String> downloadingIds) {
        // The previous list is emptied, then the caller's list is stored by reference, so later
        // changes the caller makes show up on the next bind.
        this.downloadingIds.clear();
        this.downloadingIds = downloadingIds;
    }
    public void setListener(IssueActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the rows for this edition without changing their data.
     */
    public void refreshItem(String editionId) {
        for (int i = 0; i < issues.size(); i++) {
            if (editionId.equals(issues.get(i).getEditionId())) {
                notifyItemChanged(i);
            }
        }
    }
}
