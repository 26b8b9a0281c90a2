package com.zenrafen.android.view.comment;

import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.article.UgcPublishView.UpdateImgObj;

import org.lorralix.util.ClickUtil;

/**
 * image item click listener
 * 
 * 
 */
class ImageItemClickListener implements AdapterView.OnItemClickListener {

	final CommentPublishView view;

	ImageItemClickListener(CommentPublishView view) {
		this.view = view;
	}

	/**
	 * Opens the tapped image for editing. The result comes back through ImageCropCallback, which
	 * updates that same item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rapid repeat taps are ignored, so the editor opens only once per tap burst.
		if (ClickUtil.isFastClick()) {
			return;
		}
		UpdateImgObj item = (UpdateImgObj) parent.getAdapter().getItem(position);
		ViewGT.openGraffiti(this.view.getContext(), item.url, new ImageCropCallback(this, item));//图片编辑
	}
}
