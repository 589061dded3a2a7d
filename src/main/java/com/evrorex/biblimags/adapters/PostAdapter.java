/*
 * Binds a feed of posts as cards showing title, author, like and share counts, age, and an image
 * scaled to a fixed width. Taps go to the PostListener. The image opens an issue or a link
 * depending on post type, the author avatar and name open a profile, and the like count opens
 * comments. Like and share first check for a stored fbId and call onLoginRequired when it is
 * missing. A like is toggled locally after the listener is told: the count and liked flag change
 * in the adapter's own list and the row is rebound.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {
    /**
     * A private copy: the constructor and updatePosts add the caller's items here, so later
     * changes to the caller's list are not seen until updatePosts.
     */
    private List<PostModels.Post> posts = new ArrayList<>();
    private Context context;
    private LinearLayout coordinateLayout;
    private PostListener listener;
    private ImageLoader imageLoader;
    int imageWidth;
    private MagazineDao database;
    private UserDetails currentUser;
    /**
     * Shared by all rows and refreshed on each like or share tap; currentUserId starts empty and
     * keeps its last value when the database has no user row.
     */
    private String facebookId, currentUserId="";

    public interface PostListener {
        void onLikeChanged(String postId, String issueId, String usrid, String likeCount);
        void onCommentClick(String postId);
        void onShareClick(Drawable drawable, PostModels.Post post);
        void onUserClick(String userId, String isFollowing);
        void onLoginRequired();
        void openIssue(String magId, String issId, String postId);
        void openLink(String magId, String magName, String url);
    }

    public PostAdapter(Context context, List<PostModels.Post> posts, PostListener listener, int imageWidth) {
        this.context = context;
        this.posts.addAll(posts);
        this.listener = listener;
        this.imageWidth = imageWidth;
        imageLoader = new ImageLoader(context);
    }

    private void openPost(String magid, String issid, String postid) {
        if (this.listener != null) {
            this.listener.openIssue(magid, issid, postid);
        }
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if(viewType == 0){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_cardview, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_cardview_portrait, parent, false);
        }
        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        final PostModels.Post post = posts.get(position);

        holder.titleText.setText(post.getTitle());

        // Null, empty or "0" shows a plain "0". "1" becomes "1 Like", and any other count, e.g.
        // "12", becomes "12 Likes", underlined across its full length.
        if (post.getLikes() != null && !post.getLikes().isEmpty() && !post.getLikes().equalsIgnoreCase("0")) {
            SpannableString spanString = null;
            if(post.getLikes().equalsIgnoreCase("1")){
                spanString = new SpannableString(post.getLikes()+" Like");
            }else {
                spanString = new SpannableString(post.getLikes()+" Likes");
            }

            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            holder.likeCountText.setText(spanString);
        } else {
            holder.likeCountText.setText("0");
        }
        holder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(post.getPostid());
            }
        });
        holder.timeText.setText(AppUtils.getTimeAgoInclusive(post.getAdded()));
        // The share count shows only when it is non-empty and not "0"; otherwise the text is
        // cleared so a recycled row shows nothing.
        if (post.getShares() != null && !post.getShares().isEmpty() && !post.getShares().equalsIgnoreCase("0")) {
            holder.shareText.setText(post.getShares());
        } else {
            holder.shareText.setText("");
        }

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Liking needs a login: without a stored fbId the listener is asked to log in and
                // nothing else changes.
                facebookId = PreferenceHelper.getInstance(context).getString("fbId");
                if(facebookId ==null || facebookId.equals("")){
                    listener.onLoginRequired();
                    return;
                }
                // The current user's id is read from the local database on every tap, for the
                // owner check below against the post's usrid.
                database = new MagazineDao(context);
                if (!database.openDatabase().isOpen()) {
                    database.openWritableDatabase();
                }
                currentUser = database.getUserDetails();
                if(currentUser!=null) {
                    currentUserId = currentUser.getUuID();
                }
                // Users cannot like their own posts
                if (!posts.get(position).getUsrid().equals(currentUserId)) {
                    // isLiked "0" sends action "1" and raises the count, e.g. "4" to "5"; isLiked
                    // "1" sends "2" and lowers it, "5" to "4". Any other value does nothing. The
                    // listener is called before the local change, and notifyItemChanged rebinds
                    // the row so the colour filter below follows the new flag.
                    if ( posts.get(position).getIsLiked().equals("0")) {
                        listener.onLikeChanged(post.getPostid(), "1", post.getUsrid(), "1");
                        // A null or empty count is taken as 0, matching the "0" the list shows.
                        String likes = post.getLikes();
                        // Integer.valueOf throws NumberFormatException on a count that is not a
                        // whole number.
                        Integer likeCount = (likes == null || likes.isEmpty() ? 0 : Integer.valueOf(likes)) + 1;
                        posts.get(position).setLikes(String.valueOf(likeCount));
                        holder.likeIcon.setColorFilter(Color.parseColor("#FF337A"));
                        posts.get(position).setIsLiked("1");
                        notifyItemChanged(position);
                    } else if (posts.get(position).getIsLiked().equals("1")) {
                        listener.onLikeChanged(post.getPostid(), "1", post.getUsrid(), "2");
                        String likes = post.getLikes();
                        Integer likeCount = (likes == null || likes.isEmpty() ? 0 : Integer.valueOf(likes)) - 1;
                        posts.get(position).setLikes(String.valueOf(likeCount));
                        holder.likeIcon.setBackgroundResource(R.drawable.like);
                        posts.get(position).setIsLiked("0");
                        notifyItemChanged(position);
                    }
                }
            }
        });

        // Applied on every bind, so a recycled holder and a row rebound after a like both show the
        // colour for the current isLiked value.
        if (posts.get(position).getIsLiked().equals("1")) {
            holder.likeIcon.setColorFilter(Color.parseColor("#FF337A"));
        } else {
            holder.likeIcon.setColorFilter(Color.parseColor("#B2B2B2"));
        }
        holder.userLayout.setVisibility(View.VISIBLE);
        // Height keeps the image's aspect ratio at imageWidth, using integer maths with the
        // multiply first: imageWidth 600, height "400" and width "800" give 600*400/800 = 300. A
        // width of "0" throws ArithmeticException, and non-numeric values throw
        // NumberFormatException.
        holder.followImage.getLayoutParams().height = imageWidth * Integer.valueOf(posts.get(position).getHeight()) / Integer.valueOf(posts.get(position).getWidth());
        holder.followImage.getLayoutParams().width = imageWidth;
        holder.followImage.requestLayout();

        imageLoader.loadCircularImage(post.getUsrimg(), holder.userImage);
        holder.userNameText.setText(post.getUsrname());
        holder.followImage.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // posttype "1" opens the issue through openPost, "2" passes the post's url to
                // openLink, and other types ignore the tap.
                if(post.getPosttype().equals("1")){
                    openPost(post.getMagid(), post.getIssid(), post.getPostid());
                }else if(post.getPosttype().equals("2")){
                    if(listener!=null){
                        listener.openLink(post.getMagid(), post.getIssid(), post.getUrl());
                    }
                }
            }
        });
        imageLoader.loadImageCached(post.getImage(), holder.followImage);


        // Avatar and name both call onUserClick with the same two values.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(post.getUsrid(), post.getIsLiked());
            }
        });
        holder.userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(post.getUsrid(), post.getIsLiked());
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a login; the drawable passed is whatever followImage holds at tap
                // time, which getDrawable returns as null if no image has been set yet.
                facebookId = PreferenceHelper.getInstance(context).getString("fbId");
                if(facebookId ==null || facebookId.equals("")){
                    listener.onLoginRequired();
                    return;
                }
                listener.onShareClick(holder.followImage.getDrawable(), post);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }


    public class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView followImage;
        private LinearLayout shareLayout;
        private RelativeLayout userLayout;
        private ImageView likeIcon;
        private TextView titleText;
        private TextView likeCountText;
        private TextView timeText;
        private TextView shareText;
        private ImageView userImage;
        private TextView userNameText;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            // coordinateLayout is an adapter field, so each new holder overwrites it, leaving it
            // pointing at the last inflated row.
            coordinateLayout = (LinearLayout) itemView.findViewById(R.id.coordinateLayout1);
            CardView cardView = itemView.findViewById(R.id.cardview);

            titleText = (TextView) itemView.findViewById(R.id.cardviewtxt);
            timeText = (TextView) itemView.findViewById(R.id.time);
            followImage = (ImageView) itemView.findViewById(R.id.followimgimg);
            likeIcon = (ImageView) itemView.findViewById(R.id.likeimg);
            ImageView commentIcon = (ImageView) itemView.findViewById(R.id.commentimg);
            likeCountText = (TextView) itemView.findViewById(R.id.like_count_text);
            userImage = (ImageView) itemView.findViewById(R.id.post_userimg);
            userNameText = (TextView) itemView.findViewById(R.id.post_username);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.userlayout);
            shareText = (TextView) itemView.findViewById(R.id.sharetext);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_linear);

        }
    }

    /**
     * Every position reports type 0, so onCreateViewHolder always inflates follow_cardview.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * With isRefresh the existing posts are cleared first, replacing the feed; without it the new
     * posts are appended after the current ones. Either way all rows are redrawn.
     */
    public void updatePosts(List<PostModels.Post> posts, boolean isRefresh) {
        if(isRefresh){
            if(this.posts!=null) {
                this.posts.clear();
            }
        }
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }
}
