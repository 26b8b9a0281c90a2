/*
 * Draws play/pause, time, a seek bar and three speed buttons over a player given through
 * setMediaPlayer, and adds itself to the anchor's parent in setAnchorView. A main-thread handler
 * drives it with two messages: FADE_OUT hides it after a timeout, and SHOW_PROGRESS reads the
 * player, redraws the bar and time, and re-posts itself about once a second while shown and
 * playing. The seeking flag, set for the length of a drag, stops those reads. The bar runs from 0
 * to 1000, and the cached duration turns bar steps into milliseconds. Speed buttons only recolour
 * themselves and call the listener.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.pili.pldroid.player.IMediaController;

/***
 * 视频播放控制层：播放/暂停、进度、倍速。Built in code, it places itself over the bottom of the
 * video view it is anchored to.
 */
public class QiniuMediaController extends FrameLayout implements IMediaController {

	/**
	 * 倍速按钮
	 */
	public interface OnClickSpeedAdjustListener {
		void onSpeedNormal();

		void onSpeedDouble();

		void onSpeedHalf();
	}

	/**
	 * 全屏切换
	 */
	public interface OnFullpageChangeListener {
		void onFullpageChanged(boolean isFullpage);
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SHOW_TIMEOUT = 3000;

	/**
	 * true: a drag seeks once the thumb has rested 200 ms, with the sound muted meanwhile;
	 * false: it seeks when the thumb is let go.
	 */
	private final boolean delaySeek;
	// 进度条不可拖动
	private final boolean progressLocked;

	/**
	 * Null until setMediaPlayer is called, and every use checks for null first.
	 */
	IMediaController.MediaPlayerControl player;
	private ImageView playButton;
	private TextView timeText;
	private SeekBar progressBar;
	private TextView speedHalfButton, speedNormalButton, speedDoubleButton;
	private AudioManager audioManager;

	/**
	 * Kept here so that show and hide only change the view when the state really changes.
	 */
	boolean showing;
	/**
	 * True from the start to the end of a seek-bar drag; updateProgress does nothing meanwhile.
	 */
	boolean seeking;
	/**
	 * Duration in milliseconds from the last updateProgress. It stays 0 until the first read, so a
	 * drag before then seeks to 0.
	 */
	long duration;
	/**
	 * The delayed seek waiting to run. It is replaced on each thumb move, so only the last
	 * position is sought.
	 */
	Runnable pendingSeek;
	private OnClickSpeedAdjustListener speedAdjustListener;

	public QiniuMediaController(Context context, boolean delaySeek, boolean progressLocked) {
		super(context);
		this.delaySeek = delaySeek;
		this.progressLocked = progressLocked;
		LayoutInflater.from(context).inflate(R.layout.layout_qiniu_media_controller, this);
		playButton = (ImageView) findViewById(R.id.qmc_play);
		timeText = (TextView) findViewById(R.id.qmc_time);
		progressBar = (SeekBar) findViewById(R.id.qmc_progress);
		speedHalfButton = (TextView) findViewById(R.id.qmc_speed_half);
		speedNormalButton = (TextView) findViewById(R.id.qmc_speed_normal);
		speedDoubleButton = (TextView) findViewById(R.id.qmc_speed_double);
		audioManager = (AudioManager) context.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);

		playButton.setOnClickListener(clickListener);
		speedHalfButton.setOnClickListener(clickListener);
		speedNormalButton.setOnClickListener(clickListener);
		speedDoubleButton.setOnClickListener(clickListener);
		markSpeed(speedNormalButton);
		// 0..1000, the same scale updateProgress and the seek listener convert with
		progressBar.setMax(1000);
		progressBar.setOnSeekBarChangeListener(seekListener);
		progressBar.setEnabled(!progressLocked);
		setVisibility(View.GONE);
	}

	public void setOnClickSpeedAdjustListener(OnClickSpeedAdjustListener listener) {
		this.speedAdjustListener = listener;
	}

	@Override
	public void setMediaPlayer(IMediaController.MediaPlayerControl mediaPlayer) {
		this.player = mediaPlayer;
		updatePlayButton();
	}

	/**
	 * Joins the anchor's parent, over the anchor's bottom edge, unless it already has a parent.
	 */
	@Override
	public void setAnchorView(View view) {
		// A view can have only one parent, so this returns early once it has been added.
		if (getParent() != null || view == null || !(view.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		ViewGroup.LayoutParams lp;
		if (parent instanceof FrameLayout) {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		} else if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp = rlp;
		} else {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Inserted right after the anchor so it is drawn on top of it.
		parent.addView(this, parent.indexOfChild(view) + 1, lp);
	}

	@Override
	public void show() {
		show(SHOW_TIMEOUT);
	}

	/**
	 * A timeout of 0 keeps it up until hide(); otherwise the latest call decides when it hides.
	 */
	@Override
	public void show(int timeout) {
		if (!showing) {
			setVisibility(View.VISIBLE);
			showing = true;
		}
		updatePlayButton();
		// Refreshes the bar and time at once instead of waiting for the next tick.
		handler.sendEmptyMessage(SHOW_PROGRESS);
		handler.removeMessages(FADE_OUT);
		// FADE_OUT is removed first, so only the latest timeout applies. For example, show(3000)
		// followed by show(0) leaves the controls up.
		if (timeout != 0) {
			handler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}

	@Override
	public void hide() {
		if (showing) {
			handler.removeMessages(SHOW_PROGRESS);
			handler.removeMessages(FADE_OUT);
			setVisibility(View.GONE);
			showing = false;
		}
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		playButton.setEnabled(enabled);
		// A locked bar stays disabled even when the controller is enabled.
		progressBar.setEnabled(enabled && !progressLocked);
		speedHalfButton.setEnabled(enabled);
		speedNormalButton.setEnabled(enabled);
		speedDoubleButton.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch keeps the controls up for another SHOW_TIMEOUT and is consumed, so it does not
		// reach the video view below.
		show(SHOW_TIMEOUT);
		return true;
	}

	final void updatePlayButton() {
		if (player != null && player.isPlaying()) {
			playButton.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			playButton.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	private void markSpeed(TextView selected) {
		speedHalfButton.setTextColor(0xFFFFFFFF);
		speedNormalButton.setTextColor(0xFFFFFFFF);
		speedDoubleButton.setTextColor(0xFFFFFFFF);
		selected.setTextColor(0xFF34E6A5);
	}

	final long updateProgress() {
		// Returns 0 while seeking or with no player, leaving the bar where the user put it.
		if (player == null || seeking) {
			return 0;
		}
		long position = player.getCurrentPosition();
		long total = player.getDuration();
		// Clamped so the bar never passes its end.
		if (position > total) {
			position = total;
		}
		// The bar is skipped while the duration is 0, which would divide by zero. For example,
		// 30000 of 120000 ms gives step 250.
		if (total > 0) {
			progressBar.setProgress((int) ((1000 * position) / total));
		}
		// 0..100 buffered, scaled to the 1000-step bar
		progressBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		duration = total;
		setTime(position);
		return position;
	}

	final void setTime(long position) {
		timeText.setText(VideoController_A.formatTime(position) + " / "
				+ VideoController_A.formatTime(duration));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == playButton) {
				if (player != null) {
					if (player.isPlaying()) {
						player.pause();
					} else {
						player.start();
					}
				}
				updatePlayButton();
			} else if (v == speedHalfButton) {
				markSpeed(speedHalfButton);
				if (speedAdjustListener != null) {
					speedAdjustListener.onSpeedHalf();
				}
			} else if (v == speedNormalButton) {
				markSpeed(speedNormalButton);
				if (speedAdjustListener != null) {
					speedAdjustListener.onSpeedNormal();
				}
			} else if (v == speedDoubleButton) {
				markSpeed(speedDoubleButton);
				if (speedAdjustListener != null) {
					speedAdjustListener.onSpeedDouble();
				}
			}
			show(SHOW_TIMEOUT);
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The setProgress calls from updateProgress also land here and are ignored.
			if (!fromUser || player == null) {
				return;
			}
			// Converts a bar step to milliseconds: a duration of 120000 and progress 250 give
			// 30000.
			final long position = duration * progress / 1000;
			if (delaySeek) {
				handler.removeCallbacks(pendingSeek);
				pendingSeek = new Runnable() {
					public void run() {
						player.seekTo(position);
					}
				};
				handler.postDelayed(pendingSeek, 200);
			}
			// During the drag the time text shows the target position, in both seek modes.
			setTime(position);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
			// An hour-long timeout keeps the controls up for the whole drag.
			show(3600000);
			handler.removeMessages(SHOW_PROGRESS);
			if (delaySeek) {
				// Muted so that the repeated seeks during the drag are not heard.
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!delaySeek && player != null) {
				player.seekTo(duration * seekBar.getProgress() / 1000);
			}
			if (delaySeek) {
				// Unmutes the music stream that onStartTrackingTouch muted.
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
			seeking = false;
			show(SHOW_TIMEOUT);
			handler.removeMessages(SHOW_PROGRESS);
			// the bar follows the player again once the seek has had a second
			handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	};

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS: {
				long position = updateProgress();
				updatePlayButton();
				// Re-posts only while shown, playing and not dragging; a paused player gets one
				// refresh per show call.
				if (!seeking && showing && player != null && player.isPlaying()) {
					removeMessages(SHOW_PROGRESS);
					// Aims the next tick at the next whole second. For example, position 12345
					// gives a 655 ms delay, so the text changes at 13000.
					sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (position % 1000));
				}
				break;
			}
			}
		}
	};
}
