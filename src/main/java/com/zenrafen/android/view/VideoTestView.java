/*
 * Plays the media path carried in the ViewParam's type field in a texture-based player. init wires
 * a buffering indicator, a cover view, a stats text and a speed-adjusting media controller, then
 * starts playback. Player callbacks log events, refresh the bitrate and frame-rate text, and show
 * toasts. Completion and most errors close the view. Toasts and text updates are posted through
 * the view, and one shared Toast field lets each new message cancel the one before it. Playback is
 * started again on resume and stopped when the view is detached from its window.
 */
package com.zenrafen.android.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrafen.android.R;
import com.zenrafen.android.cell.articleinfo.QiniuMediaController;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class VideoTestView extends BaseView {

	public VideoTestView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	@Override
	public String getViewName() {
		return "VideoTestView";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		toast = null;
	}

	@Override
	public void init() {
		setContentView(R.layout.video_test_view);

		// The ViewParam type field is used as the media path and passed unchanged to setVideoPath
		// at the end of init.
		String path = viewParam.type;

		// Common Settings
		// 1. find the videoView
		videoView = (PLVideoTextureView) findViewById(R.id.VideoView);

		// 2. set the bufferingIndicator
		View bufferingIndicatorView = findViewById(R.id.LoadingView);
		// The indicator is made visible here and then handed to the player, which shows and hides
		// it from then on.
		bufferingIndicatorView.setVisibility(View.VISIBLE);
		videoView.setBufferingIndicator(bufferingIndicatorView);

		// 3. Set the coverView
		View coverView = findViewById(R.id.CoverView);
		videoView.setCoverView(coverView);

		// 4. statInfoView;
		statInfoView = (TextView) findViewById(R.id.StatInfoTextView);

		// 5. set the avOptions
		AVOptions options = new AVOptions();

		options.setInteger("timeout", 10 * 1000);
		options.setInteger("mediacodec", 2);
		// The options are applied before setVideoPath and start at the end of init, so they are in
		// place when the path is opened.
		videoView.setAVOptions(options);
		videoView.setDebugLoggingEnabled(true);

		// 6. set the mediaController
		QiniuMediaController mediaController = new QiniuMediaController(getContext(), true, false);
		mediaController.setOnClickSpeedAdjustListener(speedListener);
		videoView.setMediaController(mediaController);

		// Setting Listeners
		// 1. set Player onInfo Listener
		videoView.setOnInfoListener(infoListener);
		// 2. set Video Size Listener
		videoView.setOnVideoSizeChangedListener(videoSizeListener);
		// 3. set Buffering Listener
		videoView.setOnBufferingUpdateListener(bufferingListener);
		// 4. set the completion listener
		videoView.setOnCompletionListener(completionListener);
		// 5. set the error listener
		videoView.setOnErrorListener(errorListener);

		// Start Playing
		videoView.setVideoPath(path);
		// Playback starts only after every listener is registered, so no early callback is missed
		// by a listener that is not yet set.
		videoView.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// init has already called start, so this call restarts playback each time the view
		// resumes.
		videoView.start();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
			Log.i("VideoTestView", "OnInfo, what = " + what + ", extra = " + extra);
			// Only the listed codes act. Any other code falls to default and is ignored, and the
			// listener returns true for every code.
			switch (what) {
			case 802:
				Log.i("VideoTestView", "Hardware decoding failure, switching software decoding!");
				break;
			case 340:
				Log.i("VideoTestView", videoView.getMetadata().toString());
				break;
			case 20001:
			case 20002:
				// Both of these codes refresh the bitrate and frame-rate text through
				// updateStatInfo.
				updateStatInfo();
				break;
			case 10003:
				Log.i("VideoTestView", "Gop Time: " + extra);
				break;
			case 10004:
				Log.i("VideoTestView", "video frame rendering, ts = " + extra);
				break;
			case 10005:
				Log.i("VideoTestView", "audio frame rendering, ts = " + extra);
				break;
			case 3:
				// Code 3 is the only info code that shows a toast. The other listed codes only
				// write to the log.
				showMessage("First video render time: " + extra + "ms");
				break;
			case 10002:
				Log.i("VideoTestView", "First audio render time: " + extra + "ms");
				break;
			case 200:
				Log.i("VideoTestView", "Connected !");
				break;
			default:
				break;
			}
			return true;
		}
	};
	private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(PLMediaPlayer mp, int errorCode) {
			Log.e("VideoTestView", "Error happened, errorCode = " + errorCode);
			// For -3 the toast is shown and the method returns false straight away, skipping
			// close(). Every other code falls through to close() and returns true.
			switch (errorCode) {
			case -3:
				showMessage("IO Error !");
				return false;
			case -2:
				showMessage("failed to open player !");
				break;
			case -4:
				showMessage("failed to seek !");
				break;
			default:
				showMessage("unknown error !");
				break;
			}
			close();
			return true;
		}
	};
	private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(PLMediaPlayer plMediaPlayer) {
			Log.i("VideoTestView", "Play Completed !");
			showMessage("Play Completed !");
			// A finished stream closes the view, just as the error path does.
			close();
		}
	};
	private PLMediaPlayer.OnBufferingUpdateListener bufferingListener = new PLMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
			Log.i("VideoTestView", "onBufferingUpdate: " + percent);
		}
	};
	private PLMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
			Log.i("VideoTestView", "onVideoSizeChanged: width = " + width + ", height = " + height);
		}
	};
	///////////////////////////////////////////////////////////////

	Toast toast = null;
	PLVideoTextureView videoView;
	TextView statInfoView;
	private int rotation = 0;

	private int aspectRatio = 1;

	/**
	 * The toast is built inside a posted Runnable, so every read and write of the toast field
	 * happens on the view's message queue. Cancelling the previous toast first keeps at most one
	 * message from this method on screen.
	 */
	private void showMessage(final String str) {
		post(new Runnable() {
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	final void updateStatInfo() {
		// The string is built at call time and only the setText is posted. Integer division drops
		// the remainder, so a bitrate of 2048000 becomes "2000kbps".
		final String stat = (videoView.getVideoBitrate() / 1024) + "kbps, " + videoView.getVideoFps() + "fps";
		post(new Runnable() {
			@Override
			public void run() {
				statInfoView.setText(stat);
			}
		});
	}

	public void onClickRotate(View v) {
		// Each click adds 90 degrees modulo 360, giving the cycle 0, 90, 180, 270, 0.
		rotation = (rotation + 90) % 360;
		videoView.setDisplayOrientation(rotation);
	}

	public void onClickSwitchScreen(View v) {
		// The value cycles through 0 to 4. Because the field starts at 1, the first click sets 2,
		// then 3, 4, 0, 1 and so on.
		aspectRatio = (aspectRatio + 1) % 5;
		videoView.setDisplayAspectRatio(aspectRatio);
		// The toast text is chosen from the value the player reports back, not from the field. A
		// value outside 0 to 4 shows nothing.
		switch (videoView.getDisplayAspectRatio()) {
		case 0:
			showMessage("Origin mode");
			break;
		case 1:
			showMessage("Fit parent !");
			break;
		case 2:
			showMessage("Paved parent !");
			break;
		case 3:
			showMessage("16 : 9 !");
			break;
		case 4:
			showMessage("4 : 3 !");
			break;

		default:
			break;

		}
	}

	/**
	 * Each button passes a fixed packed constant to setPlaySpeed. Normal, double and half each use
	 * a different value.
	 */
	private QiniuMediaController.OnClickSpeedAdjustListener speedListener =
			new QiniuMediaController.OnClickSpeedAdjustListener() {
				@Override
				public void onSpeedNormal() {
					videoView.setPlaySpeed(0x10001);
				}

				@Override
				public void onSpeedDouble() {
					videoView.setPlaySpeed(0x20001);
				}

				@Override
				public void onSpeedHalf() {
					videoView.setPlaySpeed(0x10002);
				}
			};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Playback is stopped once the view leaves the window, so the player does not go on
		// running while the view is detached.
		videoView.stopPlayback();
	}
}
