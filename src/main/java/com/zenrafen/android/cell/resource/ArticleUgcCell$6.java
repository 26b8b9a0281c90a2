package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
class ArticleUgcCell$6 implements View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$6(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * The tag is the TopicBean set in bindItem. The context is cast to ViewController, and any
     * failure, including a bad cast, is swallowed silently.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            TopicBean topic = (TopicBean) v.getTag();
            ViewGT.openTopic((ViewController) cell.getContext(), topic);
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
