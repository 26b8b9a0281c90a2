package com.zenrafen.android.view.topic;

/**
 * Has no methods to implement; it is handed to each sub list page through data1.
 */
class TopicView$5 implements TopicView.SubListRefreshListener {

    TopicView$5(TopicView topicview) {
        super();
        this.topicView = topicview;
    }

    final TopicView topicView;
}
