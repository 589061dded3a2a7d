/*
 * Shows one video page with a title and description, and plays the video only when the host marks
 * this page as active. newInstance packs position, URL, title and description into the arguments,
 * onCreate reads them back, and onCreateView sets up a VideoView with a media controller and
 * prepared and completion callbacks. The host drives playback through setActivePosition,
 * pauseVideo and resumeVideo: the prepared flag gates resumeVideo, and activePosition decides
 * whether preparation starts playback at once. When a video finishes, the fragment reports this
 * page's position through ArticleVideoListener, and it hides the title and description in
 * landscape.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.views.MProgress;

public class ArticleVideoFragment extends Fragment
{
	/**
	 * position is this page's index from the arguments; activePosition is set by the host and
	 * compared with position once the video is prepared, and -1 means no page is active.
	 */
	private int position, activePosition;
	private String url, title, desc;
	private ArticleVideoListener listener;
	private MProgress loadingView;
	private VideoView videoView;
	/**
	 * Stays false until onPrepared runs, so resumeVideo cannot start a video that is still
	 * loading.
	 */
	private boolean prepared=false;
	private TextView descView, titleView;
	
	public static ArticleVideoFragment newInstance(int position, String url, String title, String desc)
	{
		ArticleVideoFragment fragment = new ArticleVideoFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("url", url);
		args.putString("title", title);
		args.putString("desc", desc);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Clearing activePosition to -1 also stops a prepare that finishes later from auto-starting
	 * playback on this page.
	 */
	public void pauseVideo()
	{
		if(videoView!=null && videoView.isPlaying())
			videoView.pause();
		
		activePosition = -1;
	}
	
	public void setActivePosition(int activePosition)
	{
		this.activePosition = activePosition;
	}

	/**
	 * Does nothing before preparation; in that case playback starts only from onPrepared, and only
	 * if activePosition still equals position.
	 */
	public void resumeVideo()
	{
		if(videoView!=null && prepared && !videoView.isPlaying())
			videoView.start();
	}
	
	public ArticleVideoFragment()
	{
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);

        // Attaching fails with a RuntimeException unless the host context implements
        // ArticleVideoListener.
        if (activity instanceof ArticleVideoListener)
        {
            listener = (ArticleVideoListener) activity;
        }
        else
        {
            throw new RuntimeException(activity.toString() + " must implement ISubscriptionPlanTapped");
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Relies on onCreateView having bound titleView and descView; portrait shows both texts,
		// and any other orientation hides them to give the video the screen.
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			titleView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setVisibility(View.GONE);
			descView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			position = getArguments().getInt("position");
			url = getArguments().getString("url");
			title = getArguments().getString("title");
			desc = getArguments().getString("desc");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_video, container, false);

		descView = (TextView) rootView.findViewById(R.id.video_desc);
		titleView = (TextView) rootView.findViewById(R.id.video_title);

		descView.setText(desc);
		titleView.setText(title);

        loadingView = (MProgress) rootView.findViewById(R.id.video_loading);

        videoView = (VideoView) rootView.findViewById(R.id.videoView);

		try
		{
			// If building or anchoring the controller throws, the error is only printed, and the
			// video still loads without on-screen controls.
			MediaController mediaController = new MediaController(getActivity());
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
		}
		catch(Exception e){e.printStackTrace();}

		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// Marks the media ready so a later resumeVideo call can start it.
				prepared = true;
				// Only start playback when this page is the active one
				if(activePosition==position)
					videoView.start();

				loadingView.setVisibility(View.GONE);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// listener is cleared in onDetach, so a completion after detach is ignored.
				if(listener!=null)
					listener.onVideoCompleted(position);
			}
		});

		// Applies the same orientation rule as onConfigurationChanged when the view is first
		// built.
		if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			descView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			descView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
		
        return rootView;
    }

	@Override
	public void onDetach()
	{
		super.onDetach();
        listener = null;
	}
	
	public interface ArticleVideoListener
	{
		void onVideoCompleted(int position);
	}
}
