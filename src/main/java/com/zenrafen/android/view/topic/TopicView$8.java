package com.zenrafen.android.view.topic;

import android.animation.Animator;

class TopicView$8 implements Animator.AnimatorListener {

    TopicView$8(TopicView topicview) {
        super();
        this.topicView = topicview;
    }

    /**
     * Both end and cancel clear the field, which is what animateHeader and the idle check in
     * TopicView$6 test for.
     */
    public void onAnimationCancel(Animator animator) {
        topicView.alphaAnimator = null;
    }

    public void onAnimationEnd(Animator animator) {
        topicView.alphaAnimator = null;
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }

    final TopicView topicView;
}
