/*
 * Receives the topic picked in a newly opened add-topic dialog from UgcTopicClickListener. The
 * dialog is held as a field because the callback does not receive it and must dismiss it before
 * the owner's topic row is redrawn.
 */
package com.zenrafen.android.view.article;

import com.zenrafen.android.dialog.ArticlePublishAddTopicDialog;
import com.zenrafen.android.dialog.ArticlePublishAddTopicView;
import com.zenrafen.android.logic.bean.TopicBean;

/**
 * Add-topic listener. It closes the dialog, stores the chosen topic and redraws the topic row.
 */
class UgcTopicAddListener
    implements ArticlePublishAddTopicView.AddTopicListener
{
    final UgcTopicClickListener outer;
    final ArticlePublishAddTopicDialog dialog;

    UgcTopicAddListener(UgcTopicClickListener param, ArticlePublishAddTopicDialog articlepublishaddtopicdialog)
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
