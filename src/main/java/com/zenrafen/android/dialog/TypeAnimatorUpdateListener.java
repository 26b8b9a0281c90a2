/*
 * Moves target vertically in step with a float animation: each frame sets translationY to the
 * animated value times the dialog's slideDistance, for example 0.5 × 780 = 390 px.
 */
package com.zenrafen.android.dialog;

import android.animation.ValueAnimator;
import android.view.View;

class TypeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{

    View target;
    PublishArticleChooseTypeDialog dialog;
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float percent = (float) valueAnimator.getAnimatedValue();
        target.setTranslationY(1.0f * percent * dialog.slideDistance);
    }
}
