/*
 * Handles taps on the follow button in either half of the two-user cell. It ignores fast repeat
 * taps, goes on only when UserMgr.requireLogin returns true, and reads the UserBean that
 * VuserItemHolder.bind stored in the button's tag. It then sends the opposite of that bean's
 * followed state to API_User.followUser, with a FollowResponse that will update the button.
 */
package com.zenrafen.android.cell.recommendvuser;

import android.view.View;
import android.widget.TextView;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;

import org.lorralix.util.ClickUtil;

class FollowClickListener implements View.OnClickListener {
    final RecommendVuser2in1Cell cell;

    FollowClickListener(RecommendVuser2in1Cell recommendVuser2in1Cell) {
        this.cell = recommendVuser2in1Cell;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick())
            return;
        if (UserMgr.requireLogin(cell.getContext(), null)) {
            TextView followButton = (TextView) v;
            try {
                final UserBean vuserBean = (UserBean) v.getTag();
                // Only the requested state is computed here; the bean keeps its old value until
                // FollowResponse sees a successful reply. Example: followed false gives follow
                // true.
                boolean follow = vuserBean.followed ? false : true;
                API_User.followUser(vuserBean, follow, new FollowResponse(this,
                        vuserBean, follow, followButton));
            } catch (Exception e) {
                // A missing or non-UserBean tag throws here and is only printed, so the tap has no
                // effect.
                e.printStackTrace();
            }
        }
    }
}
