package com.zenrafen.android.view.comment;

import android.animation.ValueAnimator;

class CommentTalkListView$3 implements ValueAnimator.AnimatorUpdateListener {

	final CommentTalkListView view;
	final int height;

	CommentTalkListView$3(CommentTalkListView commenttalklistview, int i) {
		view = commenttalklistview;
		height = i;		
		
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		
		float val = (Float) animation.getAnimatedValue();
		view.overlayView.setAlpha(val);
		// Height 600 at value 0.25 gives scrollY -450, drawing content 450px lower.
		float cY = (val - 1) *height;
		view.contentLayout.setScrollY((int) cY);
		// Content was hidden in init; reveal it at the fully lowered start.
		if (val == 0) {
			view.contentLayout.setAlpha(1);
		}
	
	}

}
