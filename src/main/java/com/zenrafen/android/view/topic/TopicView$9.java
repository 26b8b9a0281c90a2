package com.zenrafen.android.view.topic;

import android.animation.ValueAnimator;

class TopicView$9 implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The constructor leaves this null, so it must be assigned before the animator runs.
     */
    TopicView topicView;

    TopicView$9() {
        super();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float alpha = (Float) animator.getAnimatedValue();
        // The animated value is used directly as the bottom bar alpha.
        topicView.bottomBar.setAlpha(alpha);
    }
}
