package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ArticleUgcCell$4 implements View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$4(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Grid-slot tap. The tag is the ArticlePictureBean set in bindPictures. Pictures with isAllowed()
     * true do nothing, and exceptions are swallowed.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        try {
            ArticlePictureBean picture = (ArticlePictureBean) v.getTag();
            if (picture != null && !picture.isProhibited()) {
                String url = picture.url;
                cell.previewPicture(url);
            }
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
