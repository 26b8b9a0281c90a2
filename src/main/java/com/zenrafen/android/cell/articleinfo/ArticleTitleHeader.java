/*
 * Renders an article's header row inside a list: bindItem stores the ArticleBean in the article
 * field and fills in the title, the author's avatar, name and auth tag, the publish time and the
 * follow button. The click listeners later read that same field. Tapping the avatar, name or tag
 * opens the author's profile. Tapping the follow button toggles the author's followed flag through
 * API_User.followUser and, on success, updates the button and broadcasts an event carrying the
 * user. The content layout stays hidden until bindItem receives an ArticleBean.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.ToastHelper;

public class ArticleTitleHeader extends LinearLayout implements ListCell {

    /**
     * Set only by bindItem and read by both click listeners; it is null before the first
     * ArticleBean is bound, and a later bind with any other object leaves it unchanged.
     */
    ArticleBean article;

    public TextView titleView;

    private FrescoImageView avatarView;
    private ImageView badgeView;
    private TextView nameView;
    private TextView tagView;
    private TextView timeView;
    private TextView followButton;
    private RelativeLayout userLayout;
    private LinearLayout contentLayout;

    public ArticleTitleHeader(Context context) {
        super(context);
        init();
    }

    /**
     * Must run after the layout is inflated in init, because each lookup searches this view's own
     * children.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);

        avatarView = (FrescoImageView) findViewById(R.id.avatar);
        badgeView = (ImageView) findViewById(R.id.badge);
        nameView = (TextView) findViewById(R.id.name);
        tagView = (TextView) findViewById(R.id.tag);
        timeView = (TextView) findViewById(R.id.time);
        followButton = (TextView) findViewById(R.id.follow_btn);
        userLayout = (RelativeLayout) findViewById(R.id.user_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
    }

    private void init() {
        setBackgroundResource(R.color.common_page_bg);
        LayoutInflater.from(getContext()).inflate(R.layout.cell_article_title_header, this);
        initViews();

        // Hidden until bindItem receives an ArticleBean, so an unbound cell shows only its
        // background colour.
        contentLayout.setVisibility(View.GONE);
        avatarView.setOnClickListener(userClickListener);
        nameView.setOnClickListener(userClickListener);
        tagView.setOnClickListener(userClickListener);

        followButton.setOnClickListener(followClickListener);
    }

    /**
     * Shared by the avatar, name and tag views and dispatched on view id; the profile opens only
     * when the bound article has a user with a non-empty userId, so an authorless article makes
     * these taps do nothing.
     */
    OnClickListener userClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Drops a tap that ClickUtil reports as coming too soon after the previous one.
            if (ClickUtil.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.avatar:
                case R.id.name:
                case R.id.tag:
                    if (article != null && article.user != null &&
                            !StringUtil.isEmpty(article.user.userId)) {
                        ViewGT.openUserInfo((ViewController) getContext(), article.user);
                    }
                    break;
            }
        }
    };

    /**
     * The request is sent only when UserMgr.requireLogin returns true, and the requested state is
     * the inverse of user.followed at tap time; for example, followed=false sends follow=true.
     */
    OnClickListener followClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }

            if (UserMgr.requireLogin(getContext(), null)) {

                final TextView button = (TextView) v;

                // Any exception thrown while reading the bound article or starting the request is
                // printed, and the tap has no further effect.
                try {
                    final UserBean user = article.user;
                    final boolean follow = !user.followed;

                    API_User.followUser(user, follow, new JSONResponse() {
                        @Override
                        public void onResponse(JSONObject rspJson, int code, String msg, boolean ok) {
                            // Success needs both a non-null response body and code 0; anything
                            // else takes the error branch.
                            if (rspJson != null && code == 0) {

                                // The flag changes only after the server confirms, so a failed
                                // call leaves both the bean and the button as they were.
                                user.followed = follow;

                                button.setText(user.followed ? "已关注" : "关注");
                                button.setSelected(user.followed);
                                // Once the author is followed the button is disabled, so this
                                // listener cannot unfollow; bindItem applies the same three
                                // settings when the row is rebound.
                                button.setEnabled(!user.followed);

                                // Broadcasts the new state as arg 1 for followed and 0 otherwise,
                                // together with the user bean, to listeners of this event id.
                                EventManager.getInstance().sendEvent(
                                        8198,
                                        user.followed ? 1 : 0,
                                        0,
                                        user
                                );
                            } else {
                                // An empty server message is replaced: the network-down text when
                                // Network reports no working connection, otherwise a random entry
                                // from the errorStr array.
                                if (StringUtil.isEmpty(msg)) {
                                    if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                                        msg = RT.getString(R.string.networkNotWork);
                                    } else {
                                        msg = ContentStateLayout.getRandomString(R.array.errorStr);
                                    }
                                }
                                ToastHelper.show(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * An argument that is not an ArticleBean only hides the content; the previously stored article
     * stays in the field.
     */
    @Override
    public void bindItem(Object obj, int position, BaseAdapter adapter) {

        if (obj != null && obj instanceof ArticleBean) {
            article = (ArticleBean) obj;

            // Content type 3 hides the title; every other type shows article.title.
            if (article.contentType == 3) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(article.title);
                titleView.setVisibility(View.VISIBLE);
            }

            if (article.user != null) {

                UserBean user = article.user;

                FrescoImageHelper
                        .getAvatar_M(user.avatar, avatarView);
                nameView.setText(user.nickname);

                // The tag needs userType 4 and non-empty authInfo, while the follow button and
                // badge below need only userType 4, so a type-4 user without authInfo gets the
                // button and badge but no tag.
                if (user.userType == 4 &&
                        !StringUtil.isEmpty(user.authInfo)) {
                    tagView.setText(user.authInfo);
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }

                String time = TimeUtil.formatTime(article.publishTime);
                // The formatted publish time is inserted into the timeFormat string resource.
                timeView.setText(getResources().getString(R.string.timeFormat, time));

                if (user.userType == 4) {
                    followButton.setText(article.user.followed ? "已关注" : "关注");
                    followButton.setSelected(article.user.followed);
                    followButton.setEnabled(!article.user.followed);
                    followButton.setVisibility(View.VISIBLE);

                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);

                    badgeView.setVisibility(View.GONE);
                }

                userLayout.setVisibility(View.VISIBLE);
            } else {
                // Without a user the whole user row, including the follow button, is hidden, and
                // the title alone shows.
                userLayout.setVisibility(View.GONE);
            }

            contentLayout.setVisibility(View.VISIBLE);

        } else {

            contentLayout.setVisibility(View.GONE);
        }
    }
}
