package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
class ArticleUgcCell$7 implements View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$7(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Reads cell.article at click time, so it opens the quote of whatever article was bound last.
     * A cast failure is swallowed.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            if (cell.article != null && cell.article.refArticle != null) {
                ViewGT.openArticleDetails((ViewController) cell.getContext(), cell.article.refArticle);
            }
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
