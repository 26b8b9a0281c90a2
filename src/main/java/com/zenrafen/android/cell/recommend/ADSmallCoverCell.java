/*
 * Renders one advertisement row in a list. bindItem pulls an ADBean out of a ListStateItem and
 * fills the author, intro, title and optional cover from it. It hides the whole inflated layout
 * when no ad is present. The avatar's click handler reads the same adBean field at tap time, so it
 * acts on whichever ad was bound most recently.
 */
package com.zenrafen.android.cell.recommend;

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
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.RatioRelativeLayout;

/**
 * The child views are looked up once in initViews and reused by every bindItem call, which only
 * changes their content and visibility.
 */
public class ADSmallCoverCell extends LinearLayout implements ListCell {
	ListStateItem listItem;
	ADBean adBean;
	RDBaseAdapter adapter;
	ViewGroup rootView;

	private TextView adLabel;
	private ImageView adIcon;
	private TextView typeLabel;
	
	private LinearLayout infoContainer;
	private FrescoImageView avatarView;
	private TextView nameText;
	private ImageView avatarBadge;
	private TextView titleText;
	private RelativeLayout bottomLayout;
	
	private TextView bottomText;
	private ImageView bottomIcon;
	private RelativeLayout footerLayout;

	private TextView summaryText;
	private TextView hiddenText;
	private FrescoImageView coverImage;
	private RatioRelativeLayout coverLayout;
	private View leftDivider;
	private View rightDivider;
	
	private RelativeLayout actionLayout;

	
	public ADSmallCoverCell(Context context) {
		super(context);
		init();
	}

	private void initViews() {
		adLabel = (TextView) findViewById(R.id.tv_time);
		adIcon = (ImageView) findViewById(R.id.iv_dot);
		typeLabel = (TextView) findViewById(R.id.tv_type_tag);
		
		
		infoContainer = (LinearLayout) findViewById(R.id.ll_info);
		avatarView = (FrescoImageView) findViewById(R.id.iv_avatar);
		nameText = (TextView) findViewById(R.id.tv_name);
		avatarBadge = (ImageView) findViewById(R.id.iv_badge);
		titleText = (TextView) findViewById(R.id.tv_user_title);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_author);
		bottomText = (TextView) findViewById(R.id.tv_edit_time);
		bottomIcon = (ImageView) findViewById(R.id.iv_edit);
		footerLayout = (RelativeLayout) findViewById(R.id.rl_edit);
		summaryText = (TextView) findViewById(R.id.tv_title);
		hiddenText = (TextView) findViewById(R.id.tv_summary);
		coverImage = (FrescoImageView) findViewById(R.id.iv_cover);
		coverLayout = (RatioRelativeLayout) findViewById(R.id.rl_cover);
		leftDivider = findViewById(R.id.v_left_divider);
		rightDivider = findViewById(R.id.v_right_divider);
		actionLayout = (RelativeLayout) findViewById(R.id.rl_footer);
	}
	
	protected void init() {
		// Inflating with this cell as the root attaches the layout to it and returns the cell
		// itself, so rootView is this LinearLayout. initViews must run after this line because
		// findViewById searches the inflated children.
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.act_ad_small_cover, this);
		initViews();
	}
	
	@Override
	public void bindItem(Object item, int position, BaseAdapter adapter) {
		// Only an RDBaseAdapter is stored; any other adapter leaves the previously stored value in
		// place.
		if (adapter != null) {
			if (adapter instanceof RDBaseAdapter) {
				this.adapter = (RDBaseAdapter) adapter;
			}
		}
		
		// Items that are not a ListStateItem leave listItem and adBean unchanged from the previous
		// bind.
		if (item != null && item instanceof ListStateItem) {
			listItem = (ListStateItem) item;
			if (listItem.data != null && listItem.data instanceof ADBean) {
				adBean = (ADBean) listItem.data;
			} else {
				adBean = null;
			}
			typeLabel.setVisibility(listItem.data instanceof ADBean ? View.VISIBLE : View.GONE);
			// The type tag ends up visible only when the row's viewType equals the ordinal of
			// RecommendItemType.AD_SMALL. For example, an ADBean row with a different view type
			// keeps the tag hidden.
			typeLabel.setVisibility(listItem.viewType == RecommendAdapter.RecommendItemType.AD_SMALL.ordinal() ? View.VISIBLE
					: View.GONE);
		}
		
		
		// adBean is cleared when the new item carries no ADBean, so such rows are hidden.
		if (adBean != null) {
			if (adBean.user != null) {
				// Without a user the name is cleared, but the avatar keeps whatever image it last
				// loaded.
				FrescoImageHelper.getAvatar_S(adBean.user.avatar, avatarView);
				nameText.setText(adBean.user.nickname);
			} else {
				nameText.setText(null);
			}
			summaryText.setText(adBean.intro);
			hiddenText.setVisibility(View.GONE);
			// The cover block is shown only for a non-empty icon URL, which is loaded with the
			// Z_MAX_L Qiniu parameter; otherwise the whole cover layout is hidden.
			if (!StringUtil.isEmpty(adBean.icon)) {
				FrescoImageHelper.getImage(adBean.icon, FrescoParam.QiniuParam.Z_MAX_L, coverImage);
				coverLayout.setVisibility(View.VISIBLE);
			} else {
				coverLayout.setVisibility(GONE);
			}
			
			titleText.setText(adBean.title);
			titleText.setVisibility(View.VISIBLE);
			// The view bound from R.id.tv_time is hidden on ad rows, while the user title shows
			// the ad title.
			adLabel.setVisibility(View.GONE);
			avatarView.setOnClickListener(clickListener);
			
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}
		
	}
	
	
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped. The profile opens only when the ad has a user whose
			// userId is non-empty and not the string "0". Any exception from the ViewController
			// cast or the navigation is caught and ignored.
			if (!ClickUtil.isFastClick()) {
				try {
					if (!(adBean == null || adBean.user == null)) {
						if (!StringUtil.isEmpty(adBean.user.userId) && !"0".equals(adBean.user.userId)) {
							ViewGT.openUserInfo((ViewController) getContext(), adBean.user);
						}
					}
				} catch (Exception e) {
					
				}
			}
		}
		
	};
}
