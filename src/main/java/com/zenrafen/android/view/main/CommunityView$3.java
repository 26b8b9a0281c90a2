package com.zenrafen.android.view.main;

import android.animation.ValueAnimator;

/**
 * Copies the animated value to the content alpha. The animator must produce Float values, and
 * communityView must be set before the animation starts.
 */
class CommunityView$3 implements ValueAnimator.AnimatorUpdateListener {
    CommunityView communityView;

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator)
    {
        float f = ((Float)valueanimator.getAnimatedValue()).floatValue();
        communityView.contentView.setAlpha(f);
    }
}
