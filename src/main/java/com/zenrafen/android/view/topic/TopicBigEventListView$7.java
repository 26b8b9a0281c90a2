package com.zenrafen.android.view.topic;

import android.animation.ValueAnimator;

class TopicBigEventListView$7 implements
		ValueAnimator.AnimatorUpdateListener {
	final TopicBigEventListView owner;

	TopicBigEventListView$7(TopicBigEventListView topicBigEventListView) {
		this.owner = topicBigEventListView;
	}

	public void onAnimationUpdate(ValueAnimator va) {
		// The direction, 0→1 or 1→0, is chosen in animateHeader; this only forwards each value.
		float progress = ((Float) va.getAnimatedValue()).floatValue();
		this.owner.applyHeaderFade(progress);
	}
}
