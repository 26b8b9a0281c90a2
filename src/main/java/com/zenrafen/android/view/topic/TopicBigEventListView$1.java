package com.zenrafen.android.view.topic;

class TopicBigEventListView$1 implements Runnable {
	final TopicBigEventListView owner;
	
	TopicBigEventListView$1(TopicBigEventListView topicBigEventListView) {
		this.owner = topicBigEventListView;
	}
	
	/**
	 * Once this is non-zero, the scroll listener clamps the header's top margin to minus this
	 * height.
	 */
	public void run() {
		this.owner.coverHeight = this.owner.coverImage
				.getMeasuredHeight();
	}
}
