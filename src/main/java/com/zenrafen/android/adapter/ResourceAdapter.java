/*
 * Turns a mixed list of content beans into typed list rows and renders each row with a matching
 * cell view. buildListItems picks a row type for each bean through resolveItemType. It can also
 * group pairable beans into one row per group of getItemSpan size, and it puts a header row first.
 * getView builds a cell from the stored view type and hands it the item plus the adapter itself,
 * so cells can read the adapter's public display flags and keyword. When read recording is on,
 * bound article ids collect in a set until submitReadArticles reports and clears them, and
 * openItem routes a tapped bean to the matching screen.
 */
package com.zenrafen.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.cell.resource.AdSmall2in1Cell;
import com.zenrafen.android.cell.resource.AdSmallCell;
import com.zenrafen.android.cell.resource.ArticleBigCoverCell;
import com.zenrafen.android.cell.resource.ArticleCoverInHomeCell;
import com.zenrafen.android.cell.resource.ArticleSmallCoverCell;
import com.zenrafen.android.cell.resource.ArticleUgcCell;
import com.zenrafen.android.cell.resource.ArticleUgcInHomeCell;
import com.zenrafen.android.cell.resource.CommentEliteCell;
import com.zenrafen.android.cell.resource.CommentEliteHorizontalCell;
import com.zenrafen.android.cell.resource.Link2in1Cell;
import com.zenrafen.android.cell.resource.LinkImgCell;
import com.zenrafen.android.cell.resource.ListTag_A;
import com.zenrafen.android.cell.resource.ListTag_B;
import com.zenrafen.android.cell.resource.ListTag_C;
import com.zenrafen.android.cell.resource.Topic2in1Cell;
import com.zenrafen.android.cell.resource.Topic2in1SimpleCell;
import com.zenrafen.android.cell.resource.TopicCell;
import com.zenrafen.android.cell.resource.User3in1Cell;
import com.zenrafen.android.cell.resource.UserEliteCell;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.AlbumBean;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ComicBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.LinkBean;
import com.zenrafen.android.logic.bean.ProductBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.logic.bean.VoteBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.HomeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.DataUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;

public class ResourceAdapter extends RDBaseAdapter<ListStateItem> {
	/**
	 * The ordinals of these constants are the adapter's view type numbers: they are stored in
	 * ListStateItem.viewType and turned back into constants in getView. Adding, removing or
	 * reordering constants therefore changes every view type and also getViewTypeCount.
	 */
	public enum ResourceItemType {
		ARTICLE_COVER_INHOME, ARTICLE_FEEDUGC_INHOME, // 首页文章
		ARTICLE_BIG_COVER, ARTICLE_SMALL_COVER, ARTICLE_FEEDUGC, ARTICLE_VOTE, // 文章
		TOPIC, TOPIC_2IN1, TOPIC_2IN1_SIMPLE, // 话题：单个、2合1
		AD_SMALL, AD_SMALL_2IN1, // 广告
		COMMENT_ELITE, COMMENT_ELITE_HORIZONTAL, // 评论精选
		USER, USER_3IN1, // 用户
		PRODUCT_SINGLE, PRODUCT_SINGLE_2IN1, PRODUCT_COLLECTION,PRODUCT_SUBSCRIBE, // 产品
		LINK,LINK_2IN1,
		LISTTAG_A, LISTTAG_B, LISTTAG_C // 列表标签
	}

	// 是否显示标签
	public boolean showTags = true;
	// 是否显示评论/留言
	public boolean showComments = true;
	// 是否显示头像、作者和时间
	public boolean showAuthor = true;
	// 是否显示底部数据分割线
	public boolean showBottomLine = true;
	// 是否统计阅读量
	boolean recordReads = false;
	// 已读文章列表
	HashSet<String> readArticleUrls = new HashSet<String>();

	// 关键词标记
	public String keyword = null;
	// 是否为搜索结果列表
	public boolean searchMode = false;
	// 是否高亮关键词
	public boolean highlightKeyword = false;

	public ResourceAdapter(Context context) {
		super(context);
	}

	// 把列表数据转换成list item
	public static ArrayList<ListStateItem> buildListItems(List list, AreaBean block, BaseView view) {
		ArrayList<ListStateItem> stateItems = new ArrayList<ListStateItem>();
		// A layout of 1 from the block is the only value that allows grouped rows; without a block
		// the default 2 keeps every item in its own row.
		int areaLayout = 2;
		ListStateItem tagStateItem = null;
		if (block != null) { // tag标题
			areaLayout = block.areaLayout;
			// The header row carries no bean; its title goes in key and the more link in extra,
			// and it is only added if at least one content row is built.
			tagStateItem = new ListStateItem(null);
			tagStateItem.viewType = ResourceItemType.LISTTAG_A.ordinal();
			tagStateItem.key = block.title;
			tagStateItem.extra = block.moreLink;
		}
		// An empty or null list returns null even when a block is given, so no lone header row is
		// produced.
		if (list == null || list.size() <= 0)
			return null;
		// 只根据列表第一个结果，判断是横向排列还是纵向排列
		Object item = list.get(0);
		// Only the first element decides the arrangement: for example, areaLayout 1 with a
		// TopicBean first gives span 2 and type TOPIC_2IN1 for every group, whatever the later
		// elements are.
		if (areaLayout == 1 && canPairInRow(item)) { // 尝试按照2合1方式展示数据
			int firstRowSpan = getItemSpan(item);
			ResourceItemType pairItemType = resolveItemType(item, true, view);
			if (pairItemType != null) {
				// Each group returned by splitList becomes one row under the pair type, and that
				// row holds the group object rather than a single bean.
				ArrayList pairItems = DataUtil.splitList(list, firstRowSpan, false);
				if (pairItems != null) {
					for (Object sub : pairItems)
						stateItems.add(new ListStateItem(sub, pairItemType.ordinal())); // 添加分组
				}
			}
		}

		// Single rows are the fallback both when grouping was not tried and when it produced
		// nothing; beans whose type resolves to null are left out.
		if (stateItems.size() == 0) { // 未能配对的话按照单列处理
			for (Object itemData : list) {
				ResourceItemType singleItemType = resolveItemType(itemData, false, view);
				if (singleItemType != null)
					stateItems.add(new ListStateItem(itemData, singleItemType.ordinal())); // 添加单个元素
			}
		}
		// 添加tag
		if (stateItems.size() > 0 && tagStateItem != null)
			stateItems.add(0, tagStateItem);

		// Callers get null rather than an empty list when nothing could be shown.
		return stateItems.size() > 0 ? stateItems : null;
	}

	// 横向排列时每组的元素个数
	public static int getItemSpan(Object item) {
		// Users get a span of 3 and comments get Integer.MAX_VALUE; every other bean, and null,
		// gets 2.
		int firstRowSpan = 2;
		if (item != null) {
			if (item instanceof UserBean)
				firstRowSpan = 3;
			else if (item instanceof CommentBean)
				firstRowSpan = Integer.MAX_VALUE;
		}
		return firstRowSpan;
	}

	// 根据bean获取列表item类型，forPair时使用合并样式
	public static ResourceItemType resolveItemType(Object itemData, boolean forPair, BaseView view) {
		ResourceItemType itemType = null;
		// 文章
		if (itemData instanceof ArticleBean) {
			ArticleBean articleBean = (ArticleBean) itemData;
			// Only listType 1, 2, 3, 4, 5 and 7 map to a type; any other value leaves null, so
			// buildListItems drops the article. Inside HomeView, types 1 to 4 all share the
			// in-home cover cell.
			switch (articleBean.listType) {
			case 1:
			case 3:
				itemType = (view instanceof HomeView) ? ResourceItemType.ARTICLE_COVER_INHOME : ResourceItemType.ARTICLE_BIG_COVER;
				break;
			case 2:
			case 4:
				itemType = (view instanceof HomeView) ? ResourceItemType.ARTICLE_COVER_INHOME : ResourceItemType.ARTICLE_SMALL_COVER;
				break;
			case 5:
				itemType = (view instanceof HomeView) ? ResourceItemType.ARTICLE_FEEDUGC_INHOME : ResourceItemType.ARTICLE_FEEDUGC;
				break;
			case 7:
				itemType = ResourceItemType.ARTICLE_VOTE;
				break;
			}
		} else if (itemData instanceof VoteBean) {
			// Votes get ARTICLE_VOTE whatever forPair is; getView has no case for that type, so
			// such rows get the default placeholder text view.
			itemType = ResourceItemType.ARTICLE_VOTE;
		}
		// 话题
		else if (itemData instanceof TopicBean)
			itemType = forPair ? ResourceItemType.TOPIC_2IN1 : ResourceItemType.TOPIC;
		// 评论/留言
		else if (itemData instanceof CommentBean)
			itemType = forPair ? ResourceItemType.COMMENT_ELITE_HORIZONTAL : ResourceItemType.COMMENT_ELITE;
		// 用户
		else if (itemData instanceof UserBean)
			itemType = forPair ? ResourceItemType.USER_3IN1 : ResourceItemType.USER;
		// AD广告
		else if (itemData instanceof ADBean)
			itemType = forPair ? ResourceItemType.AD_SMALL_2IN1 : ResourceItemType.AD_SMALL;
		// 链接
		else if (itemData instanceof LinkBean)
			itemType = forPair ? ResourceItemType.LINK_2IN1 : ResourceItemType.LINK;
		// 产品
		else if (itemData instanceof ProductBean) {
			ProductBean productBean = (ProductBean) itemData;
			// Types 2 and 3 ignore forPair, and only type 1 passes canPairInRow; all PRODUCT_
			// types fall to getView's default placeholder, and any other type value gives null.
			switch (productBean.type) {
			case 1:
				itemType = forPair ? ResourceItemType.PRODUCT_SINGLE_2IN1 : ResourceItemType.PRODUCT_SINGLE;
				break;
			case 2:
				itemType = ResourceItemType.PRODUCT_COLLECTION;
				break;
			case 3:
				itemType = ResourceItemType.PRODUCT_SUBSCRIBE;
				break;
			}
		}
		return itemType;
	}

	// 判断某元素是否适合并排展示
	public static boolean canPairInRow(Object item) {
		// Articles and votes are never grouped, and products only when their type is 1.
		return item instanceof UserBean || item instanceof TopicBean || item instanceof LinkBean || item instanceof CommentBean
				|| item instanceof ADBean || item instanceof ADBean || (item instanceof ProductBean && ((ProductBean) item).type == 1);
	}

	// 清除已读记录
	public void clearReadArticles() {
		readArticleUrls.clear();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		ListStateItem item = (ListStateItem) getItem(position);
		// A null item maps to 0, which is the ordinal of ARTICLE_COVER_INHOME.
		return item != null ? item.viewType : 0;
	}

	@Override
	public int getViewTypeCount() {
		// This matches the enum size, so ListView can keep a recycling pool for every ordinal that
		// getItemViewType can return.
		return ResourceItemType.values().length;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setSearchResult(boolean searchResult) {
		this.searchMode = searchResult;
	}

	/**
	 * 设置是否记录阅读量<br/>
	 * 一个列表如果不需要每个item的阅读量，就不必开启此功能
	 * 
	 * @param recordReads
	 */
	public void setRecordReads(boolean recordReads) {
		this.recordReads = recordReads;
	}

	/**
	 * 提交阅读记录，只需整个操作周期提交一次即可
	 */
	public void submitReadArticles() {
		// After reporting, the set is cleared so a later call does not report the same ids again;
		// nothing is sent when no id has been collected.
		if (readArticleUrls != null && readArticleUrls.size() > 0) {
			API_Article.reportRead(readArticleUrls, null);
			clearReadArticles();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// 创建对应类型的cell
		if (v == null) {
			// A cell is only built when no recycled view is passed in; ListView hands back views
			// of the same view type, so a recycled view is already the right cell class.
			ResourceItemType itemType = ResourceItemType.values()[getItemViewType(position)];
			switch (itemType) {
			case AD_SMALL:
				v = new AdSmallCell(context);
				break;
			case AD_SMALL_2IN1:
				v = new AdSmall2in1Cell(context);
				break;
			case ARTICLE_BIG_COVER:
				v = new ArticleBigCoverCell(context);
				break;
			case ARTICLE_COVER_INHOME:
				v = new ArticleCoverInHomeCell(context);
				break;
			case ARTICLE_SMALL_COVER:
				v = new ArticleSmallCoverCell(context);
				break;
			case ARTICLE_FEEDUGC:
				v = new ArticleUgcCell(context);
				break;
			case ARTICLE_FEEDUGC_INHOME:
				v = new ArticleUgcInHomeCell(context);
				break;
			case TOPIC:
				v = new TopicCell(context);
				break;
			case TOPIC_2IN1:
				v = new Topic2in1Cell(context);
				break;
			case TOPIC_2IN1_SIMPLE:
				v = new Topic2in1SimpleCell(context);
				break;
			case COMMENT_ELITE:
				v = new CommentEliteCell(context);
				break;
			case COMMENT_ELITE_HORIZONTAL:
				v = new CommentEliteHorizontalCell(context);
				break;
			case USER:
				v = new UserEliteCell(context);
				break;
			case USER_3IN1:
				v = new User3in1Cell(context);
				break;
			case LINK:
				v = new LinkImgCell(context);
				break;
			case LINK_2IN1:
				v = new Link2in1Cell(context);
				break;
			case LISTTAG_A:
				v = new ListTag_A(context);
				break;
			case LISTTAG_B:
				v = new ListTag_B(context);
				break;
			case LISTTAG_C:
				v = new ListTag_C(context);
				break;
			// Types without a cell here, the vote and product types, get a 50dp placeholder text
			// view; it is not a ListCell, so nothing is bound into it.
			default:
				TextView textView = new TextView(context);
				textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(50.0F, context)));
				textView.setBackgroundColor(0x80edd531);
				textView.setTextColor(0xffffffff);
				textView.setText("当前版本不支持");
				textView.setGravity(Gravity.CENTER);
				v = textView;
				break;
			}
		}
		// 受keyword影响的cell使用高亮
		try {
			// The keyword is pushed before bindItem on every call, so a recycled cell picks up the
			// current keyword before it draws its data.
			if (v instanceof LightKeywordCell)
				((LightKeywordCell) v).setKeyword(getKeyword());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 更新数据
		try {
			// The same item is used for binding and, when recordReads is on and it holds an
			// ArticleBean, for recording its article id.
			ListStateItem dataBean = (ListStateItem) getItem(position);
			// The adapter is passed along so the cell can read showTags, showComments, showAuthor,
			// searchMode, highlightKeyword and the other public state.
			if (v instanceof ListCell)
				((ListCell) v).bindItem(dataBean, position, this);
			// 是否需要显示底部10px分割线
			if (!showBottomLine) {
				// The divider is looked up by id inside the cell, and cells without that view are
				// left as they are.
				View bottomLine = v.findViewById(R.id.item_bottom_line_10);
				if (bottomLine != null && !showBottomLine && bottomLine.getVisibility() != View.GONE)
					bottomLine.setVisibility(View.GONE);
			}
			// 统计阅读量
			if (recordReads && dataBean != null && dataBean.data instanceof ArticleBean)
				recordReadArticle((ArticleBean) dataBean.data);
		} catch (Exception e) {
			// A failure in binding, hiding the divider or recording is only logged, and the view
			// is still returned to the list.
			e.printStackTrace();
		}
		return v;
	}

	private void recordReadArticle(ArticleBean articleBean) {
		if (articleBean != null) {
			// Articles without an id are skipped, and the set keeps each id once, so an article
			// bound repeatedly is reported a single time per submit.
			if (!StringUtil.isEmpty(articleBean.articleId)) {
				readArticleUrls.add(articleBean.articleId);
			}
		}
	}

	/**
	 * A null item does nothing, and exceptions while opening are only logged. For ADBean and
	 * LinkBean the controller is cast to Context, so it must be one. startMode (ADBean) or openMode
	 * (LinkBean) 2 opens a web page, and any other value goes through LinkScheme.
	 */
	public static void openItem(Object item, ViewController vc) {
		if (item != null) {
			try {
				if (item instanceof ArticleBean) { // 打开文章
					ViewGT.openArticleDetails(vc, (ArticleBean) item);
				} else if (item instanceof TopicBean) {// 打开话题
					ViewGT.openTopic(vc, (TopicBean) item);
				}
				// 打开AD
				else if (item instanceof ADBean) {
					if (((ADBean) item).startMode == 2)
						ViewGT.openUrl((Context) vc, ((ADBean) item).outLink);
					else
						LinkScheme.open((Context) vc, ((ADBean) item).outLink, true);
				}
				// 打开评论
				else if (item instanceof CommentBean) {
					CommentBean commentBean = (CommentBean) item;
					// A comment opens its article only when it carries one with a non-empty id;
					// otherwise the tap does nothing.
					if (commentBean.article != null && !StringUtil.isEmpty(commentBean.article.articleId))
						ViewGT.openArticleDetails(vc, commentBean.article);
				}
				// 打开用户详情
				else if (item instanceof UserBean) {
					ViewGT.openUserInfo(vc, (UserBean) item);
				}
				// 产品不处理
				else if (item instanceof ProductBean) {
				}
				// 打开链接
				else if (item instanceof LinkBean) {
					LinkBean linkBean = (LinkBean) item;
					if (linkBean.openMode == 2)
						ViewGT.openUrl((Context) vc, linkBean.linkUrl);
					else
						LinkScheme.open((Context) vc, linkBean.linkUrl, true);
				}
				// 投票不处理
				else if (item instanceof VoteBean) {
				}else if (item instanceof AlbumBean) {
					AlbumBean albumBean = (AlbumBean) item;
					// Albums and comics open as web pages titled with the bean's title, using the
					// URL the bean builds.
					ViewGT.openWebPage(vc, albumBean.title, albumBean.getAlbumUrl());
				}else if (item instanceof ComicBean) {
					ComicBean comic = (ComicBean) item;
					ViewGT.openWebPage(vc, comic.title, comic.getComicUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
