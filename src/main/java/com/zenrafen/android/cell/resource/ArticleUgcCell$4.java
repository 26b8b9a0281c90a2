package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.logic.bean.media.GbPictureBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ArticleUgcCell$4 implements View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$4(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Grid-slot tap. The tag is the GbPictureBean set in bindPictures. Pictures with isAllowed()
     * true do nothing, and exceptions are swallowed.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        try {
            GbPictureBean picture = (GbPictureBean) v.getTag();
            if (picture != null && !picture.isAllowed()) {
                String url = picture.url;
                cell.previewPicture(url);
            }
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
