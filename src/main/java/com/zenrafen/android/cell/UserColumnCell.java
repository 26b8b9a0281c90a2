/*
 * Renders a user row with avatar, nickname and signature. When the user has an article, it adds a
 * line joining the article's formatted publish time and title. bindItem unpacks a ListStateItem of
 * UserBean and hides the whole row when there is no user or any binding step throws.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.UserBean;

import org.lorralix.RDBaseAdapter;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class UserColumnCell extends LinearLayout implements ListCell {
	/**
	 * 头像
	 */
	private FrescoImageView avatarView;
	/**
	 * 用户名
	 */
	private TextView nameView;
	/**
	 * 个性签名
	 */
	private TextView descView;

	/**
	 * 文章
	 */
	private TextView reasonView;
	private LinearLayout reasonContainer;
	private View dividerView;

	ViewGroup rootView;
	UserBean user;
	ListStateItem<UserBean> item;

	ViewGroup parentList;

	public UserColumnCell(Context context) {
		super(context);
		init();
	}

	private void bindViews() {
		avatarView = (FrescoImageView) this.findViewById(R.id.avatar);
		nameView = (TextView) this.findViewById(R.id.name);
		descView = (TextView) this.findViewById(R.id.desc);

		reasonView = (TextView) this.findViewById(R.id.reason);
		reasonContainer = (LinearLayout) this
				.findViewById(R.id.reason_container);
		dividerView = this.findViewById(R.id.dividerView);
	}

	/**
	 * Inflating with this as root returns the cell itself, so rootView is this row and hiding it
	 * hides the whole cell.
	 */
	public void init() {
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.subview_user_column_item, this);

		bindViews();
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		// A non-ListStateItem obj leaves item and user as they were after the previous bind.
		// Exceptions in this block are ignored.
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
				// The avatar loads with the C_M parameter. An empty signature falls back to the
				// default signature string.
				FrescoImageHelper.getImage(user.avatar, FrescoParam.QiniuParam.C_M, avatarView);
				nameView.setText(user.nickname);

				if (!StringUtil.isEmpty(user.signature))
					descView.setText(user.signature);
				else
					descView.setText(RT.getString(R.string.user_signature_default));

				// The reason line uses the title, or the summary when the title is empty. If both
				// are empty, or there is no article, the container is hidden. Example: a formatted
				// publish time "T" and title "Hello" give "T:Hello".
				if (user.article != null) {
					String title = user.article.title;
					if (StringUtil.isEmpty(title))
						title = user.article.summary;
					if (!StringUtil.isEmpty(title)) {
						reasonView.setText(TimeUtil
								.formatTime(user.article.publishTime) + ":" + title);
						reasonContainer.setVisibility(View.VISIBLE);
					} else
						reasonContainer.setVisibility(View.GONE);
				} else
					reasonContainer.setVisibility(View.GONE);

				rootView.setVisibility(View.VISIBLE);
				return;
			}
		} catch (Exception e) {
		}

		// Reached for a null user or for any exception in the block above.
		rootView.setVisibility(View.GONE);

	}
}
