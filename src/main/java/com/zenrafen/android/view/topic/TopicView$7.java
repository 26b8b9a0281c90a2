package com.zenrafen.android.view.topic;

import android.animation.ValueAnimator;

class TopicView$7 implements ValueAnimator.AnimatorUpdateListener {

    TopicView$7(TopicView topicview) {
        super();
        this.topicView = topicview;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animated float is passed straight through as header progress.
        float ud = (Float) animator.getAnimatedValue();
        topicView.applyScrollProgress(ud);
    }

    final TopicView topicView;
}
