/*
 * Opens the detail view for the article quoted by the cell's bound article when the quote card is
 * tapped, ignoring rapid repeat clicks. It reads cell.article at click time and does nothing when
 * there is no article or no refArticle.
 */
package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
class QuoteClickListener implements View.OnClickListener {
    final ArticleBigCoverCell cell;

    QuoteClickListener(ArticleBigCoverCell cellView) {
        this.cell = cellView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            if (cell.article != null && cell.article.refArticle != null) {
                // The cell's context must be a ViewController for this cast.
                ViewGT.openArticleDetails(((ViewController) cell.getContext()),
                        cell.article.refArticle);
            }
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
