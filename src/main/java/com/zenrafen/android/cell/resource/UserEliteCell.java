/*
 * Renders one user row from cell_user_elite: avatar, name with keyword highlight, an optional
 * medal and tag icon, an info line, a follow toggle and, unless simpleStyle is set, a card for the
 * user's article. bindItem fills these views. It calls updateDividers only when a user was bound,
 * and calls updateHomeLines every time; both adjust padding and separator lines from neighbouring
 * rows' view types. followClickListener sends the follow request and updates the button only if
 * the cell still shows the same user. On success it also sends the new state through EventManager.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.LightKeywordCell;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.main.HomeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.widget.ToastHelper;

public class UserEliteCell extends LinearLayout implements LightKeywordCell, ListCell {

    /**
     * Holds the value returned by inflate. Because inflate attaches the layout to this, that value
     * is this cell itself.
     */
    ViewGroup cellView;
    /**
     * Set by bindItem and read by updateDividers, updateHomeLines and followClickListener. user is
     * the bean the follow button acts on.
     */
    int position;
    ListStateItem listItem;
    UserBean user;
    String keyword;
    RDBaseAdapter adapter;

    private View padTop;
    private FrescoImageView avatarImage;
    private ImageView vipTagImage;
    private TextView nameView;
    private FrescoImageView medalImage;
    private TextView infoView;
    private TextView followButton;
    private FrescoImageView articleCoverImage;
    private TextView articleTitleView;
    private TextView articleTimeView;
    private RelativeLayout articleCard;
    private View padBottom;
    private View bottomLineLastGroup;
    private View bottomLine10;
    private View bottomLine1;
    private View bottomLine5Transparent;
    private RelativeLayout bottomLineLayout;

    public UserEliteCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        padTop = findViewById(R.id.pad_top);
        avatarImage = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
        vipTagImage = (ImageView) findViewById(R.id.iv_vuser_tag);
        nameView = (TextView) findViewById(R.id.tv_name);
        medalImage = (FrescoImageView) findViewById(R.id.fiv_user_medal);
        infoView = (TextView) findViewById(R.id.tv_info);
        followButton = (TextView) findViewById(R.id.btn_follow);
        articleCoverImage = (FrescoImageView) findViewById(R.id.card_fiv_cover);
        articleTitleView = (TextView) findViewById(R.id.card_tv_title);
        articleTimeView = (TextView) findViewById(R.id.card_tv_time);
        articleCard = (RelativeLayout) findViewById(R.id.quote_article_card);
        padBottom = findViewById(R.id.pad_bottom);

        bottomLineLastGroup = findViewById(R.id.item_bottom_line_lastgroup_30);
        bottomLine10 = findViewById(R.id.item_bottom_line_10);
        bottomLine1 = findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
        bottomLineLayout = (RelativeLayout) findViewById(R.id.item_bottom_line);
    }

    /**
     * Returns null for a null adapter or any position outside 0..getCount()-1, so neighbour checks
     * on the first and last rows need only a null test.
     */
    public Object getAdapterItem(BaseAdapter adapter, int pos) {
        if (adapter == null || pos >= adapter.getCount() || pos < 0) {
            return null;
        } else {
            return adapter.getItem(pos);
        }
    }

    public void initView() {
        // The layout must be inflated before findViews can locate its children.
        cellView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_user_elite, this);
        findViews();
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        this.adapter = (RDBaseAdapter) adapter;
        try {
            listItem = (ListStateItem) item;
            user = (UserBean) listItem.data;
        } catch (Exception e) {
            // A failed cast resets user to null. The views and updateDividers are then skipped,
            // but updateHomeLines still runs.
            user = null;
        }
        if (user != null) {
            FrescoImageHelper.getAvatar_M(user.avatar, avatarImage);
            if (!StringUtil.isEmpty(keyword)) {
                nameView.setText(StringUtil.highlight(user.nickname, keyword, "#ED5E31"));
            } else {
                nameView.setText(user.nickname);
            }
            MedalBean medal = user.getShowMedal();
            if (medal != null) {
                FrescoImageHelper.getImage(new FrescoParam(medal.icon, FrescoParam.QiniuParam.C_S), medalImage, null);
                medalImage.setVisibility(VISIBLE);
            } else {
                medalImage.setVisibility(GONE);
            }
            // The tag icon shows only when userType is 4.
            if (user.userType == 4) {
                vipTagImage.setVisibility(VISIBLE);
            } else {
                vipTagImage.setVisibility(GONE);
            }
            // authInfo is preferred and signature is the fallback. When both are empty, for
            // example authInfo "" and signature null, the info line is hidden.
            String info;
            if (StringUtil.isEmpty(user.authInfo)) {
                info = user.signature;
            } else {
                info = user.authInfo;
            }
            if (!StringUtil.isEmpty(info)) {
                infoView.setText(info);
                infoView.setVisibility(VISIBLE);
            } else {
                infoView.setVisibility(GONE);
            }
            // The text and selected state mirror user.followed: true shows "已关注" and is selected,
            // false shows "+ 关注".
            followButton.setText(user.followed ? "已关注" : "+ 关注");
            followButton.setSelected(user.followed);
            followButton.setOnClickListener(followClickListener);

            // The card title falls back to the summary when the title is empty. The cover prefers
            // coverImg, then the first picture, and otherwise a bundled resource image. A picture
            // that isProhibited is loaded with B_C_M instead of C_M.
            if (user.article != null) {
                String title = user.article.title;
                if (StringUtil.isEmpty(title)) {
                    title = user.article.summary;
                }
                articleTitleView.setText(title);
                if (!StringUtil.isEmpty(user.article.coverImg)) {
                    FrescoImageHelper.getImage(user.article.coverImg, FrescoParam.QiniuParam.C_M, articleCoverImage);
                    articleCoverImage.setVisibility(VISIBLE);
                } else if (user.article.pictures != null && user.article.pictures.size() > 0) {
                    ArticlePictureBean pic = user.article.pictures.get(0);
                    FrescoImageHelper.getImage(new FrescoParam(pic.url, pic.isProhibited() ? FrescoParam.QiniuParam.B_C_M : FrescoParam.QiniuParam.C_M),
                            articleCoverImage, null);
                    articleCoverImage.setVisibility(VISIBLE);
                } else {
                    FrescoImageHelper.getImage("res:///2130837535", FrescoParam.QiniuParam.C_M, articleCoverImage);
                }
                articleTimeView.setText(TimeUtil.formatTime(user.article.publishTime));
                articleTimeView.setVisibility(VISIBLE);
                articleCard.setVisibility(VISIBLE);
            } else {
                articleCard.setVisibility(GONE);
            }
            // simpleStyle hides the card even when an article exists, overriding the branch above.
            if (listItem.simpleStyle) {
                articleCard.setVisibility(View.GONE);
            }
            updateDividers();
        }
        // Runs after updateDividers, so inside HomeView its choice of bottom lines replaces the
        // one updateDividers made.
        updateHomeLines();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (ClickUtil.isFastClick()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Stops here when requireLogin returns false, leaving the follow state unchanged.
            if (!UserMgr.requireLogin(getContext(), null)) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            final TextView textView = (TextView) view;
            try {
                // Captured at tap time because the cell can be rebound to another user before the
                // response arrives.
                final UserBean targetUser = user;
                // The request asks for the opposite of the current state: a followed user is sent
                // false, meaning unfollow.
                final boolean follow = targetUser.followed ? false : true;
                API_User.followUser(targetUser, follow, new JSONResponse() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int errno, String errdesc, boolean cache) {
                        if (jsonObject != null && errno == 0) {
                            targetUser.followed = follow;
                            // The bean's followed flag is always updated, but the button changes
                            // only if this cell still holds that same user. For example, a cell
                            // scrolled and rebound to someone else keeps its own label.
                            if (user == targetUser) {
                                textView.setText(targetUser.followed ? "已关注" : "+ 关注");
                                textView.setSelected(targetUser.followed);
                            }
                            // hash stays 0 when the adapter or its parentView is missing.
                            int hash = 0;
                            try {
                                hash = adapter.parentView.hashCode();
                            } catch (Exception ge) {
                            }
                            // The state sent, 1 or 0, is the value just stored in
                            // targetUser.followed. It is sent along with the parent view's hash
                            // and the user bean.
                            EventManager.getInstance().sendEvent(8198, targetUser.followed ? 1 : 0, hash, targetUser);
                        } else {
                            // On failure the server's errdesc is shown. If errdesc is empty, a
                            // generic error is shown when the network reports OK, and a network
                            // error otherwise.
                            String tipStr = errdesc;
                            if (StringUtil.isEmpty(tipStr)) {
                                if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                                    tipStr = RT.getString(R.string.error_do_anything);
                                } else {
                                    tipStr = RT.getString(R.string.error_network);
                                }
                            }
                            ToastHelper.show(tipStr);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            NBSEventTraceEngine.onClickEventExit();
        }

    };

    public void updateDividers() {
        // The top padding is hidden directly after a LISTTAG_A row and shown in every other case,
        // including the first row.
        Object prevState = getAdapterItem(adapter, position - 1);
        if (prevState != null && adapter.getItemViewType(position - 1) == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal()) {
            padTop.setVisibility(View.GONE);
        } else {
            padTop.setVisibility(View.VISIBLE);
        }
        // simpleStyle hides the bottom line layout and gives padBottom 5dp. The neighbour check
        // that follows then sets padBottom's height or visibility again.
        if (listItem.simpleStyle) {
            bottomLineLayout.setVisibility(View.GONE);
            padBottom.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = padBottom.getLayoutParams();
            params.height = PhoneUtil.dip2px(5, getContext());
            padBottom.setLayoutParams(params);
        }
        // When the next row has the same type, the bottom padding is 15dp and no separator lines
        // show. Otherwise the padding is hidden, and the group-end line, the 10dp line and the
        // line layout are shown.
        if (getAdapterItem(adapter, position + 1) != null && adapter.getItemViewType(position + 1) == listItem.viewType) {
            ViewGroup.LayoutParams params = padBottom.getLayoutParams();
            params.height = PhoneUtil.dip2px(15, getContext());
            padBottom.setLayoutParams(params);
            padBottom.setVisibility(View.VISIBLE);
            bottomLineLastGroup.setVisibility(View.GONE);
            bottomLine10.setVisibility(View.GONE);
            bottomLine1.setVisibility(View.GONE);
        } else {
            padBottom.setVisibility(View.GONE);
            bottomLineLastGroup.setVisibility(View.VISIBLE);
            bottomLine10.setVisibility(View.VISIBLE);
            bottomLineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies only inside HomeView. After this row, a LISTTAG_A, B or C type gets the thick
     * line10, and any other type gets the 1dp line plus the transparent line. Exceptions are
     * swallowed, leaving the lines as updateDividers set them.
     */
    public void updateHomeLines() {
        try {
            // The null check looks up the item at this row's own position, while the view type
            // below is read for position + 1.
            Object nextState = RDBaseAdapter.getItemSafe(adapter, position);
            if (nextState != null && adapter.parentView instanceof HomeView) { // 首页UI
                int nextType = adapter.getItemViewType(position + 1);
                if (nextType == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal() ||
                        nextType == ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal() ||
                        nextType == ResourceAdapter.ResourceItemType.LISTTAG_C.ordinal()) {
                    bottomLine10.setVisibility(View.VISIBLE);
                    bottomLine1.setVisibility(View.GONE);
                    bottomLine5Transparent.setVisibility(View.GONE);
                } else {
                    bottomLine10.setVisibility(View.GONE);
                    bottomLine1.setVisibility(View.VISIBLE);
                    bottomLine5Transparent.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

}
