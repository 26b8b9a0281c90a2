/*
 * Receives the topic picked in the add-topic dialog that was opened with the current topic preset.
 * Its steps match the add listener: it dismisses the held dialog, overwrites the owner's topic and
 * redraws the row.
 */
package com.zenrafen.android.view.article;

import com.zenrafen.android.dialog.ArticlePublishAddTopicDialog;
import com.zenrafen.android.dialog.ArticlePublishAddTopicView;
import com.zenrafen.android.logic.bean.TopicBean;

/**
 * Edit-topic listener. The chosen topic replaces the current one, and the row is redrawn.
 */
class UgcTopicEditListener
    implements ArticlePublishAddTopicView.AddTopicListener
{
    final UgcTopicClickListener outer;
    final ArticlePublishAddTopicDialog dialog;

    UgcTopicEditListener(UgcTopicClickListener param, ArticlePublishAddTopicDialog articlepublishaddtopicdialog)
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
