/*
 * Overlays a content area with a status panel for loading, error, empty, text-only and logged-out
 * states, and hides it again either at once or with a fade. setState fills the panel's icon,
 * spinner and text for the chosen state, then cancels any fade and makes the whole layout opaque
 * and visible. fadeOut later animates alpha to zero and sets the layout GONE when the animation
 * ends. Taps on the content container are debounced and reported to the listener together with the
 * current state.
 */
package com.zenrafen.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import java.util.Random;

import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ProgressBarCircular;

public class ContentStateLayout extends FrameLayout implements View.OnClickListener {

	/**
	 * Decides which children setState shows: OnlyText uses the single plain text view, Loading
	 * shows the spinner with text, and the other four show an icon with text.
	 */
	public static enum ContentStateType {
		Loading, // 加载中...
		NetErr, // 没有联网
		LoadErr, // 加载异常
		Empty, // 没有数据
		OnlyText, // 文字提示
		UnLogin; // 未登录
	}

	ContentStateClickListener clickListener;

	public FrameLayout contentContainer;
	private LinearLayout stateContainer;
	private ImageView stateIcon;
	private ProgressBarCircular progressBar;
	private TextView stateText;
	private TextView onlyText;

	/**
	 * The last type given to setState, null until the first call; onClick passes it back to the
	 * listener.
	 */
	ContentStateType state;
	/**
	 * Created by the first fade-out and reused after that; setState cancels it so that a fade in
	 * progress does not hide a newly set state.
	 */
	ValueAnimator alphaAnimator;

	public ContentStateLayout(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Returns null when the resource cannot be read or the array is empty, because nextInt(0)
	 * throws and the exception is swallowed.
	 */
	public static String getRandomString(int arrayResId) {
		String result = null;
		try {
			String[] arr = RT.appContext.getResources().getStringArray(arrayResId);
			result = arr[new Random().nextInt(arr.length)];
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * On first use this hides the state panel and builds an animator from the current alpha down
	 * to 0, with a duration scaled by that alpha: 500 ms at alpha 1, 250 ms at alpha 0.5. Later
	 * calls reuse that animator with the same start value and duration, and return without
	 * restarting while it runs.
	 */
	private void startFadeOut() {
		if (alphaAnimator != null) {
			if (!alphaAnimator.isStarted() && !alphaAnimator.isRunning()) {
				alphaAnimator.cancel();
			} else {
				return;
			}
		} else {
			stateContainer.setVisibility(View.GONE);
			final float originalAlpha = getAlpha();
			alphaAnimator = ValueAnimator.ofFloat(originalAlpha, 0.0f);
			alphaAnimator.setDuration((int) (500.0f * originalAlpha));
			alphaAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only the end of the animation hides the layout, and alpha stays at 0 until
					// setState restores it.
					setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (((Float) animation.getAnimatedValue()).floatValue());
					setAlpha(value);
				}
			});
		}
		alphaAnimator.start();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.ui_content_state_layout, this);
		initViews();
		contentContainer.setOnClickListener(this);
	}

	public void setClickListener(ContentStateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setState(ContentStateType type, int stateIconResId, String stateTextStr) {
		this.state = type;
		if (type == ContentStateType.OnlyText) {
			stateIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			stateText.setVisibility(View.GONE);

			// An empty text keeps whatever this view showed before.
			if (!StringUtil.isEmpty(stateTextStr))
				onlyText.setText(stateTextStr);

			onlyText.setVisibility(View.VISIBLE);
		} else if (type == ContentStateType.Loading) {
			onlyText.setVisibility(View.GONE);
			stateIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			// With no text given, Loading, NetErr and LoadErr show a random line from their string
			// array, while Empty and UnLogin use a fixed string.
			if (StringUtil.isEmpty(stateTextStr)) {
				stateText.setText(getRandomString(R.array.loading));
			} else {
				stateText.setText(stateTextStr);
			}

			stateText.setVisibility(View.VISIBLE);
		} else if (type == ContentStateType.NetErr) {
			onlyText.setVisibility(View.GONE);
			// An icon id of 0 selects the default no-result drawable; the other icon states follow
			// the same rule.
			stateIcon.setImageResource((stateIconResId == 0) ? R.drawable.g_no_result_ic : stateIconResId);
			stateIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			if (StringUtil.isEmpty(stateTextStr)) {
				stateText.setText(getRandomString(R.array.net_err));
			} else {
				stateText.setText(stateTextStr);
			}

			stateText.setVisibility(View.VISIBLE);
		} else if (type == ContentStateType.LoadErr) {
			onlyText.setVisibility(View.GONE);
			stateIcon.setImageResource((stateIconResId == 0) ? R.drawable.g_no_result_ic : stateIconResId);
			stateIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			if (StringUtil.isEmpty(stateTextStr)) {
				stateText.setText(getRandomString(R.array.load_err));
			} else {
				stateText.setText(stateTextStr);
			}

			stateText.setVisibility(View.VISIBLE);
		} else if (type == ContentStateType.Empty) {
			onlyText.setVisibility(View.GONE);
			stateIcon.setImageResource((stateIconResId == 0) ? R.drawable.g_no_result_ic : stateIconResId);
			stateIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			if (StringUtil.isEmpty(stateTextStr)) {
				stateText.setText(RT.getString(R.string.empty));
			} else {
				stateText.setText(stateTextStr);
			}

			stateText.setVisibility(View.VISIBLE);
		} else if (type == ContentStateType.UnLogin) {
			onlyText.setVisibility(View.GONE);
			stateIcon.setImageResource((stateIconResId == 0) ? R.drawable.g_no_result_ic : stateIconResId);
			stateIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			if (StringUtil.isEmpty(stateTextStr)) {
				stateText.setText(RT.getString(R.string.unlogin));
			} else {
				stateText.setText(stateTextStr);
			}

			stateText.setVisibility(View.VISIBLE);
		}

		// The cancel must come before the visibility calls below, because cancelling a running
		// animator also fires onAnimationEnd, which would set the layout GONE again.
		if (alphaAnimator != null) {
			alphaAnimator.cancel();
		}
		// Undoes the alpha that a partial or finished fade left below 1.
		setAlpha(1);
		stateContainer.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void initViews() {
		contentContainer = (FrameLayout) this.findViewById(R.id.ui_content_layout_container);
		stateContainer = (LinearLayout) this.findViewById(R.id.ui_content_state_layout);
		stateIcon = (ImageView) this.findViewById(R.id.iv_icon);
		progressBar = (ProgressBarCircular) this.findViewById(R.id.progressBar);
		stateText = (TextView) this.findViewById(R.id.tv_state_text);
		onlyText = (TextView) this.findViewById(R.id.tv_only_text);
	}

	public ContentStateType getState() {
		return state;
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void fadeOut() {
		this.startFadeOut();
	}

	@Override
	public void onClick(View v) {
		// Drops taps that ClickUtil counts as coming too soon after the previous one.
		if (ClickUtil.isFastClick())
			return;
		if (clickListener != null)
			clickListener.onStateClick(state, v);
	}

	public static interface ContentStateClickListener {
		public void onStateClick(ContentStateType stateType, View v);
	}
}
