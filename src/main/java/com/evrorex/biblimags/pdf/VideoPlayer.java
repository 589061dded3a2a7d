/*
 * Full-screen activity that plays one local video file under a MediaController and reports how
 * long it stayed open. onCreate reads a path, a start position ("duration") and a source flag from
 * the launching intent, prepares and starts the MediaPlayer synchronously, and registers for
 * surface callbacks. onPrepared seeks to the start position and sizes the surface through
 * adjustVideoSize. The activity itself serves as the controller's MediaPlayerControl and forwards
 * calls to the player. Back, completion and the close_video button finish with result 220 when
 * source is 1; otherwise they finish with 160 and an elapsed-seconds string under "durationTime",
 * measured from the time recorded in onCreate.
 */
package com.evrorex.biblimags.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.MathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPlayer extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaController.MediaPlayerControl, SurfaceHolder.Callback {

	private SurfaceHolder holder;

	private SurfaceView surfaceView;

	private MediaPlayer player;

	private String path;

	private Handler mHandler = new Handler();

	/**
	 * duration holds the intent's "duration" extra. onPrepared uses it as a seek position in
	 * milliseconds, not as the clip length. source 1 switches the result code to 220.
	 */
	private int videoWidth = 0, videoHeight = 0, duration, source;

	private MediaController mediaController;

	private AudioManager am;

	private Button mBtnClose, mClose_video;

	private RelativeLayout mTop_bar;

	private String durationTime;

	/**
	 * Stored in the same pattern that calculateDuration parses, so the two formats must stay
	 * identical.
	 */
	private String mStart_time;

	public VideoPlayer() {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.videoplayer_audio_player);

		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.gravity = Gravity.CENTER;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setAttributes(attrs);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");
		String currentDateandTime = sdf.format(new Date());

		this.mStart_time = currentDateandTime;

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		path = this.getIntent().getStringExtra("path");
		// Both ints default to 0, so a missing extra plays from the beginning and takes the 160
		// result path.
		duration = this.getIntent().getIntExtra("duration", 0);
		this.source = this.getIntent().getIntExtra("source", 0);

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);

		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);

		mTop_bar = (RelativeLayout) this.findViewById(R.id.topBar);

		mClose_video = (Button) this.findViewById(R.id.close_video);

		if (source == 1) {
			mTop_bar.setVisibility(View.GONE);
			mClose_video.setVisibility(View.GONE);
		} else {
			mTop_bar.setVisibility(View.GONE);
			mClose_video.setVisibility(View.GONE);
		}

		mBtnClose = (Button) this.findViewById(R.id.btnClose);

		mediaController = new MediaController(this);

		holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);

		try {
			File videoFile = new File(path);
			// A missing file is created empty before it is opened. The player reads from the
			// stream's file descriptor.
			if (!videoFile.exists())
				videoFile.createNewFile();

			FileInputStream fis = new FileInputStream(path);

			player.setDataSource(fis.getFD());
			// prepare blocks until the file is ready, and start follows at once. Any exception
			// here ends the activity, setting result 220 first when source is 1.
			player.prepare();
			player.start();

		} catch (Exception e) {
			e.printStackTrace();

			if (source == 1) {
				this.setResult(220);
			}
			this.finish();
		}

		mClose_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					if (mediaController.isShowing()) {
						mediaController.setEnabled(false);
						mediaController.hide();
					}

					if (source == 1) {
						setResult(220);
					} else {

						// Time elapsed since mStart_time, returned to the caller as a string
						// extra.
						durationTime = calculateDuration();

						Intent intentRefresh = new Intent();

						intentRefresh.putExtra("durationTime", durationTime);

						VideoPlayer.this.setResult(160, intentRefresh);
					}
					VideoPlayer.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// This button finishes without setting a result, so the caller receives the default
		// RESULT_CANCELED.
		mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (mediaController.isShowing()) {
						mediaController.setEnabled(false);
						mediaController.hide();
					}
					VideoPlayer.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * No audio session is reported, and getBufferPercentage below reports 0.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The player is only paused here; onResume does not restart it, so playback resumes only
		// through the controller.
		if (isPlaying()) {
			player.getCurrentPosition();
			player.pause();
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// The seek uses the intent's start position before the surface is sized.
		mp.seekTo(duration);
		this.adjustVideoSize();

	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Any touch shows the controller. Returning false leaves the event unconsumed.
		mediaController.show();
		return false;
	}

	/**
	 * Attaches the controller to main_audio_view, then scales the surface to the screen while
	 * keeping the video's aspect ratio. A zero video dimension leaves the layout unchanged, but
	 * the controller is still shown.
	 */
	public void adjustVideoSize() {

		mediaController.setMediaPlayer(this);
		View anchorView = this.findViewById(R.id.main_audio_view);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		mediaController.setAnchorView(anchorView);

		// GET SCREEN RESOLUTOIN
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int wmult = metrics.widthPixels;
		int hmult = metrics.heightPixels;

		videoWidth = player.getVideoWidth();
		videoHeight = player.getVideoHeight();

		if (videoWidth != 0 && videoHeight != 0) {

			// A 1920x1080 video in portrait on a 1080-wide screen gets width 1080 and height
			// 1080*1080/1920 = 607 by integer division. In landscape on a 2340x1080 screen, height
			// is min(1080, 1316) = 1080 and width is 1920.
			if (videoWidth > videoHeight) {

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					lp.width = wmult;
					lp.height = wmult * videoHeight / videoWidth;
				} else {
					lp.height = Math.min(hmult, wmult * videoHeight / videoWidth);
					lp.width = lp.height * videoWidth / videoHeight;
				}

			} else {
				// A 720x1280 video on a 1080x2340 screen gets height min(2340, 1920) = 1920 and
				// width 1920*720/1280 = 1080.
				lp.height = Math.min(hmult, wmult * videoHeight / videoWidth);
				lp.width = lp.height * videoWidth / videoHeight;
			}
			surfaceView.setLayoutParams(lp);
		}

		// Posting to the handler defers enabling and showing the controller to a later pass of the
		// main loop, after this layout change.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mediaController.setEnabled(true);
				mediaController.show();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Volume keys change the music stream, show the system volume UI and are consumed. Back
		// goes through stopAndFinish. Other keys return false without calling super, so they are
		// not dispatched any further.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_BACK:
			stopAndFinish();
			return true;
		default:
			return false;
		}
	}

	private void stopAndFinish() {
		super.onStop();

		// The player is released and nulled here, so onDestroy skips a second release and
		// isPlaying reports false afterwards.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		if (mediaController.isShowing()) {
			mediaController.setEnabled(false);
			mediaController.hide();
		}

		if (source == 1) {
			this.setResult(220);
		} else {
			durationTime = calculateDuration();
			Intent intentRefresh = new Intent();

			intentRefresh.putExtra("durationTime", durationTime);

			VideoPlayer.this.setResult(160, intentRefresh);
		}
		finish();
	}

	public String calculateDuration() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");
		String currentDateandTime = sdf.format(new Date());
		Date startDate = null, currentDateandTime1 = null;
		try {
			startDate = sdf.parse(this.mStart_time);
		} catch (ParseException e) {
			e.printStackTrace();
			CrashReporter.recordException2(e);
		}
		try {
			currentDateandTime1 = sdf.parse(currentDateandTime);
		} catch (ParseException e) {
			e.printStackTrace();
			CrashReporter.recordException2(e);
		}

		// For a start at 10:00:00.000 and a close at 10:01:05.250, the difference is 65250 ms, and
		// 65.25f is passed to MathUtils.round with 2.
		long millisecondsAsDate = currentDateandTime1.getTime() - startDate.getTime();
		return String.valueOf(MathUtils.round((millisecondsAsDate / 1000.0f), 2));
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onConfigurationChanged(final Configuration newConfig) {
		// The controller is hidden before resizing; adjustVideoSize shows it again through its
		// posted runnable.
		if (mediaController.isShowing()) {
			mediaController.setEnabled(false);
			mediaController.hide();
		}
		this.adjustVideoSize();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopAndFinish();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public int getCurrentPosition() {
		// Any exception from the player is recorded through CrashReporter and reported to the
		// controller as position 0.
		try {

			return player.getCurrentPosition();

		} catch (Exception e) {
			CrashReporter.recordException2(e);
			return 0;
		}
	}

	@Override
	public int getDuration() {
		try {
			return player.getDuration();
		} catch (Exception e) {
			CrashReporter.recordException2(e);
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {
		try {
			if (player != null)

				return player.isPlaying();

			else
				return false;
		} catch (Exception e) {
			CrashReporter.recordException2(e);
			return false;
		}
	}

	/**
	 * pause, seekTo and start forward straight to the player for the MediaController.
	 */
	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}

	@Override
	public void start() {
		player.start();
	}
}
