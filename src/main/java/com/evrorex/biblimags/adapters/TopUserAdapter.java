/*
 * Lists top users with avatar, name, follower and like counts, and a follow toggle. The
 * constructor reads the current user's id from the local database; binding uses it to hide the
 * follow button on the user's own row and mark that row "(you)". A follow tap without a stored
 * fbId goes to the listener. Otherwise the tap sets three preference flags, starts the follow or
 * unfollow on a background thread through followUser, flips isfollowing in the list and redraws
 * every row. Tapping the user area passes the row's id and follow flag to onProfileClicked.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.TopUserModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TopUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TopUserModel> topUsers = new ArrayList<>();
    private Context context;
    private TopUserListener listener;
    private ImageLoader imageLoader;
    private MagazineDao database;
    private UserDetails currentUser;
    private String currentUserId;
    public interface TopUserListener {
        void onFollowRequested(String userId, String type, String action);
        void onProfileClicked(String userId, String isFollowing);
    }

    /**
     * Copies the items into its own list and opens the database once, keeping the DAO for
     * followUser; currentUserId stays null when no user row exists, and then no row matches it as
     * the user's own.
     */
    public TopUserAdapter(Context context, List<TopUserModel> items,TopUserListener listener) {
        this.context = context;

        topUsers.addAll(items);
        this.listener = listener;
        imageLoader = new ImageLoader(context);
        database = new MagazineDao(context);
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
        currentUser = database.getUserDetails();
        if(currentUser!=null) {
            currentUser.getStoreID();
            currentUserId = currentUser.getUuID();
        }
    }


    @Override
    public int getItemCount() {
        return topUsers.size();
    }


    /**
     * Runs on AsyncTask's thread pool, so several follow calls can be in flight at once; each
     * re-reads the current user id and calls usrFollow synchronously with execute(). An exception
     * is printed and yields null. onPostExecute only calls its superclass, so the result never
     * changes the list.
     */
    public void followUser(final String userId, final String type, final String action) {
        new AsyncTask<String, Void, UserFollow>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected UserFollow doInBackground(String... objects) {
                UserFollow userFollow = null;
                try {
                    ApiServices apiCallingService = ApiServiceFactory.createCommunityEndpointService();
                    currentUser = database.getUserDetails();
                    if(currentUser!=null) {
                        currentUserId = currentUser.getUuID();
                    }
                    Call<UserFollow> followCall = apiCallingService.usrFollow(userId, currentUserId, type, action);
                    Response<UserFollow> response = followCall.execute();
                    userFollow = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @NonNull
    @Override
    public TopUserViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_free, parent, false);
        return new TopUserViewHolder(view);
    }

    /**
     * Replaces the current list with the given users and redraws all rows.
     */
    public void updateTopUsers(List<TopUserModel> topUsers) {
        // topUsers is created at declaration and never reassigned, so this branch always runs: the
        // list is emptied, refilled from the argument and redrawn.
        if(this.topUsers!=null){
            this.topUsers.clear();
            this.topUsers.addAll(topUsers);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TopUserViewHolder topUserViewHolder = (TopUserViewHolder) holder;
        final TopUserModel model = topUsers.get(position);
        // Names of one character or fewer are skipped, leaving a recycled holder's previous text.
        if(model.getName().length()>1){
            topUserViewHolder.nameText.setText(model.getName());
        }
        // "0" shows Follow and "1" shows UnFollow; any other value keeps the button's previous
        // label.
        if(model.getIsfollowing().equals("0")){
            topUserViewHolder.followButton.setText("Follow");
        }else if(model.getIsfollowing().equals("1")){
            topUserViewHolder.followButton.setText("UnFollow");
        }

        // On the current user's own row the button is hidden and " (you) " is appended; a null
        // usrid leaves the visibility from the holder's last bind.
        if(model.getUsrid()!=null){
            if(model.getUsrid().equals(currentUserId)){
                topUserViewHolder.followButton.setVisibility(View.GONE);
                topUserViewHolder.nameText.setText(model.getName()+" (you) ");
            }else {
                topUserViewHolder.followButton.setVisibility(View.VISIBLE);
            }
        }

        imageLoader.loadCircularImage(model.getImage(), topUserViewHolder.avatar);
        topUserViewHolder.followersText.setText(model.getFollowercount()+" Followers");
        topUserViewHolder.likesText.setText(model.getLikes()+" Likes");
        topUserViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentPosition = topUserViewHolder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // With no stored fbId the request goes to the listener and the list is left as it
                // is.
                String facebookId = PreferenceHelper.getInstance(context).getString("fbId");
                if(facebookId ==null || facebookId.equals("")) {
                    listener.onFollowRequested(model.getUsrid(), "2", "1");
                }else {
                    // All three flags are set to true on every logged-in follow or unfollow tap,
                    // before the request starts.
                    PreferenceHelper.getInstance(context).putBoolean("communitychange", true);

                    PreferenceHelper.getInstance(context).putBoolean("topuser", true);

                    PreferenceHelper.getInstance(context).putBoolean("fbfriends", true);

                    // The state is read from the bound model but written through currentPosition,
                    // right after followUser starts and without waiting for the server;
                    // notifyDataSetChanged then rebinds all rows so the label follows the new
                    // flag.
                    if (model.getIsfollowing().equals("0")) {
                        followUser(model.getUsrid(), "2", "1");
                        topUsers.get(currentPosition).setIsfollowing("1");
                    }else if(model.getIsfollowing().equals("1")){
                        topUsers.get(currentPosition).setIsfollowing("0");
                        followUser(model.getUsrid(), "2", "2");
                    }
                    notifyDataSetChanged();
                }
            }
        });
        topUserViewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentPosition = topUserViewHolder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onProfileClicked(topUsers.get(currentPosition).getUsrid(), topUsers.get(currentPosition).getIsfollowing());
            }
        });
        // Compares against currentUser's own id and is skipped when no user row was found; it
        // repeats the hiding done above for the same row.
        if(currentUser != null && model.getUsrid() != null && model.getUsrid().equals(currentUser.getUuID())){
            topUserViewHolder.followButton.setVisibility(View.GONE);
        }

    }

    class TopUserViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, followersText, likesText;
        ImageView avatar;
        Button followButton;
        LinearLayout userLayout;
        public TopUserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.topusername);
            followersText = itemView.findViewById(R.id.followerstxt);
            avatar = itemView.findViewById(R.id.topfree_user_circle_image);
            followButton = itemView.findViewById(R.id.followingbtn);
            userLayout = itemView.findViewById(R.id.topfree_layout);
            likesText = itemView.findViewById(R.id.topuserlikecount);
        }
    }

}
