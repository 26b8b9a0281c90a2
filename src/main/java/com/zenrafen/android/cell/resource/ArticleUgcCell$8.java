package com.zenrafen.android.cell.resource;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;

@NBSInstrumented
class ArticleUgcCell$8 implements android.view.View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$8(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Checks run in order: fast click, login, bound article, then the in-flight guard. NBS exit is
     * called on each return.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (!UserMgr.requireLogin(cell.getContext(), null)) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (cell.article == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            if (!cell.praiseInProgress) {
                cell.praiseInProgress = true;
                // Captured so the response updates the tapped article even if the cell is rebound
                // meanwhile.
                final ArticleBean bean = cell.article;
                boolean isUp = !bean.isUp;
                DLOG.onEvent(UMConstant.ArticlePraiseClick, (isUp ? "add" : "del"));
                API_Article.praise(bean.articleId, isUp, new ArticleUgcCell$8$1(this, bean, isUp));
            }
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
