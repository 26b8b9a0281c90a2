/*
 * Video variant of the big-cover cell: after the parent's init it shows the divider and, if the
 * cover image is hidden, loads the article cover at Z_MAX_L and shows the cover layout.
 */
package com.zenrafen.android.cell.recommend;

import android.content.Context;
import android.view.View;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;

public class ArticleVideoCell extends ArticleBigCoverCell {
	
	public ArticleVideoCell(Context context) {
        super(context);
    }

	@Override
	protected void init() {
		super.init();
		
		divider.setVisibility(VISIBLE);
		
		if (coverImage.getVisibility() == View.GONE) {
			FrescoImageHelper.getImage(article.coverImg, FrescoParam.QiniuParam.Z_MAX_L, coverImage);
			coverLayout.setVisibility(View.VISIBLE);
		}
	}
}
