/*
 * Finishes a follow request started by FollowClickListener. A reply counts as success only when
 * the body is non-null and code is 0. On success it writes the requested state into the bean,
 * restyles the button the same way VuserItemHolder.bind does, and sends event 8198 through
 * EventManager. The event carries 1 or 0 for the new state, the hash of the cell's adapter parent
 * (0 when there is none) and the bean. On any other reply it shows a toast.
 */
package com.zenrafen.android.cell.recommendvuser;

import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ContentStateLayout;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

class FollowResponse implements JSONResponse {
    final FollowClickListener outer;
    final UserBean user;
    final boolean followed;
    final TextView button;

    FollowResponse(FollowClickListener followclicklistener, UserBean userbean,
                   boolean followed1, TextView textview) {
        outer = followclicklistener;
        user = userbean;
        followed = followed1;
        button = textview;
    }

    @Override
    public void onResponse(JSONObject object, int code, String msg,
                     boolean cacheHit) {
        if (object != null && code == 0) {
            user.followed = followed;
            button.setText(user.followed ? "已关注" : "关注");
            button.setSelected(user.followed);
            // A followed button is disabled, so this button offers no way to unfollow.
            button.setEnabled(!user.followed);
            // The adapterParent hash is read at reply time, so it reflects the cell's latest bind.
            EventManager.getInstance().sendEvent(8198,
                    user.followed ? 1 : 0,
                    outer.cell.adapterParent != null ? outer.cell.adapterParent
                            .hashCode() : 0, user);
        } else {
            // An empty server message is replaced: with a fixed string resource when the network
            // mode is NET_WORK_OK, otherwise with a random entry from a string array.
            if (StringUtil.isEmpty(msg)) {
                if (Network.getNetworkMode() == NetworkMode.NET_WORK_OK) {
                    msg = RT.getString(R.string.rddbc_result_code_110);
                } else {
                    msg = ContentStateLayout.getRandomString(R.array.rddbc_result_code_1);
                }
            }
            ToastHelper.show(msg);
        }
    }
}
