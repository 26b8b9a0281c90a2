/*
 * Confirm handler for the publish dialog. It first copies any topic chosen inside the dialog into
 * both the owner and the bean, then starts the publish. With images, it shows the loading mask and
 * starts the upload chain, whose listeners call submitArticle after the last image. Without
 * images, it submits straight away with no pictures.
 */
package com.zenrafen.android.view.article;

import android.app.Dialog;

import com.zenrafen.android.dialog.ArticlePublishConfirmDialog;
import com.zenrafen.android.dialog.BaseDialog;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;

import java.util.ArrayList;

class UgcPublishConfirmListener
    implements BaseDialog.BaseDialogOnclicklistener
{
    final UgcPublishView owner;
    final ArticleBean bean;

    UgcPublishConfirmListener(UgcPublishView ugcpublishview, ArticleBean articlebean)
    {
        owner = ugcpublishview;
        bean = articlebean;
    }

    @Override
    public void onConfirm(Dialog dialog)
    {
        // A null dialog skips the topic read and goes straight to publishing.
        if (dialog != null)
        {
            try
            {
                // 读取话题
                ArticlePublishConfirmDialog confirmDialog = (ArticlePublishConfirmDialog)dialog;
                // A topic picked in the confirm dialog overrides the current one and is written
                // into the bean. If the cast fails, the bean keeps the topics built on click.
                if (confirmDialog.topicView != null && confirmDialog.topicView.selectedTopic != null)
                {
                    owner.topic = confirmDialog.topicView.selectedTopic;
                    bean.topics = new ArrayList<TopicBean>();
                    bean.topics.add(owner.topic);
                    owner.refreshTopicView();
                }
            }
            catch (Exception exception)
            {
            }
        }
        if (owner.imgAdapter.getData() != null && owner.imgAdapter.getData().size() != 0)
        {
            // 先展示状态,不允许点击
            owner.setLoadingMaskHidden(false);
            owner.showLoading();
            // 有图片就先上传图片
            owner.uploadIndex = 0;
            // uploadIndex is reset to 0 just above because the chain reads it to choose the
            // current image, and an earlier failed attempt leaves it where that chain stopped.
            owner.uploadImages(bean, owner.imgAdapter.getData());
        } else
        {
            // 没有图片的话就直接发布
            bean.pictures = null;
            owner.setLoadingMaskHidden(false);
            owner.submitArticle(bean, null);
        }
    }

    @Override
    public void onCancel(Dialog dialog)
    {
    }
}
