package com.zenrafen.android.cell.resource;

import com.zenrafen.android.R;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
class ArticleUgcCell$5 implements android.view.View.OnClickListener {
    final ArticleUgcCell cell;

    ArticleUgcCell$5(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Shared by the avatar and the name. Opens the user home only when the author has a non-empty
     * uid. The context must be a ViewController; other view ids do nothing.
     */
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.fiv_user_avatar:
            case R.id.tv_user_name:
                if (cell.article != null && cell.article.user != null && !StringUtil.isEmpty(cell.article.user.userId)) {
                    ViewGT.openUserInfo((ViewController) cell.getContext(), cell.article.user);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
