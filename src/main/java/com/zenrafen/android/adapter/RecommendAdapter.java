/*
 * Builds the recommendation feed. Each item's viewType is a RecommendItemType ordinal that chooses
 * one of ten cell classes, created only when no recycled view is passed in. Every row that
 * implements ListCell is bound, and then the divider flags can hide a cell's divider views, found
 * by id. While observers are being registered, the adapter also listens for event 8196, updates
 * matching articles' isUp flag and up count in place, and redraws.
 */
package com.zenrafen.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.zenrafen.android.R;
import com.zenrafen.android.cell.ListSubTitle_B;
import com.zenrafen.android.cell.recommend.ADSmallCoverCell;
import com.zenrafen.android.cell.recommend.ArticleAudioCell;
import com.zenrafen.android.cell.recommend.ArticleBigCoverCell;
import com.zenrafen.android.cell.recommend.ArticleImageGridCell;
import com.zenrafen.android.cell.recommend.ArticleSmallCoverCell;
import com.zenrafen.android.cell.recommend.ArticleVideoCell;
import com.zenrafen.android.cell.recommend.TopicSmallCover2Cell;
import com.zenrafen.android.cell.recommend.TopicSmallCoverCell;
import com.zenrafen.android.cell.recommendvuser.RecommendVuser2in1Cell;
import com.zenrafen.android.logic.bean.ArticleBean;

import org.lorralix.RDBaseAdapter;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;

public class RecommendAdapter extends RDBaseAdapter<ListStateItem>{
	public RecommendAdapter(Context context) {
		super(context);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public enum RecommendItemType{
		/** 推荐。大封面  **/
		ARTICLE_BIG_COVER,
		/** 推荐。视频  **/
		ARTICLE_VIDEO,
		/** 推荐。 规则的小封面 **/
		ARTICLE_SMALL_COVER,
		/** 推荐。音频  **/
		ARTICLE_AUDIO,
		/** 推荐。 短文（图片组成） **/
		ARTICLE_FEEDUGC,
		/** 推荐。 专辑   **/
		TOPIC,
		/** 专辑内推荐。 专辑   **/
		TOPIC_IN_INDEX,
		/** 广告。 左对齐 **/
		AD_SMALL,
		/** 列表标题。静态TAG  **/
		LISTTAG_B,
		/** 推荐。 推荐V用户两个一行   **/
		RECOMMEND_VUSER_2IN1;
	}
	
	public boolean showHeader = true;
	public boolean showFooter = true;
	/** 是否显示分割线，可传入false隐藏 默认显示 **/
	public boolean showDivider = true;
	/** 是否显示列表小分割线，可传入false显示为cell原有分割线 默认显示 **/
	public boolean showSubDivider = true;

	@Override
	public int getItemViewType(int position) {
		ListStateItem item = (ListStateItem) getItem(position);
		// A null item falls back to type 0, which is ARTICLE_BIG_COVER.
		int type = 0;
		if (item != null) {
			type = ((ListStateItem<?>) item).viewType;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int type = getItemViewType(position);
			// The ordinal must lie within the enum, e.g. 8 gives LISTTAG_B.
			RecommendItemType itemType = RecommendItemType.values()[type];

			// 根据item不同类型来处理相对应的view
			switch (itemType) {
			
			case ARTICLE_BIG_COVER://预览大图
				convertView = new ArticleBigCoverCell(context);
				break;
			
			case ARTICLE_SMALL_COVER://预览小图
				convertView = new ArticleSmallCoverCell(context);
				break;
			case ARTICLE_VIDEO://视频
				convertView = new ArticleVideoCell(context);
				break;
			case ARTICLE_AUDIO://音频
				convertView = new ArticleAudioCell(context);
				break;
			case ARTICLE_FEEDUGC://短文
				convertView = new ArticleImageGridCell(context);
				break;
			
			case TOPIC:
				convertView = new TopicSmallCoverCell(context);
				break;
			
			case TOPIC_IN_INDEX:
				convertView = new TopicSmallCover2Cell(context);
				break;
				
			case AD_SMALL:
				convertView = new ADSmallCoverCell(context);
				break;
				
			case LISTTAG_B:
				convertView = new ListSubTitle_B(context);
				break;
			case RECOMMEND_VUSER_2IN1:
				convertView = new RecommendVuser2in1Cell(context);
				break;
			}
		}

		try {
			if (convertView instanceof ListCell) {
				ListCell cell = (ListCell) convertView;
				cell.bindItem(getItem(position), position, this);
			}
			//设置分割线隐藏
			if (!showDivider || !showSubDivider) {
				View cell_divider = convertView.findViewById(R.id.cell_divider);
				if (cell_divider != null && !showDivider) {
					// Views whose divider is already GONE are left as they are; nothing here makes
					// a hidden divider visible again.
					if (cell_divider.getVisibility() != View.GONE) {
						cell_divider.setVisibility(View.GONE);
					}
				}
				
				View cell_sub_divider = convertView.findViewById(R.id.cell_sub_divider);
				if (cell_sub_divider != null && !showSubDivider) {
					if (cell_sub_divider.getVisibility() != View.GONE) {
						// The swap runs only on the pass that first hides the sub divider, because
						// later passes see it already GONE.
						cell_sub_divider.setVisibility(View.GONE);
						//当隐藏了小分隔行，则将原有分隔行显示为小隔行
						cell_divider.setBackgroundResource(R.drawable.bg_light_gray_line_item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/** 别处赞了或取消赞(事件8196, arg1 1赞 0取消, data文章id)，列表里的同一篇文章跟着变 */
	EventListener praiseListener = new EventListener() {
		@Override
		public void onEvent(int eventId, int up, int arg2, Object articleId) {
			for (ListStateItem item : getData()) {
				// Only articles whose isUp differs from the event are changed, so a repeated event
				// is not counted twice; e.g. isUp false, upCount 5, up=1 becomes isUp true,
				// upCount 6.
				if (item.data instanceof ArticleBean && articleId.equals(((ArticleBean) item.data).articleId)
						&& ((ArticleBean) item.data).isUp != (up == 1)) {
					ArticleBean article = (ArticleBean) item.data;
					article.isUp = up == 1;
					// Math.max keeps the count at 0 or above, e.g. a cancel at count 0 stays 0.
					article.stat.upCount = Math.max(0, article.stat.upCount + (article.isUp ? 1 : -1));
				}
			}
			// Redraws after every event, whether or not any article matched.
			notifyDataSetChanged();
		}
	};

	// 列表显示着(接上了本adapter)时才听事件
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// The same listener instance and event id are used here and in removeListener, so the
		// removal matches this registration.
		EventManager.getInstance().addListener(8196, praiseListener);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		EventManager.getInstance().removeListener(8196, praiseListener);
	}

	@Override
	public int getViewTypeCount() {
		// One view type per RecommendItemType constant, ten in all.
		return RecommendItemType.values().length;
	}
}
