package com.zenrafen.android.view.comment;

import com.zenrafen.android.view.article.UgcPublishView.UpdateImgObj;

import org.lorralix.util.StringUtil;
import org.lorralix.widget.cropimage.CropView.CropImageCallBack;

/**
 * image crop callback
 * 
 * 
 */
class ImageCropCallback implements CropImageCallBack {

	final ImageItemClickListener itemListener;
	final UpdateImgObj item;

	ImageCropCallback(ImageItemClickListener itemListener, UpdateImgObj item) {
		this.itemListener = itemListener;
		this.item = item;
	}

	/**
	 * An empty path keeps the original image. Otherwise the edited file replaces the item's url,
	 * so that file is the one later uploaded.
	 */
	@Override
	public void onCropped(String path) {
		if (!StringUtil.isEmpty(path)) {
			this.item.url = path;
			this.item.uploadedUrl = null;
			itemListener.view.imgAdapter.notifyDataSetChanged();
			itemListener.view.scrollToBottom();
		}
	}
}
