package com.zenrafen.android.view.topic;

import org.lorralix.log.DLOG;

class TopicView$1 implements Runnable {

    TopicView$1(TopicView topicView) {
        this.topicView = topicView;
    }

    @Override
    public void run() {
        topicView.maxScrollHeight = topicView.tabContainer.getMeasuredHeight();
        DLOG.log("TopicView", (new StringBuilder()).append("layout_scroll_height=").append(topicView.maxScrollHeight).toString());
        // The pages must be built after this, because each one is handed maxScrollHeight.
        topicView.setupPages();
    }

    final TopicView topicView;
}
