/*
 * Toggles the like state of the cell's article by sending a like or unlike request, chosen as the
 * opposite of the article's current isUp. The guards run in order: rapid repeat clicks, the login
 * requirement, no bound article, and a request already in flight, marked by the cell's praising
 * flag, which PraiseResponseHandler clears when the response arrives.
 */
package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;

@NBSInstrumented
class PraiseClickListener implements View.OnClickListener {
    final ArticleBigCoverCell cell;

    PraiseClickListener(ArticleBigCoverCell cellView) {
        this.cell = cellView;
    }

    @Override
    public void onClick(View v) {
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
            if (cell.praising) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Set before the request, so a second tap, even after the fast-click window, is
            // dropped until the handler resets it.
            cell.praising = true;
            // The bean is captured now, so the handler updates this same object even if the cell
            // is rebound to another article meanwhile.
            ArticleBean bean = cell.article;
            // 是点赞或取消操作
            boolean add = !bean.isUp;
            DLOG.onEvent(UMConstant.ArticlePraiseClick, add ? "add" : "del");
            // 点赞
            API_Article.praise(bean.articleId, add, new PraiseResponseHandler(
                    this, bean,  add));
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
