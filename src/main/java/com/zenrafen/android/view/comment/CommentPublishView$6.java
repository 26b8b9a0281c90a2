package com.zenrafen.android.view.comment;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.QiniuMgr.QiniuUploadListener;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.article.UgcPublishView.UpdateImgObj;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * 图片上传处理
 * 
 * 
 */
class ImageUploadListener extends QiniuUploadListener {

	final CommentPublishView publishView;
	
	final UpdateImgObj imgObj;
	final ArrayList imgList;
	final CommentBean comment;

	ImageUploadListener(CommentPublishView publishView, String filePath, boolean resize, UpdateImgObj imgObj,
			ArrayList imgList, CommentBean comment) {
		super(filePath, resize);
		this.publishView = publishView;
		this.imgObj = imgObj;
		this.imgList = imgList;
		this.comment = comment;
	}

	/**
	 * Progress is stored on the item, and refreshImageCells pushes it to any visible cell showing
	 * it.
	 */
	@Override
	public void onProgress(double percent) {
		imgObj.progress = percent;
		publishView.imgAdapter.refreshImageCells();
	}

	@Override
	public void onComplete(String uploadedUrl, ResponseInfo info) {
		if (!StringUtil.isEmpty(uploadedUrl)) {
			imgObj.uploadedUrl = uploadedUrl;
			// width and height come from the QiniuUploadListener base and are kept for the
			// picture sent with the comment.
			imgObj.pictureWidth = width;
			imgObj.pictureHeight = height;
			// Moves on to the next image, or submits the comment after the last one.
			if (publishView.uploadIndex + 1 < imgList.size()) {
				publishView.uploadIndex++;
				publishView.uploadImages(comment, imgList);
			} else {
				publishView.submitComment(comment, imgList);
			}
		} else {
			// A progress of -1 marks this image as failed. Publish is re-enabled so the user can
			// retry, and uploadIndex is reset on the next tap.
			imgObj.progress = -1;
			ToastHelper.show(RT.getString(R.string.comment_upload_pic_fail));
			publishView.setSending(true);
		}
	}
}
