/*
 * Caches the child views of one RecyclerView row that shows a video with a cover image, play
 * button, buffering progress and three text labels. It also sizes the video frame to a height
 * passed in by the adapter. The public fields let the adapter set each view directly on bind.
 */
package com.evrorex.biblimags.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.magztervideoplayer.VideoPlayerView;
import com.evrorex.biblimags.views.MProgress;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public VideoPlayerView videoView;
    public ImageView mVideoCover;
    public ImageView btn_play_pause;
    public FrameLayout video_frame;
    public MProgress progress;

    public TextView mTxtArticleMagName;
    public TextView mTxtArticleTitle;
    public TextView mTxtArticleTime;


    public VideoViewHolder(View itemView, int height) {
        super(itemView);
        progress = itemView.findViewById(R.id.article_video_buffer_progress);
        videoView = itemView.findViewById(R.id.video_player);
        mVideoCover = itemView.findViewById(R.id.videoImage);
        btn_play_pause = itemView.findViewById(R.id.btn_play_pause);
        video_frame = itemView.findViewById(R.id.video_frame);
        mTxtArticleMagName = itemView.findViewById(R.id.mTxtArticleMagName);
        mTxtArticleTitle = itemView.findViewById(R.id.mTxtArticleTitle);
        mTxtArticleTime = itemView.findViewById(R.id.mTxtArticleTime);
        // The new params replace the ones from the layout, so any margins or gravity set there are
        // dropped. With a height of 600, the frame fills the row's width and is 600 pixels tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        video_frame.setLayoutParams(params);
    }

}
