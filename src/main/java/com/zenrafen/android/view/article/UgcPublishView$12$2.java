package com.zenrafen.android.view.article;

import com.zenrafen.android.dialog.ArticlePublishAddTopicDialog;
import com.zenrafen.android.dialog.ArticlePublishAddTopicView;
import com.zenrafen.android.logic.bean.TopicBean;

/**
 * Edit-topic listener. The chosen topic replaces the current one, and the row is redrawn.
 */
class UgcPublishView$12$2
    implements ArticlePublishAddTopicView.AddTopicListener
{
    final UgcPublishView$12 outer;
    final ArticlePublishAddTopicDialog dialog;

    UgcPublishView$12$2(UgcPublishView$12 param, ArticlePublishAddTopicDialog articlepublishaddtopicdialog)
    {
        outer = param;
        dialog = articlepublishaddtopicdialog;
    }

    @Override
    public void onAddTopic(TopicBean result)
    {
        dialog.dismiss();
        outer.owner.topic = result;
        outer.owner.refreshTopicView();
    }
}
