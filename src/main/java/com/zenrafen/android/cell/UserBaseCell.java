/*
 * Renders one user row with avatar, nickname and description; users whose userType is 4 also get a
 * badge, a fan count and a follow button. The adapter calls bindItem with a ListStateItem wrapping
 * a UserBean. When the adapter is an RDBaseAdapter, its parentView is kept so the row can hide the
 * fan count inside a SearchView, and the follow button there and inside MyFollowUserListView. A
 * keyword passed through setKeyword before binding highlights matches in the name and description.
 * The follow button's listener calls API_User.followUser; on success it updates the bean and the
 * row, then sends an app event.
 */
package com.zenrafen.android.cell;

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
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.LightKeywordCell;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.User.MyFollowUserListView;
import com.zenrafen.android.view.search.SearchView;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

public class UserBaseCell extends LinearLayout implements
		LightKeywordCell, ListCell {
	/**
	 * 头像
	 */
	private FrescoImageView avatarView;
	/**
	 * 作者认证
	 */
	private ImageView badgeView;
    /**
     * 用户名
     */
    private TextView nameView;
	/**
	 * 个性签名
	 */
	private TextView descView;
	TextView followButton;
	TextView fansCountView;

	ViewGroup rootView;

	/**
	 * The bean currently shown. The follow callback compares it with the request's target to tell
	 * whether the row was rebound while the request ran.
	 */
	UserBean user;

	ListStateItem<UserBean> item;

	String keyword;
	ViewGroup parentList;
	
	public View dividerView;
	
	

	public UserBaseCell(Context context) {
		super(context);
		init();
	}

	private void bindViews() {
		avatarView = (FrescoImageView) findViewById(R.id.avatar);
		badgeView = (ImageView) findViewById(R.id.authorBadge);
		followButton = (TextView) findViewById(R.id.followButton);
		nameView = (TextView) findViewById(R.id.name);
		descView = (TextView) findViewById(R.id.desc);
		fansCountView = (TextView) findViewById(R.id.fansCount);
		dividerView = findViewById(R.id.dividerView);
	}

	/**
	 * Inflating with this as root attaches the layout to the cell and returns the cell itself, so
	 * rootView is this row and hiding it hides the whole cell. bindViews must come after the
	 * inflate, because the ids only exist once the layout is attached.
	 */
	public void init() {
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.subview_user_block, this);
		bindViews();
		followButton.setOnClickListener(followListener);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		// If obj is not a ListStateItem, item and user keep their values from the previous bind.
		// Any exception here is ignored, and binding goes on with those values.
		try {
            if (obj != null) {
                if (obj instanceof ListStateItem) {
                    item = (ListStateItem<UserBean>) obj;
                    user = item.data;
                }
            }
            if (adapter != null) {
                if (adapter instanceof RDBaseAdapter)
                    parentList = ((RDBaseAdapter) adapter).parentView;
            }
		} catch (Exception e1) {
		}

		try {
			if (user != null) {
				FrescoImageHelper.getAvatar_M(user.avatar, avatarView);
				// The description falls back in order: authInfo (only for userType 4), then
				// signature, then the default string. For example, userType 4 with empty authInfo
				// and signature "hi" shows "hi". A userType 1 user with authInfo set but no
				// signature shows the default string.
				String desc = getResources().getString(
						R.string.user_signature_default);
				if (user.userType == 4 && !StringUtil.isEmpty(user.authInfo)) {
					desc = user.authInfo;
				} else {
					if (!StringUtil.isEmpty(user.signature))
						desc = user.signature;
				}
				// keyword is whatever setKeyword stored before this call. When it is non-empty,
				// both the nickname and the chosen description go through StringUtil.highlight
				// with the colour "#ED5E31".
				if (!StringUtil.isEmpty(keyword)) {
					nameView.setText(StringUtil.highlight(user.nickname, keyword,
							"#ED5E31"));
					descView.setText(StringUtil.highlight(desc, keyword, "#ED5E31"));
				} else {
					nameView.setText(user.nickname);
					descView.setText(desc);
				}

				// The button is disabled once followed, so a click from this cell can only send a
				// follow, never an unfollow.
				if (user.userType == 4) {
					followButton.setText(user.followed ? "已关注" : "关注");
					followButton.setSelected(user.followed);
					followButton.setEnabled(!user.followed);
					followButton.setVisibility(View.VISIBLE);
					fansCountView.setText(StringUtil.formatCount((double) user.fanCount)
							+ " 粉丝");
					badgeView.setVisibility(View.VISIBLE);
                    if (parentList != null) {
                        if (parentList instanceof SearchView) {//搜索列表不显示粉丝数
                            fansCountView.setVisibility(View.GONE);
                        } else {
                            fansCountView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        fansCountView.setVisibility(View.VISIBLE);
                    }
				} else {
					followButton.setVisibility(View.GONE);
					fansCountView.setVisibility(View.GONE);
					badgeView.setVisibility(View.GONE);
				}

				// This runs after the userType branch and overrides the VISIBLE set there, so the
				// order of the two blocks matters.
				if (this.parentList != null
						&& (parentList instanceof MyFollowUserListView || parentList instanceof SearchView)) {// 我的关注列表
					followButton.setVisibility(View.GONE);
				}

				rootView.setVisibility(View.VISIBLE);
				return;
			}
		} catch (Exception e) {
		}

		// Reached when user is null or any binding step throws; the whole cell collapses.
		rootView.setVisibility(View.GONE);

	}

	@Override
	public void setKeyword(String keyword) {
		// Only stored here; it takes effect at the next bindItem.
		this.keyword = keyword;
	}

	/**
	 * Blocks a second follow request until the first response arrives. It is cleared inside the
	 * response callback, or when the request could not be sent.
	 */
	boolean requesting = false;

	/**
	 * Acts only for userType 4 users with a non-empty userId, and only one request is in flight at
	 * a time.
	 */
	OnClickListener followListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}

			if (requesting)
				return;

			if (user != null && !StringUtil.isEmpty(user.userId)
					&& user.userType == 4) {
				requesting = true;
				try {
					// follow and target are captured so the callback updates the bean that was
					// clicked, even if the cell is rebound to another user before the response
					// arrives.
					final boolean follow = !user.followed;
					final UserBean target = user;
					
					API_User.followUser(target, follow,
							new JSONResponse() {

								@Override
								public void onResponse(JSONObject json, int errno,
										String notice, boolean samevar) {
									requesting = false;

									// On failure with no server notice, the toast text depends on
									// the network mode. It is user_fail_network_notice when the
									// mode is NET_WORK_OK, otherwise a random entry of
									// user_request_fail.
									if (json == null || errno != 0) {
										if (StringUtil.isEmpty(notice)) {
											if (Network.getNetworkMode() == NetworkMode.NET_WORK_OK)
												notice = RT
														.getString(R.string.user_fail_network_notice);
											else
												notice = ContentStateLayout
														.getRandomString(R.array.user_request_fail);
										}
										ToastHelper.show(notice);
									} else {
										target.followed = follow;
										// The views are touched only while the cell still shows
										// target; the bean itself is updated either way.
										if (user == target) {
										followButton
												.setText(target.followed ? "已关注"
														: "关注");
										followButton
												.setSelected(target.followed);
										followButton
												.setEnabled(!target.followed);
										}
										// Example: fanCount 10 and a successful follow gives 11.
										// An unfollow at 0 would give -1, which is clamped to 0.
										target.fanCount += target.followed ? 1 : -1;
										if (target.fanCount < 0)
											target.fanCount = 0;
										if (user == target)
										fansCountView.setText(StringUtil
												.formatCount((double) target.fanCount)
												+ " 粉丝");

										// 通知自己添加粉丝数
										EventManager
												.getInstance()
												.sendEvent(8198, target.followed ? 1 : 0, 0, target);
									}

								}

							});
				} catch (Exception e) {
					// An exception while sending clears the flag, so later clicks can try again.
					requesting = false;
					e.printStackTrace();
				}
			}

		}

	};

}
