/*
 * Opens the profile of the bound article's author when the avatar or name view in
 * ArticleBigCoverCell is tapped. It reads the cell's current article at click time, ignores rapid
 * repeat clicks, and does nothing unless the author has a non-empty userId.
 */
package com.zenrafen.android.cell.resource;

import android.view.View;

import com.zenrafen.android.R;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
class AvatarClickListener implements View.OnClickListener {

    final ArticleBigCoverCell cell;

    AvatarClickListener(ArticleBigCoverCell cellView) {
        this.cell = cellView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // Other view ids do nothing. Every path ends with onClickEventExit so it pairs with the
        // enter call above.
        switch (v.getId()) {
            case R.id.fiv_user_avatar:
            case R.id.tv_user_name:
                if (cell.article != null && cell.article.user != null
                        && !StringUtil.isEmpty(cell.article.user.userId)) {
                    ViewGT.openUserInfo(((ViewController) cell.getContext()), cell.article.user);
                }
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
