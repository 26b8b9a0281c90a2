/*
 * Shows a full-screen player that mirrors the shared AudioPlayer singleton and drives it from the
 * user's input. Player callbacks arrive through playerListener and update the seek bar, the time
 * labels, the play icon and a rotating cover disk, and they refresh the title and cover when the
 * current bean changes. Seek bar drags convert a 0–1000 position into a time and call back into
 * the player. The listener is registered in onShow and removed in onHide, which also drops the
 * disk animator. The previous and next buttons are greyed and disabled in init.
 */
package com.zenrafen.android.view.audio;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.cell.articleinfo.VideoController_A;
import com.zenrafen.android.dialog.FullScreenDialog;
import com.zenrafen.android.logic.AudioPlayer;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.media.GbAudioBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.pili.pldroid.player.PlayerState;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;

@NBSInstrumented
public class GbAudioPlayerView extends BaseView implements View.OnClickListener {

	/**
	 * Short animation that turns the cover back to 0 or 360 degrees after playback completes;
	 * startDiskRotation cancels it if it is still running.
	 */
	ValueAnimator resetAnimator;
	
	/**
	 * Looping rotation of the cover, null until the first PLAYING callback and set back to null by
	 * cancelDiskRotation.
	 */
	ValueAnimator diskAnimator;
	GbAudioBean audioBean;
	/**
	 * Total length from the latest progress callback, used to turn a seek bar position into a
	 * time; it stays 0 before the first callback, so any seek before then goes to 0.
	 */
	long duration;
	PlayerState playerState;
	AudioPlayer.AudioPlayerListener playerListener = new AudioPlayer.AudioPlayerListener() {
		@Override
		public void onPlayProgress(PlayerState state, long current, long total, int progress) {
			duration = total;
			if (!seeking) {
				progressBar.setProgress(progress);
				updateTimeText(current, total);
			}
			switch (state) {
			case PLAYING: {
				playButton.setImageResource(R.drawable.btn_gbap_pause);
				startDiskRotation();
			}
				break;
			case PAUSED: {
				playButton.setImageResource(R.drawable.btn_gbap_play);
				pauseDiskRotation();
			}
				break;
			// Pausing and seeking to 0 on completion makes the next press of play start from the
			// beginning, and the disk is animated back to upright.
			case COMPLETED: {
				playButton.setImageResource(R.drawable.btn_gbap_play);
				AudioPlayer.getInstance().pause();
				AudioPlayer.getInstance().seekTo(0);
				resetDiskRotation();
			}
				break;
			case IDLE:
			case ERROR:
			case PREPARING:
			case PREPARED:
			case BUFFERING:
			case RECONNECTING: {
				playButton.setImageResource(R.drawable.btn_gbap_play);
				pauseDiskRotation();
				// For all other states the current bean is re-read, and the title and cover are
				// rebuilt only when it differs by equals from the one shown, so the cover is not
				// reloaded on every callback.
				GbAudioBean b = AudioPlayer.getInstance().getCurrentBean();
				if (audioBean == null) {
					audioBean = b;
					updateInfo();
				} else {
					if (!audioBean.equals(b)) {
						audioBean = b;
						updateInfo();
					}
				}
			}
				break;

			default:
				break;
			}

			playerState = state;
		}
	};
	/**
	 * Time in milliseconds for one full turn of the disk.
	 */
	long rotateDuration = 20 * 1000;
	boolean seeking = false;
	SeekBar progressBar;
	/**
	 * When true, each drag step seeks immediately with the music stream muted; when false, a
	 * single seek happens when the finger lifts.
	 */
	boolean seekOnDrag = true;
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && AudioPlayer.getInstance().getCurrentBean() != null) {
				// The bar runs 0–1000, so for example duration 200000 ms at progress 250 gives
				// 200000 * 250 / 1000 = 50000 ms; multiplying before dividing keeps the precision.
				long to = duration * progress / 1000;
				if (seekOnDrag) {
					AudioPlayer.getInstance().seekTo(to);
				}
				updateTimeText(to, duration);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Setting this flag stops onPlayProgress from moving the bar under the finger.
			seeking = true;
			if (seekOnDrag) {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (AudioPlayer.getInstance().getCurrentBean() != null) {
				if (!seekOnDrag) {
					AudioPlayer.getInstance().seekTo(duration * seekBar.getProgress() / 1000);
				}
			}
			// Unmute runs whether or not the drag muted the stream, so the stream is left unmuted
			// after each drag.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			seeking = false;
		}
	};
	AudioManager audioManager;

	public GbAudioPlayerView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "GbAudioPlayerView";
	}

	@Override
	public void onHide() {
		super.onHide();
		AudioPlayer.getInstance().removeListener(playerListener);
		cancelDiskRotation();
	}

	@Override
	public void init() {

		// 页面
		setContentView(R.layout.gb_audio_player_view);
		
		findViews();

		UiUtil.applyFont(this.startTimeText);
		UiUtil.applyFont(this.endTimeText);

		// Must be assigned before any touch reaches the seek bar listener, which uses it to mute
		// and unmute.
		audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);

		// 事件
		this.titleBarRightIcon.setOnClickListener(this);
		this.playButton.setOnClickListener(this);
		this.prevButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);

		// A maximum of 1000 matches the division by 1000 in the seek bar listener.
		this.progressBar.setMax(1000);
		this.progressBar.setProgress(0);
		this.progressBar.setOnSeekBarChangeListener(seekBarListener);

		// 上一首/下一首按钮置灰并禁用
		this.prevButton.setAlpha(0.2f);
		this.nextButton.setAlpha(0.2f);
		this.prevButton.setEnabled(false);
		this.nextButton.setEnabled(false);

	}

	private void findViews() {
		/* TitleBar */
		this.stateMask = this.findViewById(R.id.statemask);
		this.backButton = (ImageView) this.findViewById(R.id.btn_back);
		this.titleBarTitle = (TextView) this.findViewById(R.id.titlebar_title_tv);
		this.titleBarRightIcon = (ImageView) this.findViewById(R.id.titlebar_right_iv);
		this.titleBar = (LinearLayout) this.findViewById(R.id.titlebar);

		/* 页面 */
		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		this.descText = (TextView) this.findViewById(R.id.tv_des);

		// Disk
		this.diskCover = (FrescoImageView) this.findViewById(R.id.fiv_disk_cover);
		this.diskLayout = (RelativeLayout) this.findViewById(R.id.layout_disk);
		this.centerView = this.findViewById(R.id.center);

		/** 播放控制器 */
		this.progressBar = (SeekBar) this.findViewById(R.id.controller_progresss);
		this.startTimeText = (TextView) this.findViewById(R.id.tv_time_start);
		this.endTimeText = (TextView) this.findViewById(R.id.tv_time_end);
		this.playButton = (ImageView) this.findViewById(R.id.btn_play);
		this.prevButton = (ImageView) this.findViewById(R.id.btn_prev);
		this.nextButton = (ImageView) this.findViewById(R.id.btn_next);
		this.controllerLayout = (RelativeLayout) this.findViewById(R.id.layout_controller);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onShow() {
		super.onShow();
		// This listener is added in onShow and removed in onHide. Keep the two calls paired so
		// no callbacks arrive on a detached view.
		AudioPlayer.getInstance().addListener(playerListener);
		// The current bean is read on show so the title and cover show before the first progress
		// callback.
		this.audioBean = AudioPlayer.getInstance().getCurrentBean();
		updateInfo();
	}

	@Override
	public void onPause() {
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	private View stateMask;
	private ImageView backButton;
	private TextView titleBarTitle;
	private ImageView titleBarRightIcon;
	private LinearLayout titleBar;
	private TextView titleText;
	private TextView descText;
	private FrescoImageView diskCover;
	private RelativeLayout diskLayout;
	private View centerView;
	private TextView startTimeText;
	private TextView endTimeText;
	ImageView playButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private RelativeLayout controllerLayout;

	/**
	 * Requires API 19 because ValueAnimator pause, resume and isPaused exist from KitKat on; below
	 * that, no rotation is shown. A running reset animation is cancelled first. A paused animator
	 * is resumed, a running one is left alone, and otherwise a new linear animator repeats 0 to
	 * 359 degrees forever over rotateDuration.
	 */
	final void startDiskRotation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (resetAnimator != null) {
				if (resetAnimator.isRunning()) {
					resetAnimator.cancel();
					resetAnimator = null;
				}
			}
			if (diskAnimator != null && diskAnimator.isPaused()) {
				diskAnimator.resume();
			} else if (diskAnimator != null && diskAnimator.isRunning()) {
			} else {
				if (diskAnimator == null) {
					diskAnimator = ValueAnimator.ofFloat(0, 359);
					diskAnimator.setDuration(rotateDuration);
					diskAnimator.setInterpolator(new LinearInterpolator());
					diskAnimator.setRepeatMode(ValueAnimator.RESTART);
					diskAnimator.setRepeatCount(ValueAnimator.INFINITE);
					diskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float degree = (float) animation.getAnimatedValue();
							setDiskRotation(degree);
						}
					});
					diskAnimator.start();
				} else {
					diskAnimator.resume();
				}
			}
		}
	}

	/**
	 * Pauses only a running animator, so calling it again or before any rotation has started does
	 * nothing.
	 */
	final void pauseDiskRotation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (diskAnimator != null) {
				if (diskAnimator.isRunning()) {
					diskAnimator.pause();
				}
			}
		}
	}

	/**
	 * Does nothing while a reset is already running. Otherwise it cancels and drops the disk
	 * animator, so the next start builds a fresh one, then animates from the current angle back to
	 * upright.
	 */
	final void resetDiskRotation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (resetAnimator != null && resetAnimator.isRunning()) {
			} else {
				pauseDiskRotation();
				cancelDiskRotation();
				// The view's rotation holds the last animated value, within 0 to 359 degrees.
				float current = diskCover.getRotation();
				long duration;
				// The reset takes 1000 ms per 360° of the distance used here. Example: 90° gives
				// 250 ms, and 270° uses 360-270 = 90 and also gives 250 ms. Angles up to 180 run
				// down to 0, larger ones run forward to 360.
				if (current <= 180) {
					duration = (long) (current / 360f * 1000f);
				} else {
					duration = (long) ((360 - current) / 360f * 1000f);
				}
				// The end value matches the branch above: 0 for angles up to 180, 360 otherwise,
				// so the cover turns the short way.
				resetAnimator = ValueAnimator.ofFloat(current, current <= 180 ? 0 : 360);
				resetAnimator.setDuration(duration);
				resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float degree = (float) animation.getAnimatedValue();
						setDiskRotation(degree);
					}
				});
				resetAnimator.start();
			}
		}
	}

	private void setDiskRotation(float current) {
		this.diskCover.setRotation(current);
	}

	/**
	 * Dropping the reference makes startDiskRotation create a new animator instead of resuming
	 * this one.
	 */
	private void cancelDiskRotation() {
		if (diskAnimator != null) {
			diskAnimator.cancel();
			diskAnimator = null;
		}
	}

	/**
	 * Fills the title, author line and cover from an ArticleBean payload. For a null bean or any
	 * other payload, both texts become empty strings and the cover loads with an empty URL, so the
	 * black default shows.
	 */
	final void updateInfo() {
		String title = "";
		String des = "";
		String cover = "";
		if (this.audioBean != null && this.audioBean.payload != null && this.audioBean.payload instanceof ArticleBean) {
			ArticleBean article = ((ArticleBean) (this.audioBean.payload));
			// 使用文章封面
			cover = article.coverImg;
			// When the article has no cover image, the first picture's URL is used, if there is
			// one.
			if (StringUtil.isEmpty(cover) && article.pictures != null && article.pictures.size() > 0) {
				cover = article.pictures.get(0).url;
			}
			title = article.title;
			// The title falls back to the summary.
			if (StringUtil.isEmpty(title)) {
				title = article.summary;
			}
			// The author line uses the user's nickname when a user is present, and the default
			// nickname string otherwise.
			final String defNickname = this.getResources().getString(R.string.def_nickname);
			if (article.user != null) {
				des = article.user.nickname;
			} else {
				des = defNickname;
			}
		}

		this.titleText.setText(title);
		this.descText.setText(des);

		FrescoParam cParam = new FrescoParam(cover, FrescoParam.QiniuParam.C_L);
		cParam.setDefaultImage(R.color.black);
		cParam.setAutoPlayAnimations(false);
		// The cover is loaded with black as the default image and with animated images not
		// playing.
		FrescoImageHelper.getImage(cParam, this.diskCover, null);
	}

	private void updateTimeText(long current, long total) {
		this.startTimeText.setText(VideoController_A.formatTime(current));
		this.endTimeText.setText(VideoController_A.formatTime(total));
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (ClickUtil.isFastClick()) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_play: {
			AudioPlayer player = AudioPlayer.getInstance();
			// The play button toggles based on the player's live state, not on playerState.
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.start();
			}
		}
			break;
		case R.id.titlebar_right_iv: {
			try {
				if (this.audioBean != null && this.audioBean.payload != null) {
					// The back button's click is triggered first, then the dialog's owner activity
					// is used as the controller to open the article; failed casts are caught and
					// printed.
					this.backButton.performClick();
					FullScreenDialog d = (FullScreenDialog) getDialog();
					ViewController c = (ViewController) d.getOwnerActivity();
					if (this.audioBean.payload instanceof ArticleBean) {
						ViewGT.openArticleDetails(c, (ArticleBean) (this.audioBean.payload));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		default: {
		}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
