/*
 * Shows one article as a compact list row with author, time, tagged title, cover thumbnail,
 * comment count, praise count and optional topic, and sends praise toggles to the server. bindItem
 * takes the article from a ListStateItem and reads adapter.parentView to choose the layout mode.
 * In a newest-community list with sortType 1 the row shows the last comment time. In the
 * my-created list the avatar is swapped for a manage row with delete, and user-article or
 * community lists decide which top and elite tags go into the title. The click listeners read the
 * article field set by bindItem, so they act on whatever article the row shows when tapped.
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
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.community.CommunityNewestView;
import com.zenrafen.android.view.main.CommunityView;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;
import com.zenrafen.android.view.mine.subpage.UserArticleListView;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.ToastHelper;

/**
 * 小图模式
 */
public class ArticleSmallCoverCell extends LinearLayout implements ListCell {
	
	/**
	 * Wrapped list item from the last bind; its data field holds the bean that is shown.
	 */
	ListStateItem stateItem;
	
	/**
	 * Set only when bindItem receives an RDBaseAdapter; its parentView picks the display mode, so
	 * bindItem relies on it being set.
	 */
	RDBaseAdapter adapter;
	/**
	 * Article being shown; read by the click listeners, and by the praise callback to check
	 * whether the row still shows the same article.
	 */
	ArticleBean article;
	
	private RelativeLayout avatarLayout;
	private FrescoImageView avatarImage;
	private LinearLayout userInfoLayout;
	
	private TextView timeText;
	
	private ImageView badgeIcon;
	private TextView adLabel;
	private TextView nicknameText;
	
	private ImageView authIcon;
	private TextView reasonText;
	
	private RelativeLayout manageLayout;
	private TextView manageTimeText;
	private ImageView deleteButton;
	
	private RelativeLayout pictureLayout;
	private FrescoImageView coverImage;
	protected View coverMask;
	private TextView titleText;
	private LinearLayout tagLayout;
	
	private TextView viewCountText;
	TextView praiseText;
	
	private TextView topicText;
	
	private RelativeLayout footerLayout;
	private View footerLine;
	private View footerDivider;
	
	ViewGroup rootView;
	
	public ArticleSmallCoverCell(Context context) {
        super(context);

        initView();
    }
	
	protected void initView() {
		// Inflates into this view, so the layout's children become children of the cell and
		// findViews can look them up next.
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_small_news_articlecell, this);
		findViews();
		// The cover mask starts hidden; bindItem does not change it.
		coverMask.setVisibility(View.GONE);
		// The praise listener is attached once and reads the current article at click time, so
		// rebinding needs no new listener.
		praiseText.setOnClickListener(praiseClickListener);
	}

	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter) {
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
		}
		if ((data != null) && (data instanceof ListStateItem)) {
            stateItem = (ListStateItem) data;
            
            if ((stateItem.data != null) && (stateItem.data instanceof ArticleBean) ) {
            	article = (ArticleBean) stateItem.data;
            }
            
            // The ad label shows only when the item data is an ADBean.
            adLabel.setVisibility((stateItem.data instanceof ADBean) ? View.VISIBLE:View.GONE);
            
            long time = article.publishTime;
            String diff = "";
            // Example: in a CommunityNewestView with sortType 1, the row shows lastCommentTime
            // formatted plus the suffix 更新; any other parent or sort shows publishTime with no
            // suffix.
            if (this.adapter.parentView instanceof CommunityNewestView) {
            	CommunityNewestView view = (CommunityNewestView) this.adapter.parentView;
            	if (view.sortType == 1) {
            		time= article.lastCommentTime;
            		diff = "更新";
            	}
            }
            
            String timeStr = TimeUtil.formatTime(time);
            timeText.setText(timeStr+diff);
            
            timeText.setVisibility(View.VISIBLE);
		}
		
		if (article != null) {
			// In the my-created list the avatar block is hidden and the manage row shows the
			// publish time and a delete button whose tag carries the article for the parent's
			// delete listener.
			if (this.adapter.parentView instanceof MyCreateArticleView) {
				// 我创建的攻略列表(左边没有头像)
				manageTimeText.setText(TimeUtil.formatTime(article.publishTime));
				// 删除
				deleteButton.setTag(article);
				deleteButton.setOnClickListener(((MyCreateArticleView)this.adapter.parentView).deleteClickListener);
				
				avatarLayout.setVisibility(View.GONE);
				manageLayout.setVisibility(View.VISIBLE);
			}
			// Author info is filled only while the avatar block is visible, so rows in the
			// my-created list skip it.
			if (avatarLayout.getVisibility() == View.VISIBLE) {
				if (article.user != null) {
					// 头像
					FrescoImageHelper.getAvatar_S(article.user.avatar, avatarImage);
					// 用户昵称
					nicknameText.setText(article.user.nickname);
					
					avatarImage.setOnClickListener(userClickListener);
					nicknameText.setOnClickListener(userClickListener);
					
					// 用户认证
					if (article.user.userType == 4) {
						// For user type 4 the auth icon shows and the reason line appears only
						// with a non-empty authInfo; other types hide both, so a reused row drops
						// the earlier author's badge.
						if (!StringUtil.isEmpty(article.user.authInfo)) {
							reasonText.setText(article.user.authInfo);
	                    	reasonText.setVisibility(VISIBLE);
						} else {
							reasonText.setVisibility(GONE);
						}
                    	authIcon.setVisibility(VISIBLE);
                    } else {
                    	reasonText.setVisibility(GONE);
                    	authIcon.setVisibility(GONE);
                    }
				}
			}
			
			// 标题
			boolean isTop = false;
			// isTop comes from isPgcTop only in a UserArticleListView; in a community view
			// isCommunityTop can also set it, and elite comes from isCommunityElite. Example: a
			// community row with isCommunityTop true and isCommunityElite false gets
			// buildTaggedTitle(title, true, false); with both false the plain title is used.
			if (this.adapter.parentView instanceof UserArticleListView) {
				isTop = article.isPgcTop;
			}
			boolean communityElite = false;
			if (CommunityView.isCommunityView((BaseView) this.adapter.parentView)) {
				isTop = isTop || article.isCommunityTop;
				communityElite = article.isCommunityElite;
			}
			CharSequence title = (isTop || communityElite) ? ArticleBean.buildTaggedTitle(article.title, isTop, communityElite) : article.title;
			titleText.setText(title);
			
			// 封面
			if (!StringUtil.isEmpty(article.coverImg)) {
				FrescoImageHelper.getImage(article.coverImg, FrescoParam.QiniuParam.C_M, coverImage);
				pictureLayout.setVisibility(View.VISIBLE);
			} else {
				// 使用第一张图片替代
				if ((article.pictures != null) && (article.pictures.size() > 0)){
					// Without a coverImg the first picture is used, loaded with B_C_M when it is
					// prohibited and C_M otherwise, with a default placeholder; with no pictures
					// the picture area is hidden.
					ArticlePictureBean picture = article.pictures.get(0);
					FrescoParam param = new FrescoParam(picture.url,
							picture.isProhibited() ? FrescoParam.QiniuParam.B_C_M : FrescoParam.QiniuParam.C_M);
					param.DefaultImageID = R.drawable.cmt_img_defalt;
					FrescoImageHelper.getImage(param, coverImage, null);
					pictureLayout.setVisibility(View.VISIBLE);
				} else {
					pictureLayout.setVisibility(View.GONE);
				}
			}
			
			// The number shown here is the comment count.
			viewCountText.setText(StringUtil.formatCount(article.stat.commentCount));
			
			praiseText.setText(StringUtil.formatCount(article.stat.upCount));
			// Selected state reflects the article's isUp flag.
			praiseText.setSelected(article.isUp);
			
			// The topic line appears only under a RecommendAdapter whose showFooter is true, and
			// only when the article has at least one topic; just the first topic is shown.
			// Otherwise the text is cleared and hidden, so a reused row shows nothing from an
			// earlier bind.
			boolean showTopic = (this.adapter != null) && (this.adapter instanceof RecommendAdapter) 
					&& ((RecommendAdapter)this.adapter).showFooter;
			// 话题
			if (showTopic && (article.topics != null) && (article.topics.size() > 0)) {
				TopicBean topic = article.topics.get(0);
				topicText.setText("# " + topic.title);
				// The tag carries the topic so topicClickListener can open it.
				topicText.setTag(topic);
				topicText.setOnClickListener(topicClickListener);
				topicText.setVisibility(VISIBLE);
			} else {
				topicText.setText("");
				topicText.setVisibility(GONE);
			}
			
			rootView.setVisibility(View.VISIBLE);
		} else {
			// With no article the whole row is hidden.
			rootView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up child views by id in the inflated layout; must run after the inflate in initView.
	 */
	public void findViews() {
		avatarLayout = (RelativeLayout) findViewById(R.id.root_avatar);
    	avatarImage = (FrescoImageView) findViewById(R.id.img_avatar);
    	userInfoLayout = (LinearLayout) findViewById(R.id.root_info);
    	timeText = (TextView) findViewById(R.id.text_time);
    	badgeIcon = (ImageView) findViewById(R.id.img_badge);
    	adLabel = (TextView) findViewById(R.id.txt_ad_label);
    	nicknameText = (TextView) findViewById(R.id.text_nickname);
    	authIcon = (ImageView) findViewById(R.id.img_auth);
    	reasonText = (TextView) findViewById(R.id.txt_reason);
    	manageLayout = (RelativeLayout) findViewById(R.id.root_manage);
    	manageTimeText = (TextView) findViewById(R.id.txt_time);
    	deleteButton = (ImageView) findViewById(R.id.icon_btn_delete);
    	pictureLayout = (RelativeLayout) findViewById(R.id.root_pic);
    	coverImage = (FrescoImageView) findViewById(R.id.img_cover);
    	coverMask = findViewById(R.id.art_cover_mask);
    	titleText = (TextView) findViewById(R.id.text_des);
    	tagLayout = (LinearLayout) findViewById(R.id.ll_tag);
    	praiseText = (TextView) findViewById(R.id.praise_count);
    	viewCountText = (TextView) findViewById(R.id.border_count);
    	topicText = (TextView) findViewById(R.id.art_topic);
    	footerLayout = (RelativeLayout) findViewById(R.id.root_footer);
    	footerLine = findViewById(R.id.topic_line);
    	footerDivider = findViewById(R.id.view_divider);
	}
	
	OnClickListener userClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fast repeated taps are ignored. The user page opens only when the article has a user
			// with a non-empty userId, and the context is cast to ViewController.
			if (!ClickUtil.isFastClick()) {
            	switch(v.getId()) {
            		case R.id.img_avatar:
            		case R.id.text_nickname:
            		{
            			if ((article != null) && (article.user != null) && !StringUtil.isEmpty(article.user.userId)) {
            				ViewGT.openUserInfo((ViewController)getContext(), article.user);
            			}
            		}
            		break;
            		default:
            		break;
            	}
			}
		}
	};
	
	private OnClickListener topicClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!ClickUtil.isFastClick()) {
				try {
					// The topic comes from the view tag set in bindItem; any exception from the
					// cast or from opening the topic is swallowed.
					TopicBean topic = (TopicBean) v.getTag();

	            	ViewGT.openTopic((ViewController)getContext(), topic);
				} catch (Exception e) {}
            }
		}
        
    };
    
    /**
     * True while a praise request is in flight; further taps are ignored until the response
     * arrives.
     */
    boolean isPraising = false;
    private OnClickListener praiseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only on a slow tap, after UserMgr.requireLogin passes, and when an article is
			// bound.
			if (!ClickUtil.isFastClick() && UserMgr.requireLogin(getContext(), null) && (article != null)) {
	            	try {
	            		if (!isPraising) {
		            		isPraising = true;
		            		
		            		// The article is captured so the response updates the bean that was
		            		// tapped, even if the row is rebound to another article meanwhile.
		            		final ArticleBean current = article;

		            		final boolean nextUp = !current.isUp;
		            		DLOG.onEvent(UMConstant.ArticlePraiseClick, nextUp?"add":"del");
		            		API_Article.praise(current.articleId, nextUp,
		                             new JSONResponse() {
		                                 
		                                 @Override
		                                 public void onResponse(JSONObject data, int code,
		                                               String msg, boolean canceled) {
		                                     // Cleared before the result is checked, so a failed
		                                     // response still allows another tap.
		                                     isPraising = false;
		                                     
		                                     // Codes 0, 509 and 510 with non-null data all count
		                                     // as success and apply the new state locally;
		                                     // anything else shows the server message.
		                                     if ((data != null) && ( (code == 0) || (code == 509) || (code == 510))) {
		                                    	 current.isUp = nextUp;
		                                    	 
		                                    	 current.stat.upCount += nextUp ? 1 : -1;
		                                    	 // Clamped at zero: unpraising with upCount 0 gives
		                                    	 // -1, which is reset to 0.
		                                    	 if (current.stat.upCount < 0) {
		                                    		 current.stat.upCount = 0;
		                                    	 }
		                                    	 // The row is redrawn only if it still shows the
		                                    	 // captured article.
		                                    	 if (current.equals(article)) {
		                                    		 praiseText.setText(StringUtil.formatCount(current.stat.upCount));
		                                    		 praiseText.setSelected(current.isUp);
		                                    	 }
		                                    	 
		                                    	 // Event 8196 carries 1 for praise or 0 for unpraise,
		                                    	 // plus the article id.
		                                    	 EventManager.getInstance().sendEvent(8196, nextUp ? 1 : 0, 0, current.articleId);
		                                     } else {
		                                    	 ToastHelper.show(msg);
		                                     }
		                                 }
		                             });
	            		}
	            	} catch (Exception e) {}
            }
		}
        
    };
}
