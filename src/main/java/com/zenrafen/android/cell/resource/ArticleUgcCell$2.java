package com.zenrafen.android.cell.resource;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;

@NBSInstrumented
class ArticleUgcCell$2 implements View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$2(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Expand button: lifts the title's line limit and hides itself. Fast repeat clicks are
     * dropped, and NBS enter and exit stay paired on every return.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            cell.titleText.setMaxLines(Integer.MAX_VALUE);
            cell.extendText.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
