/*
 * Handles one image upload and chains uploads one at a time through the publish view's shared
 * uploadIndex. On success it stores the remote url and size, then either starts the next image or
 * submits the article after the last one. On failure the chain stops, the image is marked as
 * failed and the loading UI is taken down.
 */
package com.zenrafen.android.view.article;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.QiniuMgr;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

class UgcImageUploadListener extends QiniuMgr.QiniuUploadListener
{
    final UgcPublishView owner;
    final UgcPublishView.UpdateImgObj obj;
    final ArrayList<UgcPublishView.UpdateImgObj> list;
    final ArticleBean bean;

    UgcImageUploadListener(UgcPublishView ugcpublishview, String s, boolean flag, UgcPublishView.UpdateImgObj updateimgobj,
            ArrayList<UgcPublishView.UpdateImgObj> arraylist, ArticleBean articlebean)
    {
        super(s, flag);
        owner = ugcpublishview;
        obj = updateimgobj;
        list = arraylist;
        bean = articlebean;
    }

    @Override
    public void onProgress(double d)
    {
        // The progress value is stored on the item first, so refreshProgress can read it from each
        // visible cell's imageObj.
        obj.progress = d;
        owner.imgAdapter.refreshProgress();
    }

    @Override
    public void onComplete(String url, ResponseInfo info)
    {
        if (!StringUtil.isEmpty(url))
        {
            obj.uploadedUrl = url;
            // width and height are inherited from QiniuMgr.QiniuUploadListener and are later
            // copied into the article's picture beans.
            obj.pictureWidth = width;
            obj.pictureHeight = height;
            // For example, with three images and uploadIndex 1, the index moves to 2 and the third
            // upload starts; at index 2 the article is submitted.
            if (owner.uploadIndex + 1 < list.size())
            {
                owner.uploadIndex++;
                owner.uploadImages(bean, list);
            } else
            {
                // 上传文章内图片完成
                owner.submitArticle(bean, list);
            }
        } else
        {
            // uploadIndex is left where it is. Images that already have an uploadedUrl are skipped
            // by uploadImages on a later pass.
            owner.hideLoading();
            // 上传失败
            obj.progress = -1D;
            ToastHelper.show(RT.getString(R.string.upload_pic_fail));
            owner.setLoadingMaskHidden(true);
            DLOG.onEvent(UMConstant.UgcPublish, "fail_img");
        }
    }
}
