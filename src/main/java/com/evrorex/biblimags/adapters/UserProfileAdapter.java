/*
 * Shows a community user's profile as an optional header row followed by that user's posts, and
 * turns taps into calls on two listener interfaces. When a profile is given, position 0 is the
 * header and every post sits one position later, so binding and the update methods shift indexes
 * by one. Each post row's clickable views take the post's list index as their view id, and the
 * delete icon takes it as its tag; the click handlers read these back to find the post. Follow
 * taps flip the profile's follow flag in place. Like state, removed posts and follower counts
 * change only through updatePostLikes, removePost and setFollowersCount.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.GetUserFollower;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.CommunityUserDetails;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PostActionListener postListener;
    private ProfileActionListener profileListener;
    private MagazineDao dbHelper;
    private UserDetails currentUser;
    private String currentUserId;

    private LinearLayout coordinateLayout;

    /**
     * The header row is view type 0 and post rows are 1. Type 0 is returned only for position 0,
     * and only when a profile exists.
     */
    private int TYPE_PROFILE = 0;
    private int TYPE_POST = 1;
    private CommunityUserDetails profile;
    private ArrayList<PostModels.Post> posts = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    boolean showDelete = false;
    private Boolean isOwnProfile;
    private int likedColor;

    /**
     * These header views are adapter fields set in the ProfileViewHolder constructor, so header
     * binding uses the views of the most recently created header holder.
     */
    private AppCompatButton followButton;
    RelativeLayout deleteCard;
    ImageView modifyButton;


    /**
     * Posts are copied into the adapter's own list, so postList must be non-null and later changes
     * to it are not seen. isOwnProfile is unboxed during header binding, so it must not be null.
     */
    public UserProfileAdapter(Context context, CommunityUserDetails profile, List<PostModels.Post> postList, Boolean isOwnProfile, PostActionListener postListener, ProfileActionListener profileListener) {

        posts.addAll(postList);
        imageLoader = new ImageLoader(context);
        this.profile = profile;
        this.context = context;
        this.profileListener = profileListener;
        likedColor = ContextCompat.getColor(context, R.color.followingColor);
        this.isOwnProfile = isOwnProfile;
        this.postListener = postListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the profile header
        if (profile != null) {
            // With a profile and 5 posts there are 6 rows: the header at 0 and the posts at 1 to
            // 5.
            return posts.size() + 1;
        } else {
            return posts.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && profile != null) {
            return TYPE_PROFILE;
        }
        return TYPE_POST;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == TYPE_PROFILE) {

            ProfileViewHolder profileHolder = (ProfileViewHolder) holder;

            profileHolder.followersText.setText(profile.getFollowersCount() + " Followers");
            profileHolder.followingText.setText(profile.getFollowingCount() + " Following");

            imageLoader.loadCircularImage(profile.getUserIamge(), profileHolder.avatar);

            // On one's own profile the counts are underlined and act as links. On other profiles
            // the click handlers below do nothing.
            if (isOwnProfile) {
                profileHolder.followersText.setPaintFlags(profileHolder.followersText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                profileHolder.followingText.setPaintFlags(profileHolder.followersText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

            profileHolder.followersText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOwnProfile) {
                        // The "follower" extra tells GetUserFollower which list to show:
                        // "follower" here and "following" in the next handler.
                        Intent intent = new Intent(context, GetUserFollower.class);
                        intent.putExtra("follower", "follower");
                        context.startActivity(intent);
                    }
                }
            });

            profileHolder.followingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOwnProfile) {
                        Intent intent = new Intent(context, GetUserFollower.class);
                        intent.putExtra("follower", "following");
                        context.startActivity(intent);
                    }
                }
            });

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps do nothing without a profile listener. A stored fbId longer than one
                    // character counts as logged in; otherwise the post listener is asked for a
                    // login.
                    if (profileListener != null) {
                        String fbId = PreferenceHelper.getInstance(context).getString("fbId");
                        if (fbId != null && fbId.length() > 1) {
                            // Marks the community, top-user and friends lists as changed before
                            // toggling the follow state.
                            PreferenceHelper.getInstance(context).putBoolean("communitychange", true);
                            PreferenceHelper.getInstance(context).putBoolean("topuser", true);
                            PreferenceHelper.getInstance(context).putBoolean("fbfriends", true);
                            int count;
                            // Flips the flag and reports the expected follower count without
                            // storing it. For example, "0" with 10 followers becomes "1" and sends
                            // ("2", "1", "11"), while "1" with 10 followers sends ("2", "2", "9").
                            // The count must parse as an integer. Any other flag value changes
                            // nothing but still refreshes.
                            if (profile.getUserIsFollow().equals("0")) {
                                followButton.setText("unFollow");
                                profile.setUserIsFollow("1");
                                count = Integer.valueOf(profile.getFollowersCount()) + 1;
                                profileListener.onFollowChanged("2", "1", String.valueOf(count));
                            } else if (profile.getUserIsFollow().equals("1")) {
                                followButton.setText("Follow");
                                profile.setUserIsFollow("0");
                                count = Integer.valueOf(profile.getFollowersCount()) - 1;
                                profileListener.onFollowChanged("2", "2", String.valueOf(count));
                            }
                            notifyDataSetChanged();
                        } else {
                            postListener.onLoginRequired("", "2", "1");
                        }
                    }
                }
            });

            // On one's own profile, "  (you)" is appended to the name and the follow button and
            // delete card are hidden.
            if (isOwnProfile) {
                profileHolder.nameText.setText(profile.getUserName() + "  (you)");
                followButton.setVisibility(View.GONE);
                deleteCard.setVisibility(View.GONE);
            } else {
                profileHolder.nameText.setText(profile.getUserName());
            }

        } else {

            // Turns the adapter position into a posts index by skipping the header; for example,
            // position 3 with a profile is posts[2].
            int mposition;
            if (profile != null) {
                mposition = position - 1;
            } else {
                mposition = position;
            }
            final PostViewHolder postHolder = (PostViewHolder) holder;
            // Replaces each clickable view's id with the posts index, which PostClickListener and
            // the like and share handlers read back with getId().
            postHolder.titleText.setId(mposition);
            postHolder.postImage.setId(mposition);
            postHolder.likeLayout.setId(mposition);
            postHolder.shareLayout.setId(mposition);

            postHolder.titleText.setText(posts.get(mposition).getTitle());

            if (posts.get(mposition).getLikes() != null) {
                postHolder.likesText.setText(posts.get(mposition).getLikes());
            }

            // A comment count of "0" is shown as blank; getComments() must not be null.
            if (posts.get(mposition).getComments().equalsIgnoreCase("0")) {
                postHolder.commentsText.setText("");
            } else {
                postHolder.commentsText.setText(posts.get(mposition).getComments());
            }
            postHolder.timeText.setText(AppUtils.getTimeAgoInclusive(posts.get(mposition).getAdded()));

            // Liked posts use the followingColor tint, and all others a fixed gray.
            if (posts.get(mposition).getIsLiked().equalsIgnoreCase("1")) {
                postHolder.likeIcon.setColorFilter(likedColor);
            } else {
                postHolder.likeIcon.setColorFilter(Color.parseColor("#B2B2B2"));
            }

            // Stores the post index, which the click handler reads back.
            postHolder.deleteIcon.setTag(mposition);
            if (showDelete) {
                postHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                postHolder.deleteIcon.setVisibility(View.GONE);
            }
            postHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // Reports the post id, the author id and the posts index (as a string), all
                    // taken from the icon's tag.
                    postListener.onCommentClicked(posts.get(position).getPostid(), posts.get(position).getUsrid(), String.valueOf(position));
                }
            });

            imageLoader.loadThumbnail(posts.get(mposition).getImage(), postHolder.postImage);

            // The bind-time posts index, used by the login checks in the like and share handlers.
            final int index = mposition;
            postHolder.postImage.setOnClickListener(new PostClickListener());

            postHolder.titleText.setOnClickListener(new PostClickListener());

            postHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View like) {

                    String fbId = PreferenceHelper.getInstance(context).getString("fbId");
                    // Here only a null or empty fbId counts as logged out, a different check from
                    // the follow button's length test.
                    if (fbId == null || fbId.equals("")) {
                        postListener.onLoginRequired(posts.get(index).getUsrid(), "2", "1");
                    } else {
                        int id = like.getId();
                        PostModels.Post post = posts.get(id);

                        if (profileListener != null) dbHelper = new MagazineDao(context);
                        if (!dbHelper.openDatabase().isOpen()) dbHelper.openWritableDatabase();

                        // Reads the current user from the local database so that liking one's own
                        // post can be refused.
                        currentUser = dbHelper.getUserDetails();

                        if (currentUser != null) {
                            currentUserId = currentUser.getUuID();
                        }

                        // For one's own post only a message is shown. Otherwise the listener gets
                        // the posts index, the post id, "1", then "1" to like an unliked post or
                        // "2" to unlike, and the author id. The row itself changes later, through
                        // updatePostLikes.
                        if (posts.get(index).getUsrid().equals(currentUserId)) {
                            postListener.onMessage(context.getString(R.string.cannot_like_your_post));
                        } else {
                            if (posts.get(index).getIsLiked().equals("0")) {
                                profileListener.onLikePost(like.getId(), post.getPostid(), "1", "1", post.getUsrid());
                            } else {
                                profileListener.onLikePost(like.getId(), post.getPostid(), "1", "2", post.getUsrid());
                            }
                        }
                    }
                }
            });

            postHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View share) {
                    String fbId = PreferenceHelper.getInstance(context).getString("fbId");
                    if (fbId == null || fbId.equals("")) {
                        postListener.onLoginRequired(posts.get(index).getUsrid(), "2", "1");
                    } else {
                        if (profileListener != null) {
                            // Passes the post image's current drawable and the post found through
                            // the share layout's id.
                            profileListener.onSharePost(postHolder.postImage.getDrawable(), posts.get(share.getId()));
                        }
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and post rows inflate different layouts. A header holder is made only when a
        // profile exists, so its constructor can read profile.
        if (viewType == TYPE_PROFILE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.community_user_post_profile, parent, false);
            return new ProfileViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_user_post_posts, parent, false);
        return new PostViewHolder(view);
    }

    /**
     * Delete-icon visibility changes on every row, so the whole list is rebound.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    /**
     * position is a posts index. With a header every adapter position is shifted by one, so the
     * whole list is rebound; without one, that single row is removed.
     */
    public void removePost(int position) {
        posts.remove(position);
        if (profile != null) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * Stores the count only when a header exists, then rebinds so the followers text shows it.
     */
    public void setFollowersCount(String count) {
        if (profile != null) {
            profile.setFollowersCount(count);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the liked flag and stores the caller's count. With a header, posts index 0 is row 1,
     * so notifyItemChanged(1) rebinds it.
     */
    public void updatePostLikes(int position, String count) {
        if (posts.get(position).getIsLiked().equals("1")) {
            posts.get(position).setIsLiked("0");
        } else {
            posts.get(position).setIsLiked("1");
        }
        posts.get(position).setLikes(count);
        if (profile != null) {
            notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * A null or empty list is ignored even when isRefresh is true, so the old posts stay.
     * Otherwise a refresh replaces the list and a non-refresh appends to it.
     */
    public void addPosts(List<PostModels.Post> posts, boolean isRefresh) {
        if (posts != null && posts.size() > 0) {
            if (isRefresh) {
                this.posts.clear();
            }
            this.posts.addAll(posts);
            notifyDataSetChanged();
        }
    }

    /**
     * Shared by the post image and title. Posttype "1" opens the issue with the magazine id, issue
     * id and post id; any other type opens a link with the magazine id, issue id and URL. Nothing
     * happens without a profile listener.
     */
    private class PostClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            PostModels.Post post = posts.get(id);

            if (posts.get(id).getPosttype().equalsIgnoreCase("1")) {
                if (profileListener != null) {
                    profileListener.onOpenIssue(post.getMagid(), post.getIssid(), post.getPostid());
                }
            } else {
                if (profileListener != null) {
                    profileListener.onOpenLink(post.getMagid(), post.getIssid(), post.getUrl());
                }
            }
        }
    }

    private class ProfileViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nameText;
        TextView followersText;
        TextView followingText;

        public ProfileViewHolder(View holder) {
            super(holder);

            coordinateLayout = holder.findViewById(R.id.coordinateLayout1);
            avatar = holder.findViewById(R.id.community_user_post_circle_image);
            nameText = holder.findViewById(R.id.community_user_post_user_name);
            followersText = holder.findViewById(R.id.community_user_post_user_followers_count);
            followingText = holder.findViewById(R.id.community_user_post_user_following_count);
            followButton = holder.findViewById(R.id.community_user_edit_done);
            deleteCard = holder.findViewById(R.id.delete_card_view);
            modifyButton = holder.findViewById(R.id.modify_posts);


            // Sets the button's first text from the follow flag; other values keep the layout's
            // text.
            if (profile.getUserIsFollow().equals("0")) {
                followButton.setText("Follow");
            } else if (profile.getUserIsFollow().equals("1")) {
                followButton.setText("UnFollow");
            }

        }
    }

    private class PostViewHolder extends RecyclerView.ViewHolder {

        ImageView postImage;
        ImageView likeIcon;
        ImageView deleteIcon;

        TextView titleText;
        TextView likesText;
        TextView commentsText;
        TextView timeText;

        LinearLayout likeLayout;
        LinearLayout shareLayout;

        public PostViewHolder(View holder) {
            super(holder);
            postImage = holder.findViewById(R.id.community_user_post_img);
            likeIcon = holder.findViewById(R.id.community_user_like_imageview);

            titleText = holder.findViewById(R.id.community_user_post_title);
            likesText = holder.findViewById(R.id.community_user_post_likes_count);
            commentsText = holder.findViewById(R.id.community_user_post_comments_count);
            TextView shareText = holder.findViewById(R.id.community_user_post_share_count);
            timeText = holder.findViewById(R.id.community_user_post_time);

            likeLayout = holder.findViewById(R.id.community_user_like_layout);
            shareLayout = holder.findViewById(R.id.community_user_share_layout);
            deleteIcon = holder.findViewById(R.id.community_user_delete_imageview);
        }
    }

    public interface PostActionListener {
        void onLoginRequired(String user, String user1, String user2);

        void onMessage(String msg);

        void onCommentClicked(String id, String postId, String position);
    }

    /**
     * onOpenLink receives its arguments as magazine id, issue id, URL. onFollowChanged gets "2",
     * then "1" to follow or "2" to unfollow, then the new follower count.
     */
    public interface ProfileActionListener {
        void onOpenLink(String link, String id, String type);

        void onOpenIssue(String magid, String id, String pid);

        void onSharePost(Drawable drawable, PostModels.Post post);

        void onLikePost(int id, String pid, String one, String id1, String uid);

        void onFollowChanged(String type, String action, String postion);
    }
}
