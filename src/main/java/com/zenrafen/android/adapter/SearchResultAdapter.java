/*
 * Builds search result rows. Each item's viewType is a SearchResultViewType ordinal that selects a
 * spacer line, one of two subtitle styles, or a topic, article or user cell. Rows that implement
 * LightKeywordCell get the adapter's keyword before they are bound, so setKeyword should come
 * before the list is refreshed. After binding, topic and article cells hide their bottom separator
 * when the next row is a spacer or a type A subtitle.
 */
package com.zenrafen.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenrafen.android.R;
import com.zenrafen.android.cell.ListSubTitle_A;
import com.zenrafen.android.cell.ListSubTitle_B;
import com.zenrafen.android.cell.SearchArticleSmallCoverCell;
import com.zenrafen.android.cell.UserBaseCell;
import com.zenrafen.android.cell.recommend.TopicSmallCoverCell;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;

public class SearchResultAdapter extends RDBaseAdapter<ListStateItem> {
	public SearchResultAdapter(Context context) {
		super(context);
	}

	/**
	 * 高亮关键词
	 **/
	public String keyword = null;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public enum SearchResultViewType {
		/** 分割线 **/
		type_line,
		/** 分隔标题类型 **/
		type_sub_title_A,
		/** 分隔标题_B类型 **/
		type_sub_title_B,
		/** 专题类型 **/
		type_topic,
		/** 文章类型 **/
		type_article,
		/** 用户类型 **/
		type_user;
	}

	@Override
	public int getItemViewType(int position) {
		ListStateItem item = getItem(position);
		// The stored viewType is used as an index into SearchResultViewType.values(), so it must
		// be a valid ordinal.
		return item.viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int type = getItemViewType(position);
			SearchResultViewType itemType = SearchResultViewType.values()[type];
			// 根据item不同类型来处理相对应的view
			switch (itemType) {
			case type_line:
				// The spacer is a plain full-width View, 10dp converted to pixels; it implements
				// neither cell interface, so nothing is bound to it.
				convertView = new View(context);
				convertView
						.setBackgroundResource(R.drawable.bg_light_gray_line_item);
				int height = PhoneUtil.dip2px(10.0F, context);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
				break;
			case type_sub_title_A:
				convertView = new ListSubTitle_A(context);
				break;
			case type_sub_title_B:
				convertView = new ListSubTitle_B(context);
				break;
			case type_topic:
				// Topic cells drop their footer and use badgeView as a light gray separator, which
				// binding later shows or hides.
				convertView = new TopicSmallCoverCell(context);
				((TopicSmallCoverCell) convertView).footerLayout.setVisibility(View.GONE);
				((TopicSmallCoverCell) convertView).badgeView.setVisibility(View.VISIBLE);
				((TopicSmallCoverCell) convertView).badgeView.setBackgroundResource(R.drawable.bg_light_gray_line_item);
				break;
			case type_user:
				convertView = new UserBaseCell(context);
				break;
			case type_article:
				// Article cells hide badgeLayout and use footerView as the separator that binding
				// toggles.
				convertView = new SearchArticleSmallCoverCell(context);
				((SearchArticleSmallCoverCell)convertView).badgeLayout.setVisibility(View.GONE);
				((SearchArticleSmallCoverCell)convertView).footerView.setVisibility(View.VISIBLE);
				((SearchArticleSmallCoverCell)convertView).footerView.setBackgroundResource(R.drawable.bg_light_gray_line_item);
				break;
			}
		}
		try {
			// The keyword is set before bindItem, so the bind can use it.
			if (convertView instanceof LightKeywordCell) {
				((LightKeywordCell) convertView).setKeyword(getKeyword());
			}
			if (convertView instanceof ListCell) {
				ListCell cell = (ListCell) convertView;
				cell.bindItem(getItem(position), position, this);
				// 下一项是分割线或分隔标题时隐藏本项的分割线
				boolean isBottom = position + 1 < getCount()
						&& (getItemViewType(position + 1) == SearchResultViewType.type_line
								.ordinal() || getItemViewType(position + 1) == SearchResultViewType.type_sub_title_A
								.ordinal());

				// E.g. with 5 rows, row 4 has no next row, so isBottom is false and its separator
				// shows; if row 3 is type_line, row 2 hides its separator.
				if (convertView instanceof TopicSmallCoverCell) {
					
					((TopicSmallCoverCell) convertView).badgeView
							.setVisibility(isBottom ? View.GONE : View.VISIBLE);
				} else if (convertView instanceof SearchArticleSmallCoverCell) {
					
					((SearchArticleSmallCoverCell) convertView).footerView
					.setVisibility(isBottom ? View.GONE : View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per constant, six in all, matching the ordinals stored in items.
		return SearchResultViewType.values().length;
	}
}
