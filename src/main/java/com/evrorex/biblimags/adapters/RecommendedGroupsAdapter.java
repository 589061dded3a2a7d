/*
 * Shows recommended groups as coloured cards with an image, a name, follower and post counts and a
 * new-post badge, and lets the user follow a group from its card. The adapter holds the caller's
 * recommended and followed lists by reference and changes them directly when Follow is tapped.
 * With a non-empty stored "fbId", the group moves to the front of the followed list at once and
 * both lists are reported through onListsUpdated. Without one, it is only removed from the
 * recommendations and handed to onGroupFollowRequested. Tapping a card's image reports that
 * group's details to OnGroupClickListener.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.GroupsModel;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendedGroupsAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private FollowRequestListener followRequestListener;
    private FollowListener followListener;
    private OnGroupClickListener groupClickListener;
    /**
     * The constructor and the update methods assign this list by reference, so the insert and
     * removals in the follow click also change the caller's lists.
     */
    List<GroupsModel> items = new ArrayList<>();
    List<GroupsModel> followedGroups = new ArrayList<>();
    ImageLoader imageLoader;
    // Card colours, chosen by item position
    String[] cardColors = {"#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
            "#6a1b9a","#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd", "#006064",
            "#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161"};
    /**
     * Pixel side length that onBindViewHolder gives to each card image, both width and height; it
     * is set by the constructor or by updateGroupsWithSize.
     */
    private int itemSize = 0;
    /**
     * Read from the screen_type string resource; the value "1" selects the smaller name text in
     * the view holder.
     */
    String screenType;

    public RecommendedGroupsAdapter(Context context,
                                    FollowRequestListener followRequestListener, FollowListener followListener, List<GroupsModel> recommendedgroups, List<GroupsModel> followingGroupsModels,
                                    String screenType,OnGroupClickListener clickListener,int  itemSize) {
        this.context = context;
        this.followRequestListener = followRequestListener;
        this.followListener = followListener;
        this.groupClickListener = clickListener;
        this.items = recommendedgroups;
        this.followedGroups = followingGroupsModels;
        imageLoader = new ImageLoader(context);

        notifyDataSetChanged();
        this.itemSize =itemSize;
        // This must be set before any view holder is created, because the RecommendedViewHolder
        // constructor reads screenType.
        this.screenType = context.getResources().getString(R.string.screen_type);
    }

    /**
     * Swaps in both list references and a new image size, then rebinds every card; updateGroups
     * does the same but keeps the current size.
     */
    public void updateGroupsWithSize(int size, List<GroupsModel> followingGroupsModels, List<GroupsModel> recommendedgroups){
        this.followedGroups = followingGroupsModels;
        this.items = recommendedgroups;
        this.itemSize=size;
        notifyDataSetChanged();
    }
    public void updateGroups( List<GroupsModel> followingGroupsModels, List<GroupsModel> recommendedgroups){
        this.followedGroups = followingGroupsModels;
        this.items = recommendedgroups;

        notifyDataSetChanged();
    }

    /**
     * Looks up the card's views once per inflated card and, as an inner class, reads the adapter's
     * screenType to set the name text size: 15 for "1", otherwise 17.
     */
    public class RecommendedViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView followers;
        private final TextView posts;
        private final TextView newPostsCount;
        private final RelativeLayout bottomLayout;
        private final Button followButton;

        public RecommendedViewHolder(View view) {
            super(view);
            image = (ImageView) itemView
                    .findViewById(R.id.recommend_followingimage);
            name = (TextView) itemView
                    .findViewById(R.id.recomend_following_name);
            followers = (TextView) itemView
                    .findViewById(R.id.recommend_no_followers);
            posts = (TextView) itemView
                    .findViewById(R.id.recommendpost);
            newPostsCount = (TextView) itemView
                    .findViewById(R.id.recommendedcount);
            bottomLayout = (RelativeLayout) itemView
                    .findViewById(R.id.recommend_follow_bottom);
            followButton = (Button) itemView.findViewById(R.id.follow_button);
            if(screenType.equalsIgnoreCase("1")){
                name.setMinLines(1);
                name.setTextSize(15);
            }
            else {
                name.setMinLines(1);
                name.setTextSize(17);
            }
        }
    }

    public static interface OnGroupClickListener {
        void onGroupSelected(String followers, String posts, String id, String value, String isfollow, String type);
    }

    /**
     * Called only when a follow completes in the adapter and the group's type is "1", with value
     * and type both passed as "1".
     */
    public static interface FollowRequestListener {
        void onGroupFollowChanged(String id, String value, String type);
    }

    /**
     * onListsUpdated receives both lists after a follow completed in the adapter;
     * onGroupFollowRequested is used when no user id is stored, and it receives the lists after
     * the group has already been removed from the recommendations.
     */
    public static interface FollowListener {
        void onGroupFollowRequested(String id, String value, String type, List<GroupsModel> followinggroups, List<GroupsModel> newgroups);
        void onListsUpdated(List<GroupsModel> followinggroups, List<GroupsModel> newgroups);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The position is captured at bind time for binding; the follow click uses the holder's
        // current position.
        final int position = pos;
        // The colour strip and the follow-button text both use cardColors[position %
        // cardColors.length], so colours repeat cyclically and a card's colour depends on where it
        // sits in the list.
        final GroupsModel gobj = items.get(position);
        ((RecommendedViewHolder) holder).name.setText(gobj.getName());
        ((RecommendedViewHolder) holder).followers.setText(gobj.getFollows()
                + " Followers");
        ((RecommendedViewHolder) holder).posts.setText(gobj.getPosts()
                + " Post");
        ((RecommendedViewHolder) holder).bottomLayout
                .setBackgroundColor(Color.parseColor(cardColors[position%cardColors.length]));
        ((RecommendedViewHolder) holder).newPostsCount.setText(String.valueOf(gobj.getNewposts()));
        // A null or "0" count hides the badge with INVISIBLE, which keeps its layout space so the
        // card does not shift; any other string is shown as it is.
        if (gobj.getNewposts() == null || gobj.getNewposts().equals("0")) {
            ((RecommendedViewHolder) holder).newPostsCount.setVisibility(View.INVISIBLE);
        }
        else {
            ((RecommendedViewHolder) holder).newPostsCount.setText(gobj.getNewposts());
            ((RecommendedViewHolder) holder).newPostsCount.setVisibility(View.VISIBLE);
        }
        // Loads the group image through the project ImageLoader's cached method, then forces the
        // image to an itemSize square and calls requestLayout so the new size takes effect.
        imageLoader.loadImageCached(gobj.getImage(),
                ((RecommendedViewHolder) holder).image);
        ((RecommendedViewHolder) holder).followButton.setBackgroundResource(R.drawable.rounded_button);
        ((RecommendedViewHolder) holder).image.getLayoutParams().height=itemSize;
        ((RecommendedViewHolder) holder).image.getLayoutParams().width=itemSize;

        ((RecommendedViewHolder) holder).image.requestLayout();
        ((RecommendedViewHolder) holder).followButton.setTextColor(Color.parseColor(cardColors[position%cardColors.length]));
        ((RecommendedViewHolder) holder).followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is looked up by its current adapter position at click time; a card
                // awaiting re-layout has no position and is ignored.
                final int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                GroupsModel selectedObj = items.get(currentPosition);
                // Whether this stored preference is non-empty decides if the follow is completed
                // here or handed off to onGroupFollowRequested.
                String userid = PreferenceHelper.getInstance(context).getString("fbId");
                if (!userid.equals("") && userid != null) {
                    if (selectedObj.getType().equals("1")) {
                        followRequestListener.onGroupFollowChanged(selectedObj.getGrpid(), "1", "1");
                    }
                    // The group is moved, not copied: it goes to the front of the followed list
                    // and is removed at the index it had when tapped. For example, tapping the
                    // card at position 2 of 5 leaves 4 recommendations and makes that group the
                    // first followed group.
                    followedGroups.add(0, selectedObj);
                    items.remove(currentPosition);
                    FlurryAgent.logEvent("FOLLOWCOUNT");
                    followListener.onListsUpdated(followedGroups, items);
                    // A full refresh is needed because the removal shifts every later card down
                    // one position, which also changes its colour.
                    notifyDataSetChanged();
                } else {
                    // On this branch the adapter does not refresh itself; the group is removed,
                    // and it is passed to onGroupFollowRequested along with both lists.
                    items.remove(currentPosition);
                    followListener.onGroupFollowRequested(selectedObj.getGrpid(), "1", "1", followedGroups, items);
                }
            }
        });
        ((RecommendedViewHolder) holder).image
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // This uses the group captured when the card was bound, not a lookup by
                        // the current position as the follow button does.
                        groupClickListener
                                .onGroupSelected(gobj.getFollows(), gobj.getPosts(), gobj.getGrpid(), gobj.getName(), gobj.getIsFollow(),String.valueOf(gobj.getType()));
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
            // There is only one card layout, so viewType is not consulted.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recommended, parent, false);
            RecommendedViewHolder recommendedViewHolder = new RecommendedViewHolder(v);
            return recommendedViewHolder;
        }
}
