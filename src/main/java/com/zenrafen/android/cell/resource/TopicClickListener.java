/*
 * Opens the topic carried in the clicked view's tag, which ArticleBigCoverCell sets to the
 * article's first TopicBean on topicsText. Rapid repeat clicks are ignored, and the view's context
 * is cast to ViewController to navigate.
 */
package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
class TopicClickListener implements View.OnClickListener {
    final ArticleBigCoverCell cell;

    TopicClickListener(ArticleBigCoverCell cellView) {
        cell = cellView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            // The topic comes from the tag, not from cell.article, so it matches what the view was
            // last bound with.
            TopicBean item = (TopicBean) v
                    .getTag();
            ViewGT.openTopic(((ViewController) cell.getContext()), item);
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
