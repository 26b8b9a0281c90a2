/*
 * Shows a floating audio bubble with the remaining play time and a spectrum animation, placed by
 * absolute x and y in its layout parameters. init reads the bubble's size from its layout, puts it
 * at the right edge, hides the whole view, and registers with the shared AudioPlayer and with
 * EventManager for event id 3. onDestroy removes both. Touches on the inner layout drag the
 * bubble, snap it to the nearer side on release, and treat a short, nearly still press as a tap
 * that opens the audio player. Player states set the whole view's visibility and the spectrum,
 * while event 3 toggles only the inner layout.
 */
package com.zenrafen.android.view.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.cell.articleinfo.VideoController_A;
import com.zenrafen.android.logic.AudioPlayer;
import com.zenrafen.android.view.ViewGT;
import com.pili.pldroid.player.PlayerState;

import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.AudioSpectrumView;

/**
 * 音频播放小球
 */
public class AudioBubbleView extends BaseView {

	public AudioBubbleView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	AudioSpectrumView spectrumView;
	TextView timeView;
	LinearLayout bubbleLayout;
	boolean canDrag = true;//小球可拖动
	int minY = 0;//小球最顶上的位置

	private int screenWidth = 0;
	private int screenHeight = 0;

	int bubbleWidth = 0;
	int bubbleHeight = 0;
	/**
	 * posX and posY are the bubble's top-left corner in its parent layout. They are changed by
	 * init, by dragging and by snapToEdge.
	 */
	int posX = 0;
	int posY = 0;
	/**
	 * Raw screen coordinates and the time of the last ACTION_DOWN. They are used to tell a tap
	 * from a drag.
	 */
	int downX = 0;
	int downY = 0;
	long downTime = 0;

	AbsoluteLayout.LayoutParams layoutParams;

	private void findViews() {
		spectrumView = (AudioSpectrumView) findViewById(R.id.iv_spectrum);
		timeView = (TextView) findViewById(R.id.tv_time);
		bubbleLayout = (LinearLayout) findViewById(R.id.layout_bubble);
	}

	private void measureScreen() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 把小球连接到屏幕的左边还是右边
	 */
	final void snapToEdge() {
		// The horizontal midpoint counts as the left half. With screenWidth 1080 and bubbleWidth
		// 150, posX 540 snaps to 0 and posX 541 snaps to 930. posY is kept as it is.
		if (posX <= screenWidth / 2) {
			posX = 0;
		} else {
			posX = screenWidth - bubbleWidth;
		}
		setBubbleBounds(posX, posY, bubbleWidth, bubbleHeight);
	}

	/**
	 * 小球被点击时调用
	 */
	private void onBubbleClicked() {
		// The audio player opens only when isFastClick returns false, so repeated fast taps open
		// it once. The context must be an Activity for the cast to succeed.
		if (!ClickUtil.isFastClick()) {
			ViewGT.openAudioPlayer((Activity) getContext());
		}
	}

	@Override
	public String getViewName() {
		return "AudioBubbleView";
	}

	public void onTap(float px, float py) {
		// The tap point is compared in screen coordinates against the bubble's current on-screen
		// bounds.
		if (hitTest(px, py, bubbleLayout)) {
			onBubbleClicked();
		}
	}

	/**
	 * Mutates the layoutParams taken in init, so this must not run before init.
	 */
	public void setBubbleBounds(int x, int y, int w, int h) {
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.width = w;
		layoutParams.height = h;
		bubbleLayout.setLayoutParams(layoutParams);
	}

	boolean hitTest(float px, float py, View v) {
		boolean hasHit = false;
		if (v != null) {
			int[] location = new int[2];
			Rect rect = new Rect();
			v.getLocationOnScreen(location);
			v.getDrawingRect(rect);
			// The drawing rect starts at the view's own origin. Offsetting it by the on-screen
			// location turns it into screen coordinates, which match the raw touch coordinates.
			rect.offset(location[0], location[1]);
			hasHit = rect.contains((int) px, (int) py);
		}
		return hasHit;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AudioPlayer.getInstance().removeListener(playerListener);
		EventManager.getInstance().removeListener(3, eventListener);
	}

	@Override
	public void init() {
		setContentView(R.layout.audio_bubble);
		findViews();
		UiUtil.applyFont(timeView);
		setClickable(false);
		// The size must be read from the layout params before any setBubbleBounds call, because
		// every later call reuses this same object.
		layoutParams = (AbsoluteLayout.LayoutParams) bubbleLayout.getLayoutParams();
		bubbleWidth = layoutParams.width;
		bubbleHeight = layoutParams.height;
		bubbleLayout.setOnTouchListener(touchListener);
		measureScreen();
		minY = PhoneUtil.getStatusBarHeight(getContext());
		// The starting height scales with screen width. For a 1080 px wide screen this gives 1080
		// / 750 × 640 = 921.6, truncated to 921.
		posY = (int) (screenWidth / 750f * 640);
		posX = screenWidth - bubbleWidth;
		setBubbleBounds(posX, posY, bubbleWidth, bubbleHeight);
		// 设置初始状态
		setVisibility(View.GONE);
		// Sending IDLE with zero values sets the time text for no remaining time and stops the
		// spectrum before any real player update arrives.
		playerListener.onPlayProgress(PlayerState.IDLE, 0, 0, 0);
		AudioPlayer.getInstance().addListener(playerListener);
		EventManager.getInstance().addListener(3, eventListener);
		spectrumView.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		snapToEdge();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	////////////////////////////////////
	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int id, int arg1, int arg2, Object obj) {
			switch (id) {
				case 3:
					// arg1 equal to 1 shows the inner layout. Any other value hides it. Event ids
					// other than 3 are ignored.
					boolean show = (arg1 == 1 ? true : false);
					bubbleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
					break;
			}
		}
	};

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					downTime = System.currentTimeMillis();
					break;

				case MotionEvent.ACTION_UP:
					// On release the bubble snaps to an edge first. The tap check then uses the
					// stored press point, not where the finger was lifted.
					snapToEdge();
					if (System.currentTimeMillis() - downTime < 500
							&& Math.abs(x - downX) < 10 & Math.abs(y - downY) < 10) {
						onTap(downX, downY);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// Dragging starts only once the finger is 10 px or more from the press point
					// on either axis. The bubble is then centred on the finger, and its top is
					// held at or below minY.
					if (canDrag && !(Math.abs(x - downX) < 10 & Math.abs(y - downY) < 10)) {
						posX = x - bubbleWidth / 2;
						posY = y - bubbleHeight / 2;
						posY = (posY < minY ? minY : posY);
						setBubbleBounds(posX, posY, bubbleWidth, bubbleHeight);
					}
					break;

				default:
					break;
			}
			// Returning true consumes every touch, so the inner layout gets no click handling of
			// its own.
			return true;
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	AudioPlayer.AudioPlayerListener playerListener = new AudioPlayer.AudioPlayerListener() {
		@Override
		public void onPlayProgress(PlayerState state, long currentPosition, long duration, int bufferingProgress) {
			// 剩余播放时间对应的文字
			String strProgress = VideoController_A
					.formatTime(duration - currentPosition);
			timeView.setText(strProgress);
			switch (state) {
				case PLAYING:
					// Only PLAYING shows the whole view and only COMPLETED hides it. Every other
					// state keeps the current visibility and only changes the spectrum.
					AudioBubbleView.this.setVisibility(View.VISIBLE);	//显示bubble
					spectrumView.start();
					break;
				case PAUSED:
					spectrumView.pause();
					break;
				case COMPLETED:	//播放完成
					AudioBubbleView.this.setVisibility(View.GONE);
					spectrumView.stop();
					break;
				case ERROR:
				case IDLE:
				case PREPARING:
				case PREPARED:
				case BUFFERING:
				case RECONNECTING:
					spectrumView.stop();
					break;
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The event listener is removed both here and in onDestroy, so it is unregistered even
		// when only one of the two runs.
		EventManager.getInstance().removeListener(3, eventListener);
	}

}
