package com.zenrafen.android.view.topic;

import android.animation.ValueAnimator;

class TopicBigEventListView$5 implements
		ValueAnimator.AnimatorUpdateListener {
	TopicBigEventListView owner;

	/**
	 * The animated value becomes the floating button's alpha: 0 is invisible, 1 fully shown.
	 */
	public void onAnimationUpdate(ValueAnimator va) {
		float f = ((Float) va.getAnimatedValue()).floatValue();
		this.owner.floatButton.setAlpha(f);
	}
}
