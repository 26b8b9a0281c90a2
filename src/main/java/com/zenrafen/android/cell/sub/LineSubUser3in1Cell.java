/*
 * Shows one user in a list cell and sends a follow or unfollow request when its toggle is tapped.
 * The cell holds an avatar, nickname, an optional medal, a tag for user type 4, a one-line info
 * text and the follow toggle. bindItem fills the views and attaches followClickListener. The
 * listener reads the cell's current user and calls API_User.followUser. On success it updates the
 * bean, repaints the button if the cell still shows that user, and broadcasts the change through
 * EventManager. The requesting flag keeps at most one request per cell in flight.
 */
package com.zenrafen.android.cell.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.UserBean;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

public class LineSubUser3in1Cell extends LinearLayout implements ListCell {

    ViewGroup rootView;

    private FrescoImageView avatarImage;
    private ImageView vipTagImage;
    private TextView nameText;
    private FrescoImageView medalImage;
    private TextView infoText;
    private TextView followButton;

    public UserBean user;
    BaseAdapter adapter;

    public LineSubUser3in1Cell(Context context) {
        super(context);
        inflateView();
    }

    private void bindViews() {
        avatarImage = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
        vipTagImage = (ImageView) findViewById(R.id.iv_vuser_tag);
        nameText = (TextView) findViewById(R.id.tv_name);
        medalImage = (FrescoImageView) findViewById(R.id.fiv_user_medal);
        infoText = (TextView) findViewById(R.id.tv_info);
        followButton = (TextView) findViewById(R.id.btn_follow);
    }

    public void inflateView() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_sub_user_3in1, this);
        bindViews();
    }

    @Override
    public void bindItem(Object obj, int position, BaseAdapter adapter) {
        this.adapter = adapter;
        // A null item, or one that is not a UserBean, leaves user null, and then none of the views
        // below are touched.
        try {
            user = (UserBean) obj;
        } catch (Exception e) {
            this.user = null;
        }
        if (user != null) {
            FrescoImageHelper.getAvatar_M(user.avatar, avatarImage);
            nameText.setText(user.nickname);
            // Only the medal returned by getShowMedal is shown. With none, the medal view is
            // removed from the layout with GONE.
            MedalBean medal = user.getShowMedal();
            if(medal != null){
                FrescoImageHelper.getImage(new FrescoParam(medal.icon, FrescoParam.QiniuParam.C_S), medalImage, null);
                medalImage.setVisibility(VISIBLE);
            }else{
                medalImage.setVisibility(GONE);
            }
            if (user.userType == 4) {
                vipTagImage.setVisibility(VISIBLE);
            } else {
                vipTagImage.setVisibility(GONE);
            }
            // The info text falls back in order: authInfo, then signature, then the default sign
            // string. A user with authInfo "A" shows "A" even if a signature exists.
            String infoStr = StringUtil.isEmpty(user.authInfo) ? user.signature : user.authInfo;
            if (StringUtil.isEmpty(infoStr)) {
                infoStr = RT.getString(R.string.def_user_sign);
            }
            infoText.setText(infoStr);
            // The label reads "followed" or "+ follow", and the selected state is set alongside it
            // from the same flag.
            followButton.setText(user.followed ? "已关注" : "+ 关注");
            followButton.setSelected(user.followed);
            followButton.setOnClickListener(followClickListener);
        }
    }

    /**
     * Set while a follow request is pending. It is cleared in the response, or when sending
     * throws, so repeated taps do not send a second request from this cell.
     */
    boolean requesting = false;
    View.OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three guards run in order. Fast repeated clicks are dropped, requireLogin returning
            // false ends the tap, and a pending request blocks the rest.
            if (ClickUtil.isFastClick()) {
                return;
            }
            if (!UserMgr.requireLogin(getContext(), null)) {
                return;
            }
            if (requesting) {
                return;
            }
            requesting = true;
            final TextView view = (TextView) v;
            try {
                // follow and target are captured now because the cell can be rebound to another
                // user before the response arrives. The result is applied to target, not to
                // whatever user the field holds later.
                final boolean follow = !user.followed;
                final UserBean target = user;
                JSONResponse response = new JSONResponse() {
                    @Override
                    public void onResponse(JSONObject object, int status, String desc, boolean isDelegateResponse) {
                        requesting = false;
                        if (object != null && status == 0) {
                            target.followed = follow;
                            // Only repaint the button if this cell still shows the same bean;
                            // otherwise the button now belongs to another user.
                            if (user == target) {
                                view.setText(target.followed ? "已关注" : "+ 关注");
                                view.setSelected(target.followed);
                            }
                            // The event carries 1 for followed or 0 for unfollowed. It also
                            // carries the hash of the adapter's parent view, or 0 when the adapter
                            // is not an RDBaseAdapter or the lookup throws.
                            int hash = 0;
                            try {
                                hash = ((RDBaseAdapter) adapter).parentView.hashCode();
                            }catch (Exception e){}

                            // 8198: follow state of a user changed
                            EventManager.getInstance().sendEvent(8198, target.followed ? 1 : 0, hash, target);
                        } else {
                            // With no message from the server, the toast shows a generic error
                            // when the network is up and a network error otherwise.
                            if (StringUtil.isEmpty(desc)) {
                                if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                                    desc = RT.getString(R.string.error_do_anything);
                                } else {
                                    desc = RT.getString(R.string.error_network);
                                }
                            }
                            ToastHelper.show(desc);
                        }
                    }
                };
                API_User.followUser(user, follow, response);
            } catch (Exception e) {
                requesting = false;
                e.printStackTrace();
            }
        }
    };
}
