/*
 * Reuses the small-cover article cell unchanged except that its cover mask is made visible after
 * the parent's view setup.
 */
package com.zenrafen.android.cell.recommend;

import android.content.Context;

public class ArticleAudioCell extends ArticleSmallCoverCell {

	public ArticleAudioCell(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		super.initView();
		coverMask.setVisibility(VISIBLE);
	}
	
}
