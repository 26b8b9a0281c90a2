package com.zenrafen.android.view.topic;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.widget.cobe.PtrListLayout;

class TopicView$4 implements Runnable {

    TopicView$4(TopicView topicview) {
        super();
        this.topicView = topicview;
    }

    @Override
    public void run() {
        // Exceptions are ignored when the current page or its list does not exist yet.
        try {
            PtrListLayout ptrListLayout = topicView.getPtrListLayout(topicView.currentPage);
            ptrListLayout.listView.addOnScrollListener(topicView.scrollListener);
            // Logs the initially shown tab, since onPageSelected is not relied on for the first
            // page.
            DLOG.onEvent(UMConstant.TopicTabClick, topicView.currentPage != 0 ? "hot" : "new");
        } catch (Exception exception) {
        }
    }

    final TopicView topicView;
}
