/*
 * Holds the views of one half of the two-user cell and fills them from a UserBean. The constructor
 * finds the avatar, nickname, auth text and follow button inside the given item view and gives the
 * button the cell's shared follow listener. bind hides the half for a null user. Otherwise it
 * loads the avatar through Fresco, sets the texts, styles the follow button by followed state and
 * stores the bean in the button's tag.
 */
package com.zenrafen.android.cell.recommendvuser;

import android.view.View;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.UserBean;

class VuserItemHolder {
    private FrescoImageView avatarView;

    private TextView nicknameView;
    private TextView authView;
    private TextView followButton;

    final RecommendVuser2in1Cell cell;

    public VuserItemHolder(RecommendVuser2in1Cell cell,
                           View itemView) {
        this.cell = cell;
        // itemView must be assigned before initViews, which searches inside it.
        this.itemView = itemView;
        initViews();
        // Relies on cell.followClickListener being set by the cell's field initializer before init
        // creates the holders.
        followButton.setOnClickListener(cell.followClickListener);
    }

    View itemView;

    private void initViews() {
        avatarView = (FrescoImageView) itemView
                .findViewById(R.id.vuser_cell_avatar);

        nicknameView = (TextView) itemView
                .findViewById(R.id.vuser_cell_nickname);
        authView = (TextView) itemView.findViewById(R.id.vuser_cell_auth);
        followButton = (TextView) itemView
                .findViewById(R.id.vuser_cell_to_follow);
    }

    public void bind(final UserBean user) {
        try {
            if (user == null) {
                itemView.setVisibility(View.GONE);
            } else {
                FrescoImageHelper.getImage(user.avatar, FrescoParam.QiniuParam.C_M, avatarView);
                nicknameView.setText(user.nickname);
                authView.setText(user.authInfo);
                followButton.setText(user.followed ? "已关注" : "关注");
                followButton.setSelected(user.followed);
                // Same styling as FollowResponse applies after a reply: a followed user gets a
                // selected, disabled button.
                followButton.setEnabled(!user.followed);
                // The tag is how the one shared listener knows which user was tapped; each bind
                // overwrites it.
                followButton.setTag(user);
                itemView.setVisibility(View.VISIBLE);
                // A new listener is created on each bind so that it captures the current user
                // rather than an earlier one.
                itemView.setOnClickListener(new VuserItemClickListener(this,
                        user));
            }
        } catch (Exception e) {
        }
    }

}
