package com.zenrafen.android.view.topic;

import android.widget.AbsListView;
import android.widget.RelativeLayout;

class TopicBigEventListView$6 implements AbsListView.OnScrollListener {
	final TopicBigEventListView owner;

	TopicBigEventListView$6(TopicBigEventListView topicBigEventListView) {
		this.owner = topicBigEventListView;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skips all header work while the adapter holds no rows.
		if (this.owner.adapter == null
				|| this.owner.adapter.getCount() != 0) {
			if (this.owner.coverHeight != 0) {
				RelativeLayout.LayoutParams image_layout = (RelativeLayout.LayoutParams) this.owner.headerLayout
						.getLayoutParams();
				// The cover follows the list header's top, but stops once it has scrolled a full
				// cover height out of view.
				image_layout.topMargin = this.owner.headerView.getTop();
				if (image_layout.topMargin <= -this.owner.coverHeight) {
					image_layout.topMargin = -this.owner.coverHeight;
				}
				this.owner.headerLayout.setLayoutParams(image_layout);
			}

			int th = this.owner.titleView.getMeasuredHeight();
			int top = this.owner.headerView.getTop();
			if (this.owner.collapsed) {
				// Different thresholds stop the header from toggling back and forth at one
				// boundary. With th = 100, it collapses at top ≤ -100 and expands again only at
				// top ≥ -50.
				if (top >= -0.5F * th) {
					this.owner
							.animateHeader(!this.owner.collapsed);
				}
			} else if (top <= -1 * th) {
				this.owner
						.animateHeader(!this.owner.collapsed);
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		}
	}
}
