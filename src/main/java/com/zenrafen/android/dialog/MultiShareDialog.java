/*
 * Bottom share sheet that spans the screen width. Its views are built in onCreate, which runs on
 * the first show. It shows a fixed row of five share targets and, only when menuItems is
 * non-empty, a second row wired to menuClickListener. A share tap closes the sheet, lets
 * loadShareData fill shareTitle, shareContent, shareImage and shareUrl from shareObj, and passes
 * them to the matching ShareUtil call.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.ShareUtil;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

/**
 * Bottom share sheet: a row of share targets filled from shareObj, and, when the caller passes
 * menu items, a second row whose taps go to the listener set with setOnItemClickListener.
 */
public class MultiShareDialog extends ShareDialog {
	private RecyclerView shareRecyclerView;
	private View menuLine;
	private RecyclerView menuRecyclerView;
	private TextView cancelText;

	/**
	 * May be null or empty, which hides the menu row and its divider.
	 */
	ArrayList<ItemBean> menuItems;
	/**
	 * Read only in onCreate, so setOnItemClickListener has to be called before the first show to
	 * take effect.
	 */
	BaseRecyclerAdapter.OnItemClickListener menuClickListener;

	public MultiShareDialog(Context context, ShareObj obj, ArrayList<ItemBean> menuItems) {
		super(context, R.style.ActionSheet);
		this.shareObj = obj;
		this.menuItems = menuItems;
		Window window = getWindow();
		// Clears the window padding so the sheet reaches the screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Taps on the menu row; the position indexes the list given to the constructor.
	 */
	public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
		this.menuClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_share_multi);
		shareRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_share);
		menuLine = findViewById(R.id.line_1);
		menuRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_menu);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The id is the share action passed to loadShareData.
		ArrayList<ItemBean> shareItems = new ArrayList<ItemBean>();
		// The screen order differs from the ids: Weibo is third on screen but has id 4.
		shareItems.add(new ItemBean(0, "微信好友", R.drawable.icon_share_wechat));
		shareItems.add(new ItemBean(1, "朋友圈", R.drawable.icon_share_wechat_circle));
		shareItems.add(new ItemBean(4, "微博", R.drawable.icon_share_sinaweibo));
		shareItems.add(new ItemBean(2, "QQ好友", R.drawable.icon_share_qq));
		shareItems.add(new ItemBean(3, "QQ空间", R.drawable.icon_share_qqzone));
		final ItemAdapter shareAdapter = new ItemAdapter();
		shareAdapter.addItems(shareItems);
		shareAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The item's id, not its position, picks the action.
				ItemBean item = shareAdapter.getItem(position);
				if (item != null) {
					share(item.id);
				}
			}
		});
		shareRecyclerView.setLayoutManager(new HorLinearLayoutManager(getContext()));
		shareRecyclerView.setAdapter(shareAdapter);
		if (menuItems != null && menuItems.size() > 0) {
			ItemAdapter menuAdapter = new ItemAdapter();
			menuAdapter.addItems(menuItems);
			menuAdapter.setOnItemClickListener(menuClickListener);
			menuRecyclerView.setLayoutManager(new HorLinearLayoutManager(getContext()));
			menuRecyclerView.setAdapter(menuAdapter);
		} else {
			menuLine.setVisibility(View.GONE);
			menuRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the sheet, fills the share fields for the action, then calls ShareUtil. Image shares
	 * (type 2) send only the image to WeChat and Moments.
	 */
	final void share(int action) {
		dismiss();
		// If loadShareData throws, sharing still goes ahead with whatever the fields held before.
		try {
			loadShareData(shareObj, action);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DLOG.log("share_debug", "share url=" + shareUrl);
		switch (action) {
		case 0:// 微信
			// When shareObj.type is 2, only shareImage is sent; other types send title, content,
			// image and url.
			if (shareObj.type == 2) {
				ShareUtil.shareImageToWechat(shareImage);
			} else {
				ShareUtil.shareToWechat(shareTitle, shareContent, shareImage, shareUrl);
			}
			DLOG.onEvent(UMConstant.ShareTo, "Wechat");
			break;
		case 1:// 朋友圈
			if (shareObj.type == 2) {
				ShareUtil.shareImageToWechatMoments(shareImage);
			} else {
				ShareUtil.shareToWechatMoments(shareTitle, shareContent, shareImage, shareUrl);
			}
			DLOG.onEvent(UMConstant.ShareTo, "WechatMoments");
			break;
		// QQ, QZone and Weibo always get the full set, whatever the type.
		case 2:// QQ
			ShareUtil.shareToQQ(shareTitle, shareContent, shareImage, shareUrl);
			DLOG.onEvent(UMConstant.ShareTo, "QQ");
			break;
		case 3:// 空间
			ShareUtil.shareToQZone(shareTitle, shareContent, shareImage, shareUrl);
			DLOG.onEvent(UMConstant.ShareTo, "QZone");
			break;
		case 4:// 微博
			ShareUtil.shareToSinaWeibo(shareTitle, shareContent, shareImage, shareUrl);
			DLOG.onEvent(UMConstant.ShareTo, "SinaWeibo");
			break;
		}
	}

	/**
	 * One icon-and-title entry for either row. In the share row, id is the action that share()
	 * receives.
	 */
	public static class ItemBean {
		public int id;
		public String title;
		public int iconRes;
		/**
		 * Drawn as the item view's selected state.
		 */
		public boolean selected = false;

		public ItemBean(int id, String title, int iconRes) {
			this.id = id;
			this.title = title;
			this.iconRes = iconRes;
		}

		public ItemBean(int id, String title, int iconRes, boolean selected) {
			this(id, title, iconRes);
			this.selected = selected;
		}
	}

	class ItemAdapter extends BaseRecyclerAdapter<ItemBean, ItemViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.cell_multi_share_dialog_item, parent, false);
			return new ItemViewHolder(view);
		}
	}

	public static class ItemViewHolder extends BaseViewHolder {
		ImageView iconImage;
		TextView titleText;

		public ItemViewHolder(View itemView) {
			super(itemView);
			iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
		}

		@Override
		public void bind(Object obj, BaseRecyclerAdapter adapter) {
			ItemBean item = (ItemBean) obj;
			// A null item leaves the recycled view as it was.
			if (item != null) {
				iconImage.setImageResource(item.iconRes);
				titleText.setText(item.title);
				itemView.setSelected(item.selected);
			}
		}
	}
}
