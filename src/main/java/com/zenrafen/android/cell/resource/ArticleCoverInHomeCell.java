/*
 * Renders one home-list article row as a large cover card. The constructor inflates the layout and
 * caches its child views, and the adapter then calls bindItem each time the cell is reused for a
 * position. bindItem takes the ArticleBean out of a ListStateItem and fills in the author header,
 * title, cover image, play icon and comment count. It hides the whole row when no article is held.
 * The adapter and position kept from that call let updateBottomLine look at the row below to
 * choose a separator.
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
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.adapter.ResourceAdapter.ResourceItemType;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.RatioRelativeLayout;

/**
 * 
 * 
 * 首页 文章封面cell
 * 
 */
public class ArticleCoverInHomeCell extends LinearLayout implements ListCell {

	private FrescoImageView coverView;
	private View playButton;
	private RatioRelativeLayout imageLayout;
	
	private TextView titleView;

	private FrescoImageView avatarView;
	private ImageView vipTagView;
	private TextView userNameView;
	private FrescoImageView medalView;
	private TextView timeView;

	private TextView commentView;

	private RelativeLayout userLayout;
	
	private View bottomLineLastGroup;
	private View bottomLine5Transparent;
	private View bottomLine10;
	private View bottomLine1;
	private RelativeLayout bottomLineLayout;
	
	/**
	 * inflate is called with this cell as the root, so it returns the cell itself. Hiding
	 * container therefore hides the whole row.
	 */
	ViewGroup container;
	/**
	 * State from the most recent bindItem. The click listener and updateBottomLine read these
	 * fields, so they describe whichever row the cell currently shows.
	 */
	ListStateItem listItem;
	ArticleBean article;
	RDBaseAdapter adapter;
	int position;
	
	/**
	 * Builds the view tree once in the constructor. Afterwards the cell is reused, and each
	 * bindItem call overwrites the same child views.
	 */
	public ArticleCoverInHomeCell(Context context) {
		super(context);
		init();
	}

	/**
	 * Must run after inflation in init, because these children exist only once the layout has been
	 * added to this cell.
	 */
	private void bindViews() {
		coverView = (FrescoImageView) findViewById(R.id.fiv_cover);
		playButton = findViewById(R.id.btn_play);
		imageLayout = (RatioRelativeLayout) findViewById(R.id.layout_image);
		titleView = (TextView) findViewById(R.id.tv_title);

		avatarView = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
		vipTagView = (ImageView) findViewById(R.id.iv_vuser_tag);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		medalView = (FrescoImageView) findViewById(R.id.fiv_user_medal);
		timeView = (TextView) findViewById(R.id.tv_time);
		
		commentView = (TextView) findViewById(R.id.tv_comment_bottom);

		userLayout = (RelativeLayout) findViewById(R.id.layout_user);
		
		bottomLineLastGroup = findViewById(R.id.item_bottom_line_lastgroup_30);
		bottomLine10 = findViewById(R.id.item_bottom_line_10);
		bottomLine1 = findViewById(R.id.item_bottom_line_1);
		bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
		bottomLineLayout = (RelativeLayout)findViewById(R.id.item_bottom_line);
	}

	protected void init() {
		container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_article_cover_in_home,
				this);
		bindViews();
		// The play button stays hidden unless bindItem sees listType 3 or 4.
		playButton.setVisibility(View.GONE);
	}

	/**
	 * One listener serves both the avatar and the name. ClickUtil.isFastClick drops rapid repeat
	 * taps, and the profile opens only when the bound article has a user with a non-empty userId.
	 * The context is cast to ViewController, so the cell has to be created with such a context for
	 * this path.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.fiv_user_avatar:
			case R.id.tv_user_name:
				if (article != null && article.user != null) {
					if (!StringUtil.isEmpty(article.user.userId)) {
						ViewGT.openUserInfo((ViewController) ArticleCoverInHomeCell.this.getContext(), article.user);
					}
				}
				break;
			}
		}
	};


	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter) {
		// Stored so that updateBottomLine can check the item at position + 1.
		this.position = position;
		// If adapter is not an RDBaseAdapter, the field keeps the value from an earlier bind.
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
			if (adapter instanceof ResourceAdapter) {
				ResourceAdapter resourceAdapter = (ResourceAdapter) this.adapter;
			}
		}

		if (data != null && data instanceof ListStateItem) {
			listItem = (ListStateItem) data;
			if (listItem.data != null && listItem.data instanceof ArticleBean) {
				article = (ArticleBean) listItem.data;
			}
			String time = TimeUtil.formatTime(article.publishTime);
			timeView.setText(time + "");
			timeView.setVisibility(VISIBLE);
		}

		if (article != null) {

			// This class never changes userLayout's visibility, so this branch follows the state
			// it has in the inflated layout.
			if (userLayout.getVisibility() == VISIBLE && article.user != null) {
				FrescoImageHelper.getAvatar_M(article.user.avatar, avatarView);
				userNameView.setText(article.user.nickname);

				// The medal is set to GONE when getShowMedal returns null, so a reused cell does
				// not keep the previous author's medal.
				MedalBean medalBean = article.user.getShowMedal();
				if (medalBean != null) {
					FrescoImageHelper.getImage(
							new FrescoParam(medalBean.icon,
									QiniuParam.C_S), medalView, null);
					medalView.setVisibility(VISIBLE);
				} else {
					medalView.setVisibility(View.GONE);
				}
				
				avatarView.setOnClickListener(clickListener);
				userNameView.setOnClickListener(clickListener);

				// A userType of 4 shows the tag and any other value hides it. Both cases are set
				// so that reuse does not carry the tag over.
				if (article.user.userType == 4) {
					vipTagView.setVisibility(VISIBLE);
				} else {
					vipTagView.setVisibility(GONE);
				}
			}


			// A titled article gets two lines at most. An untitled one shows its body content with
			// no line limit, so a post without a title displays its full text.
			if (!StringUtil.isEmpty(article.title)) {
				titleView.setText(article.title);
				titleView.setMaxLines(2);
			} else {
				titleView.setText(article.content);
				titleView.setMaxLines(Integer.MAX_VALUE);
			}
			
			// coverImg is preferred. Otherwise the first picture is used, with
			// QiniuParam.B_Z_MAX_L for a prohibited picture and Z_MAX_L for the rest. With
			// neither, the image area is hidden.
			if(!StringUtil.isEmpty(article.coverImg)) {
				FrescoImageHelper.getImage(article.coverImg,
						QiniuParam.Z_MAX_L, coverView);
				imageLayout.setVisibility(VISIBLE);				
			}else if (article.pictures != null && article.pictures.size() > 0) {
				ArticlePictureBean pic = article.pictures.get(0);
				FrescoParam fp = new FrescoParam(
						pic.url, pic.isProhibited() ? 
								QiniuParam.B_Z_MAX_L : QiniuParam.Z_MAX_L);
				fp.DefaultImageID = R.drawable.def_image_big;
				FrescoImageHelper.getImage(fp, coverView, null);
				
				imageLayout.setVisibility(VISIBLE);

			} else {
				imageLayout.setVisibility(GONE);
			}
			

			// 3: 视频, 4: 音频
			if (article.listType == 3) {
				playButton.setBackgroundResource(R.drawable.btn_video_play_n);
				playButton.setVisibility(VISIBLE);
				imageLayout.setVisibility(VISIBLE);
			} else if (article.listType == 4) {
				playButton.setBackgroundResource(R.drawable.icon_audio_in_home);
				playButton.setVisibility(VISIBLE);
				imageLayout.setVisibility(VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}

			// The comment count is formatted by StringUtil.formatCount, and the reply word is
			// appended to it.
			commentView.setText(StringUtil.formatCount(article.stat.commentCount)+"回复");

			container.setVisibility(VISIBLE);
		} else {
			container.setVisibility(GONE);
		}
		
		// Runs on every bind, including an empty one, so the separator always matches the new
		// position.
		updateBottomLine();
	}
	
	/**
	 * If the next row's view type is LISTTAG_A, LISTTAG_B or LISTTAG_C, only bottomLine10 shows,
	 * marking the end of a group. Otherwise bottomLine1 and the transparent line both show. For
	 * example, at position 7 the type of row 8 decides. The last-group line is hidden in both
	 * cases.
	 */
	public void updateBottomLine() {
		if (RDBaseAdapter.getItemSafe(adapter, position) != null) {
			// 下面一项是listTag
			int nextPosition = position + 1;
			int type = adapter.getItemViewType(nextPosition);
			if (type == ResourceItemType.LISTTAG_A.ordinal()
					|| type == ResourceItemType.LISTTAG_B.ordinal()
					|| type == ResourceItemType.LISTTAG_C.ordinal()) {
				bottomLineLastGroup.setVisibility(View.GONE);
				bottomLine10.setVisibility(View.VISIBLE);
				bottomLine1.setVisibility(View.GONE);
				bottomLine5Transparent.setVisibility(View.GONE);
				return;
			}
		}

		bottomLineLastGroup.setVisibility(View.GONE);
		bottomLine10.setVisibility(View.GONE);
		bottomLine1.setVisibility(View.VISIBLE);
		bottomLine5Transparent.setVisibility(View.VISIBLE);
	}
}
