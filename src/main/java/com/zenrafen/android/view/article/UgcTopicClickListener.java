/*
 * Handles the topic controls on the publish view by view id. Add opens the topic dialog, tapping
 * the name opens it preset with the current topic, and cancel clears the topic and refreshes the
 * topic UI.
 */
package com.zenrafen.android.view.article;

import android.view.View;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.ArticlePublishAddTopicDialog;

import org.lorralix.util.ClickUtil;

class UgcTopicClickListener
    implements View.OnClickListener
{
    final UgcPublishView owner;

    UgcTopicClickListener(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void onClick(View paramView)
    {
        if (ClickUtil.isFastClick())
        {
            return;
        }
        switch (paramView.getId())
        {
            case R.id.topic_add:
            {
                // 选择话题
                ArticlePublishAddTopicDialog articlepublishadddialog = new ArticlePublishAddTopicDialog(owner.getContext());
                // The dialog itself is given to the listener so the listener can read the chosen
                // topic from it.
                articlepublishadddialog.setListener(new UgcTopicAddListener(this, articlepublishadddialog));
                articlepublishadddialog.show();
                break;
            }
            case R.id.topic_name:
            {
                // 修改话题
                ArticlePublishAddTopicDialog articlepublishadddialog1 = new ArticlePublishAddTopicDialog(owner.getContext());
                // In the edit case the dialog starts with the current topic, and
                // UgcTopicEditListener handles the change.
                articlepublishadddialog1.setTopic(owner.topic);
                articlepublishadddialog1.setListener(new UgcTopicEditListener(this, articlepublishadddialog1));
                articlepublishadddialog1.show();
                break;
            }
            case R.id.topic_cancel:
                // 删除话题
                owner.topic = null;
                owner.refreshTopicView();
                break;
            default:
                break;
        }
    }
}
