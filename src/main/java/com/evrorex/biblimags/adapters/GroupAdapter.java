/*
 * Shows a grid of followed groups and users as cards and lets the user open or unfollow each one.
 * Rows are drawn from followedGroups. An image tap sends groups (types "1" and "10") and users
 * (type "2") to the selection listener. The unfollow button either asks for a login through the
 * follow listener, or moves the item out of followedGroups, reports the change and both lists to
 * the listeners, and redraws. Both lists are static, so every GroupAdapter shares whichever lists
 * were assigned last through the constructor, setGroups or setGroupsWithWidth.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.GroupsModel;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    Context context;
    private ImageLoader imageLoader;
    private GroupListsListener groupsListener;
    /**
     * Static, yet assigned through this in the constructor and both setters, so the latest
     * assignment by any GroupAdapter replaces the list for all of them; getItemCount and binding
     * read it.
     */
    public static List<GroupsModel> followedGroups = new ArrayList<>();
    /**
     * Static like followedGroups; the unfollow handler appends type "1" groups here and passes it
     * to both listeners, but no row is ever drawn from it.
     */
    public static List<GroupsModel> joinedGroups = new ArrayList<>();
    private int itemWidth;
    private GroupSelectionListener followListener, userListener;
    private String screenType;
    /**
     * Row colours, picked by position modulo the 54 entries and parsed with Color.parseColor;
     * position 60 takes entry 6, the same as position 6. Every string must stay in a format
     * parseColor accepts, or binding throws IllegalArgumentException.
     */
    String[] androidColors = {"#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd",
            "#006064", "#004d40", "#2e7d32", "#827717", "#ef6c00", "#795548", "#607d8b",
            "#616161", "#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd",
            "#006064", "#004d40", "#2e7d32", "#827717", "#ef6c00", "#795548", "#607d8b",
            "#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd",
            "#006064", "#004d40", "#2e7d32", "#827717", "#ef6c00", "#795548", "#607d8b",
            "#616161", "#6a1b9a", "#c62828", "#2196f3", "#3f51b5", "#673ab7", "#0277bd",
            "#006064", "#004d40", "#2e7d32", "#827717", "#ef6c00", "#795548", "#607d8b"};
    private GroupFollowListener groupFollowListener;
    public interface GroupListsListener{
        void onGroupListsChanged(List<GroupsModel> followedGroups, List<GroupsModel> joinedGroups);
    }
    public interface GroupSelectionListener{
        void onGroupSelected(String followCount, String postCount, String grpId, String name, String isFollow,String groupType);
        void onUserSelected(String userId, String isFollowing);
    }

    public interface GroupFollowListener{
        void onGroupFollowRequested(String grpId, String grpType, String action, List<GroupsModel> followedGroups, List<GroupsModel> joinedGroups);
        void onGroupFollowChanged(String grpId, String grpType, String action);
    }


    /**
     * Keeps the given lists by reference rather than copying them, so the caller's own changes
     * show on the next redraw. One selection listener serves both image-tap routes, and the
     * screen_type resource read here decides the name text size in every holder.
     */
    public GroupAdapter(Context context, GroupFollowListener groupFollowListener, List<GroupsModel> followedGroups, List<GroupsModel> joinedGroups, GroupListsListener groupsListener,
                        GroupSelectionListener selectionListener, int itemWidth) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        this.followedGroups = followedGroups;
        this.joinedGroups = joinedGroups;

        this.groupsListener = groupsListener;
        this.groupFollowListener = groupFollowListener;
        this.followListener = selectionListener;
        this.userListener = selectionListener;
        this.itemWidth = itemWidth;
        screenType = context.getResources().getString(R.string.screen_type);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.following_adapter, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {
        final GroupsModel group = followedGroups.get(position);
        holder.nameText.setText(group.getName());
        holder.followersText.setText(group.getFollows()+" Followers");
        holder.postsText.setText(group.getPosts()+" Post");
        holder.bottomBar.setBackgroundColor(Color.parseColor(androidColors[position % androidColors.length]));
        holder.unfollowButton.setTextColor(Color.parseColor(androidColors[position % androidColors.length]));

        // Types "2", "1" and "10" each load the image and show the view; any other type does
        // neither, so a recycled holder keeps the image and visibility it last had.
        if(group.getType().equals("2")){
            holder.imageView.setVisibility(View.VISIBLE);
            imageLoader.loadImageCached(group.getImage(), holder.imageView);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }else if(group.getType().equals("1")){
            imageLoader.loadImageCached(group.getImage(), holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }else if(group.getType().equals("10")){
            imageLoader.loadImageCached(group.getImage(), holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        }
        // Every type gets an itemWidth-by-itemWidth square; requestLayout makes the new size take
        // effect on a recycled view.
        holder.imageView.getLayoutParams().height = itemWidth;
        holder.imageView.getLayoutParams().width = itemWidth;
        holder.imageView.requestLayout();

        // The listener keeps this bind's group. Types "1" and "10" go to onGroupSelected with the
        // type passed as a string, type "2" goes to onUserSelected with the row's user id, and any
        // other type ignores the tap.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(group.getType().equals("1") || group.getType().equals("10")){
                    followListener.onGroupSelected(group.getFollows(), group.getPosts(), group.getGrpid(), group.getName(), group.getIsFollow(), String.valueOf(group.getType()));
                }else if(group.getType().equals("2")){
                    userListener.onUserSelected(group.getUser_id(), group.getIsFollow());
                }

            }
        });

        // A null or "0" count hides the badge with INVISIBLE, which keeps its space in the card's
        // layout.
        if(group.getNewposts()!=null && !group.getNewposts().equals("0")){
            holder.newPostsText.setText(group.getNewposts());
            holder.newPostsText.setVisibility(View.VISIBLE);
        }else {
            holder.newPostsText.setVisibility(View.INVISIBLE);
        }
        holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is looked up by its current adapter position at click time; a row
                // awaiting re-layout has no position and is ignored.
                final int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                GroupsModel groupModel = followedGroups.get(currentPosition);
                // An empty or missing fbId preference means no login: the request goes to
                // onGroupFollowRequested with both lists, and nothing is removed or redrawn.
                String facebookId = PreferenceHelper.getInstance(context).getString("fbId");
                if(facebookId==null || facebookId.equals("")) {
                    groupFollowListener.onGroupFollowRequested(groupModel.getGrpid(), "1","1",followedGroups,joinedGroups);
                }else {
                    // Only type "1" groups are copied into joinedGroups. Type "2" reports the user
                    // id instead of the group id. Type "10" gets neither callback but is still
                    // removed below.
                    if (groupModel.getType().equals("1")) {
                        joinedGroups.add(groupModel);
                        groupFollowListener.onGroupFollowChanged(groupModel.getGrpid(), "1","2");
                    }else if (groupModel.getType().equals("2")) {
                        groupFollowListener.onGroupFollowChanged(groupModel.getUser_id(), "2","2");
                    }

                    // The full notifyDataSetChanged rebinds every row after the removal, so
                    // colours and click handlers are taken again from the new positions.
                    followedGroups.remove(currentPosition);
                    groupsListener.onGroupListsChanged(followedGroups, joinedGroups);
                    GroupAdapter.this.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return followedGroups.size();
    }
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout bottomBar;
        TextView nameText, followersText, postsText, newPostsText;
        Button unfollowButton;
        public GroupViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.followingimage);
            nameText = itemView.findViewById(R.id.following_name);
            followersText =itemView.findViewById(R.id.no_followers);
            postsText =itemView.findViewById(R.id.post);
            newPostsText =itemView.findViewById(R.id.count);
            bottomBar = itemView.findViewById(R.id.follow_bottom);
            unfollowButton = itemView.findViewById(R.id.unfollow_button);
            CardView cardView = itemView.findViewById(R.id.card_view);
            // A screen_type of "1" gets text size 15 (in sp, the unit setTextSize(float) uses),
            // and any other value gets 17.
            if(screenType.equalsIgnoreCase("1")){
                nameText.setMinLines(1);
                nameText.setTextSize(15);
            }else{
                nameText.setMinLines(1);
                nameText.setTextSize(17);
            }
        }
    }

    /**
     * Swaps in new lists by reference, replacing the static fields for every instance, and redraws
     * all rows.
     */
    public void setGroups(List<GroupsModel> followedGroups, List<GroupsModel> joinedGroups) {
        this.followedGroups = followedGroups;
        this.joinedGroups = joinedGroups;
        notifyDataSetChanged();
    }

    /**
     * Like setGroups, but also changes the square image size applied on each row's next bind.
     */
    public void setGroupsWithWidth(int itemWidth, List<GroupsModel> followedGroups, List<GroupsModel> joinedGroups) {
        this.followedGroups = followedGroups;
        this.joinedGroups = joinedGroups;
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }
}
