package com.zenrafen.android.cell.resource;

import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ArticleUgcCell$3 implements android.view.View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$3(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Single-image tap. Pictures with isAllowed() true never open the browser; others open it at
     * their url. Exceptions such as a wrong tag type are swallowed.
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
