/*
 * Binds a video player to an overlay with a play/pause button, a fullscreen button, a seek bar on
 * a 0–1000 scale and a "position / total" time label. The player is attached through
 * setMediaPlayer, and most methods read it without a null check, so it must be set before any key,
 * click or show call. The overlay hides itself through a FADE_OUT message on the handler, which
 * show re-arms on every call. While the overlay is visible, SHOW_PROGRESS messages keep refreshing
 * the bar and the label. Dragging the seek bar pauses those refreshes, mutes the music stream, and
 * by default delays each seek by 200 ms, replacing any seek still waiting.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

import org.lorralix.util.UiUtil;

/***
 * 视频播放控制层
 */
public class VideoController_A extends RelativeLayout implements IMediaController {

	/**
	 * Milliseconds of inactivity before the overlay hides. The same timeout is passed from key,
	 * touch, trackball and click handlers.
	 */
	static int showTimeout = 2000;
	/**
	 * The values of SHOW_PROGRESS and FADE_OUT are matched by the literal cases 2 and 1 in the
	 * handler's switch.
	 */
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT = 1;

	public View bgMask;
	private View rootView;

	IMediaController.MediaPlayerControl player;
	// 图片播放按钮
	private ImageView playButton, fullscreenButton;
	private TextView timeText;
	private SeekBar progressBar;
	RelativeLayout controlLayout;

	// view 是否显示
	boolean showing;
	/**
	 * Holds the last state reported to fullpageListener. It changes only in
	 * fullscreenClickListener and clickFullscreen.
	 */
	boolean fullpage = false;
	// 是否拖动播放进度
	boolean seeking, delaySeek = true;
	// 播放总时长
	long duration;

	// 播放进度调整进度
	Runnable pendingSeek;
	// 播放速度调整
	QiniuMediaController.OnClickSpeedAdjustListener speedAdjustListener;
	QiniuMediaController.OnFullpageChangeListener fullpageListener;
	private QiniuMediaController.OnShownListener shownListener;
	private QiniuMediaController.OnHiddenListener hiddenListener;
	/**
	 * Set true only after the edit-mode check in init passes, so it stays false in layout
	 * previews.
	 */
	private boolean ready;
	AudioManager audioManager;
	private Context appContext;

	/**
	 * Splits whole seconds into minutes and leftover seconds, each padded to two digits. For
	 * example, 125000 ms gives 125 s, then 125 % 60 = 5 and 125 / 60 = 2, which produces 02'05".
	 */
	public static String formatTime(long msec) {
		int seconds = (int) (msec / 1000);
		int minutes = seconds % 60;
		seconds /= 60;
		Object[] objects = new Object[] { seconds, minutes };
		return String.format(Locale.US, "%02d'%02d\"", objects).toString();
	}

	public VideoController_A(Context context) {
		super(context);
		this.init(context);
	}

	public VideoController_A(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public VideoController_A(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	// 初始化
	private void init(final Context context) {
		// The listener fields used below are already assigned at this point, because field
		// initializers run after the super constructor returns and before init is called.
		this.rootView = this;
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.layout_video_controller_a, this);
		findViews();
		// Layout previews stop here, so they get the inflated views without the font, the audio
		// service or any listeners.
		if (isInEditMode()) {
			return;
		}
		UiUtil.applyFont(timeText);
		ready = true;
		this.appContext = context.getApplicationContext();
		this.audioManager = (AudioManager) this.appContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (this.playButton != null) {
			this.playButton.requestFocus();
			this.playButton.setOnClickListener(playClickListener);
		}
		if (this.fullscreenButton != null) {
			this.fullscreenButton.setOnClickListener(fullscreenClickListener);
		}
		if (this.progressBar != null) {
			if (this.progressBar instanceof SeekBar) {
				final SeekBar seekBar = this.progressBar;
				seekBar.setOnSeekBarChangeListener(this.seekListener);
				seekBar.setThumbOffset(1);
			}
			// The seek bar works in thousandths of the duration, and both updateProgress and the
			// seek listener convert using this scale.
			this.progressBar.setMax(1000);
			this.progressBar.setEnabled(!progressLocked);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		boolean handled = true;
		// Only the first ACTION_DOWN of a headset hook, play/pause or space key toggles playback,
		// so a held key does not flip the state repeatedly. The event is then consumed.
		if ((event.getRepeatCount() == 0)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
						|| (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
						|| (keyCode == KeyEvent.KEYCODE_SPACE))) {
			this.togglePlayPause();
			this.show(showTimeout);
			if (this.playButton != null) {
				this.playButton.requestFocus();
				return handled;
			}

			return handled;
		}

		// A stop key pauses playback but does not hide the overlay.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (this.player.isPlaying()) {
				this.player.pause();
				this.updatePlayButton();
			}

			return handled;
		}

		// Back and menu keys are consumed here, so they never reach the parent views.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
			this.hide();
			return handled;
		}

		// Any other key keeps the overlay visible and is then passed on to normal dispatch.
		this.show(showTimeout);

		handled = super.dispatchKeyEvent(event);

		return handled;
	}

	// 隐藏控制层
	@Override
	public void hide() {
		// Acting only when visible means hiddenListener fires once for each visible-to-hidden
		// change. Removing SHOW_PROGRESS stops further progress refreshes.
		if (this.showing) {
			try {
				handler.removeMessages(SHOW_PROGRESS);
				this.setVisibility(View.INVISIBLE);
			} catch (IllegalArgumentException e) {
			}

			this.showing = false;
			if (this.hiddenListener != null) {
				this.hiddenListener.onHidden();
			}
		}
	}

	@Override
	public boolean isShowing() {
		return this.showing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed and restarts the hide timer.
		this.show(showTimeout);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		this.show(showTimeout);
		return false;
	}

	@Override
	public void setAnchorView(View view) {

	}

	// 设置是否可用
	@Override
	public void setEnabled(boolean enabled) {
		if (this.playButton != null) {
			this.playButton.setEnabled(enabled);
		}

		// When progressLocked is set, the seek bar keeps whatever enabled state it already had.
		if ((this.progressBar != null) && !progressLocked) {
			this.progressBar.setEnabled(enabled);
		}

		this.updatePauseAvailability();
		super.setEnabled(enabled);
	}

	// 设置播放器
	@Override
	public void setMediaPlayer(IMediaController.MediaPlayerControl mediaPlayer) {
		this.player = mediaPlayer;
		this.updatePlayButton();
	}

	@Override
	public void show() {
		this.show(showTimeout);
	}

	// 显示控制层
	@Override
	public void show(int timeout) {
		// The focus change, visibility change and shownListener call happen only on a
		// hidden-to-visible change. A repeated call only refreshes the button and progress and
		// restarts the timer.
		if (!this.showing) {
			if (this.playButton != null) {
				this.playButton.requestFocus();
			}

			this.updatePauseAvailability();
			this.setVisibility(View.VISIBLE);
			this.showing = true;
			if (this.shownListener != null) {
				this.shownListener.onShown();
			}
		}

		this.updatePlayButton();
		handler.sendEmptyMessage(SHOW_PROGRESS);

		// A timeout of 0 leaves the overlay visible until hide is called. Otherwise any pending
		// FADE_OUT is dropped, so the full timeout starts again from now.
		if (timeout != 0) {
			handler.removeMessages(FADE_OUT);
			handler.sendMessageDelayed(
					handler.obtainMessage(FADE_OUT), timeout);
		}
	}

	private void findViews() {
		this.playButton = (ImageView) this
				.findViewById(R.id.controller_play);
		this.timeText = (TextView) this
				.findViewById(R.id.controller_time);
		this.fullscreenButton = (ImageView) this
				.findViewById(R.id.controller_fullscreen);
		this.progressBar = (SeekBar) this
				.findViewById(R.id.controller_progresss);
		this.bgMask = this
				.findViewById(R.id.controller_bgmask);
		this.controlLayout = (RelativeLayout) this
				.findViewById(R.id.layout_controller);
	}

	// 切换播放模式
	final void togglePlayPause() {
		if (this.player.isPlaying()) {
			this.player.pause();
		} else {
			this.player.start();
		}

		this.updatePlayButton();
	}

	// 播放按钮
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The controller has no speed buttons, so the speed-adjust listener is set back to normal
			// speed before play/pause is toggled.
			NBSEventTraceEngine.onClickEventEnter(view, this);

			if (VideoController_A.this.speedAdjustListener != null) {
				VideoController_A.this.speedAdjustListener.onSpeedNormal();
			}
			VideoController_A.this.togglePlayPause();
			VideoController_A.this.show(showTimeout);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	final void updatePlayButton() {
		if ((this.rootView == null) || (this.playButton == null)) {
			return;
		}

		// The icon follows the player's current state, so it must be called after every start or
		// pause.
		if (this.player.isPlaying()) {
			this.playButton.setImageResource(R.drawable.btn_video_pause);
		} else {
			this.playButton.setImageResource(R.drawable.btn_video_play_n);
		}
	}

	private void updatePauseAvailability() {
		try {
			// This can only disable the button; it never re-enables it. An
			// IncompatibleClassChangeError thrown from canPause is swallowed and leaves the button
			// unchanged.
			if ((this.playButton != null) && !this.player.canPause()) {
				this.playButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError e) {
		}
	}

	final long updateProgress() {
		String currentText;
		int progress = 0;
		long result = 0;
		// With no player, or while the user drags the seek bar, nothing is updated and 0 is
		// returned.
		if ((this.player == null) || this.seeking) {
		} else {
			long position = this.player.getCurrentPosition();
			long total = this.player.getDuration();
			// The position is clamped to the duration, so the bar never goes past 1000.
			if (position > total) {
				position = total;
			}

			if (this.progressBar != null) {
				// For example, position 30000 with total 120000 gives (1000 × 30000) / 120000 =
				// 250. A zero or negative total leaves the main progress unchanged, which avoids
				// dividing by zero.
				if (total > 0) {
					progress = (int) ((1000 * position) / total);
					this.progressBar.setProgress(progress);
				}

				// The buffer percentage (0–100) is multiplied by 10 to match the 0–1000 scale.
				progress = this.player.getBufferPercentage();
				this.progressBar.setSecondaryProgress(progress * 10);
			}

			// The stored duration is what the seek listener later uses to turn bar values back
			// into milliseconds.
			this.duration = total;
			result = position;
			currentText = formatTime(result);
			String totalText = formatTime(this.duration);
			this.setTime(currentText, totalText);
		}

		return result;
	}

	final void setTime(String curTime, String total) {
		if (this.timeText != null) {
			String text = curTime + " / " + total;
			this.timeText.setText(text);
		}
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Programmatic setProgress calls from updateProgress are ignored here, so only user
			// drags seek or change the label.
			if (fromUser) {
				// For example, duration 120000 with progress 250 gives 120000 × 250 / 1000 = 30000
				// ms.
				final long newposition = VideoController_A.this.duration
						* progress / 1000;
				String time = formatTime(newposition);
				// Each drag step cancels the previous pending seek and schedules a new one 200 ms
				// later, so only the position where the finger rests is sent to the player.
				if (VideoController_A.this.delaySeek) {
					handler.removeCallbacks(VideoController_A.this.pendingSeek);
					VideoController_A.this.pendingSeek = new Runnable() {
						public void run() {
							VideoController_A.this.player.seekTo(newposition);
						}
					};

					handler.postDelayed(
							VideoController_A.this.pendingSeek, 200);
				}

				String totalTime = formatTime(VideoController_A.this.duration);
				VideoController_A.this.setTime(time, totalTime);

			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The one-hour timeout keeps the overlay up during the drag. Removing SHOW_PROGRESS
			// stops refreshes from moving the thumb under the finger.
			VideoController_A.this.seeking = true;
			VideoController_A.this.show(3600000);
			handler.removeMessages(SHOW_PROGRESS);
			if (VideoController_A.this.delaySeek) {
				VideoController_A.this.audioManager.setStreamMute(
						AudioManager.STREAM_MUSIC, true);
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Without delaySeek, a single seek to the final bar position is made on release.
			if (!VideoController_A.this.delaySeek) {
				VideoController_A.this.player.seekTo(VideoController_A.this.duration
						* seekBar.getProgress() / 1000);
			}

			VideoController_A.this.show(showTimeout);
			handler.removeMessages(SHOW_PROGRESS);
			// The stream is unmuted unconditionally, even if delaySeek never muted it.
			VideoController_A.this.audioManager.setStreamMute(
					AudioManager.STREAM_MUSIC, false);
			VideoController_A.this.seeking = false;
			// Refreshes resume after one second, which gives the seek time to take effect before
			// the bar is redrawn.
			handler.sendEmptyMessageDelayed(
					SHOW_PROGRESS, 1000);
		}
	};

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				VideoController_A.this.hide();
				break;
			}
			case 2: {
				long position = VideoController_A.this.updateProgress();
				// The refresh chain stops while the user is dragging or the overlay is hidden, and
				// show restarts it.
				if (VideoController_A.this.seeking || !VideoController_A.this.showing) {
					break;
				}

				// The next tick is scheduled only while playing, aligned to the next whole second.
				// For example, position 4300 gives a delay of 1000 − 300 = 700 ms.
				if (VideoController_A.this.player
						.isPlaying()) {
					Message next = this
							.obtainMessage(SHOW_PROGRESS);
					this.sendMessageDelayed(next, 1000 - (position % 1000));
				}

				VideoController_A.this.updatePlayButton();
				break;
			}
			}
		}
	};

	private boolean progressLocked = false;

	public void clickFullscreen() {
		// The click handler then flips this value, so the listener is told false. If no listener
		// is set, fullpage simply stays true.
		fullpage = true;
		this.fullscreenClickListener.onClick(this.fullscreenButton);
	}

	// 设置横竖屏监听事件
	private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);

			// Without a listener the click does nothing, and fullpage keeps its value.
			if (VideoController_A.this.fullpageListener != null) {
				VideoController_A.this.fullpage = !VideoController_A.this.fullpage;
				VideoController_A.this.fullpageListener
						.onFullpageChanged(VideoController_A.this.fullpage);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	public void setOnClickSpeedAdjustListener(
			QiniuMediaController.OnClickSpeedAdjustListener listener) {
		this.speedAdjustListener = listener;
	}

	// 设置横竖屏监听
	public void setOnFullpageChangeListener(
			QiniuMediaController.OnFullpageChangeListener listener) {
		this.fullpageListener = listener;
	}
}
