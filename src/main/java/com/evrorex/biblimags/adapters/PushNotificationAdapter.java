/*
 * Shows a list of push notifications in a RecyclerView, choosing each row's icon from its type
 * code and its text colour from its read status. The adapter keeps its own copy of the entries,
 * filled in the constructor or replaced by setNotifications. A row tap marks that entry read in
 * memory and passes its position, id, type and data to the hosting Context, which acts as the
 * NotificationListener. The tapped row is not rebound automatically, so the host can call
 * refreshItem to redraw it in grey.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.PushNotificationModel;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.ArrayList;

public class PushNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries are copied in by the constructor and setNotifications, so later changes to the
     * caller's list do not show here; getNotifications returns this list itself, not a copy.
     */
    private ArrayList<PushNotificationModel> notifications = new ArrayList<>();
    private RequestManager imageLoader;

    private NotificationListener listener;

    public PushNotificationAdapter(Context context, ArrayList<PushNotificationModel> notifications) {
        // The Context is cast directly, so a Context that does not implement NotificationListener
        // throws ClassCastException here.
        this.listener = (NotificationListener) context;
        imageLoader = Glide.with(context);
        this.notifications.addAll(notifications);
    }

    private void onNotificationClicked(int position) {
        // Read status "1" makes onBindViewHolder paint the message grey, but only once this row is
        // bound again, for example through refreshItem.
        notifications.get(position).setReadStatus("1");
        if (listener != null)
            listener.onNotificationOpened(position, notifications.get(position).getUniqId(), notifications.get(position).getType(), notifications.get(position).getData());
    }

    public ArrayList<PushNotificationModel> getNotifications() {
        return notifications;
    }

    /**
     * The contents are replaced in place rather than the field being reassigned, so a list
     * obtained earlier from getNotifications stays the live list.
     */
    public void setNotifications(ArrayList<PushNotificationModel> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PushNotificationAdapter.NotificationViewHolder notificationViewHolder = (PushNotificationAdapter.NotificationViewHolder) holder;
        // Type codes "9", "2", "6", "7" and "3" each get their own drawable, and any other type
        // falls back to the unread icon; a null type throws NullPointerException here.
        if (notifications.get(position).getType().equals("9"))
            imageLoader.load(R.drawable.group_icon1).into(notificationViewHolder.icon);
        else if (notifications.get(position).getType().equals("2"))
            imageLoader.load(R.drawable.magazine_push).into(notificationViewHolder.icon);
        else if (notifications.get(position).getType().equals("6"))
            imageLoader.load(R.drawable.search_push).into(notificationViewHolder.icon);
        else if (notifications.get(position).getType().equals("7"))
            imageLoader.load(R.drawable.article_push).into(notificationViewHolder.icon);
        else if (notifications.get(position).getType().equals("3"))
            imageLoader.load(R.drawable.news_push).into(notificationViewHolder.icon);
        else
            imageLoader.load(R.drawable.unread_push).into(notificationViewHolder.icon);

        notificationViewHolder.message.setText(notifications.get(position).getMessage());
        // Statuses "0" and "2" show black text, and every other value shows grey, including the
        // "1" that a click sets.
        if (notifications.get(position).getReadStatus().equals("0") || notifications.get(position).getReadStatus().equals("2")) {
            notificationViewHolder.message.setTextColor(Color.parseColor("#000000"));
        } else {
            notificationViewHolder.message.setTextColor(Color.parseColor("#aaaaaa"));
        }
        notificationViewHolder.time.setText(AppUtils.getTimeAgo(notifications.get(position).getPd()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gcmpush_adapter, parent, false);
        PushNotificationAdapter.NotificationViewHolder notificationViewHolder = new PushNotificationAdapter.NotificationViewHolder(v);
        return notificationViewHolder;
    }


    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        AppCompatTextView message;
        AppCompatTextView time;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.notification_msg_icon);
            message = (AppCompatTextView) itemView.findViewById(R.id.notification_push_msg);
            time = (AppCompatTextView) itemView.findViewById(R.id.notification_push_time);
            // The whole row receives taps and routes them through onClick to the adapter's
            // onNotificationClicked.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a layout update is pending. Such
            // a tap is ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            onNotificationClicked(pos);
        }
    }

    public interface NotificationListener {
        void onNotificationOpened(int position, String uniqueId, String type, String data);
    }

}
