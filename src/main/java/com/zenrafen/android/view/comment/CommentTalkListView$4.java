package com.zenrafen.android.view.comment;

import android.animation.ValueAnimator;

class CommentTalkListView$4 implements ValueAnimator.AnimatorUpdateListener {

	final CommentTalkListView view;
	final int height;
	CommentTalkListView$4(CommentTalkListView commenttalklistview, int i) {
		view = commenttalklistview;
		height = i;
	}


	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		
		float val = (Float) animation.getAnimatedValue();
		view.overlayView.setAlpha(val);
		// Value runs 1 to 0, lowering content by up to height while the overlay fades; the last
		// frame closes.
		float cY = (val - 1) * height;
		view.contentLayout.setScrollY((int) cY);
		if (val <= 0) {
			view.dismissed = true;
			view.close();
		}
	
	}

}
