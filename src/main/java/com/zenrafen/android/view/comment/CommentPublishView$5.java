package com.zenrafen.android.view.comment;

import com.zenrafen.android.view.article.UgcPublishView.UpdateImgObj;

import java.util.List;

import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;

/**
 * call back when images selected
 * 
 * 
 */
class ChooseImageResultCallback implements ChooseImageCallback {

	final CommentPublishView view;

	ChooseImageResultCallback(CommentPublishView view) {
		this.view = view;
	}

	@Override
	public void onImagesChosen(List<String> imgPaths) {
		// add item
		if (imgPaths != null && imgPaths.size() > 0) {
			for (String path : imgPaths) {
				UpdateImgObj obj = new UpdateImgObj();
				obj.url = path;
				this.view.imgAdapter.addItem(obj);
				// Each notify also updates the add button for the one-image limit.
				this.view.imgAdapter.notifyDataSetChanged();
			}
			// scroll to bottom
			this.view.scrollToBottom();
		}
	}

}
