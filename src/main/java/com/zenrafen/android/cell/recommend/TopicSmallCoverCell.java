/*
 * Shows one topic as a row with a cover icon, a "# "-prefixed title, its intro and a discussion
 * count, highlighting a search keyword in the title and intro. The keyword arrives through
 * setKeyword and bindItem reads it, so setKeyword must run before bindItem for a bind to
 * highlight; the keyword then stays on the cell for later binds until it is set again.
 */
package com.zenrafen.android.cell.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.LightKeywordCell;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.TopicBean;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.StringUtil;

/**
 * 小图模式, 支持关键字高亮
 */
public class TopicSmallCoverCell extends LinearLayout implements LightKeywordCell, ListCell {
	
	ViewGroup rootView;
	
	ListStateItem stateItem;
	
	RDBaseAdapter adapter;
	TopicBean topic;
	/**
	 * Search term set by setKeyword; empty or null gives plain text.
	 */
	String keyword;
	
	private FrescoImageView coverImage;
	private TextView titleText;
	
	private TextView discussText;
	private TextView descText;
	
	public RelativeLayout footerLayout;
	public View badgeView;

	public TopicSmallCoverCell(Context context) {
		super(context);

		initView();
	}

	protected void initView() {
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_small_news_topiccell, this);
		findViews();
	}

	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter) {
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
		}
		if ((data != null) && (data instanceof ListStateItem)) {
            stateItem = (ListStateItem) data;
            
            if ((stateItem.data != null) && (stateItem.data instanceof TopicBean) ) {
            	topic = (TopicBean) stateItem.data;
            }
		}
		
		if (topic != null) {
			// With a non-empty keyword both title and intro go through StringUtil.highlight with
			// color #ED5E31; the title is highlighted together with its "# " prefix.
			if (!StringUtil.isEmpty(keyword)) {
				titleText.setText(StringUtil.highlight("# " + topic.title, keyword, "#ED5E31"));
				descText.setText(StringUtil.highlight(topic.intro, keyword, "#ED5E31"));
			} else {
				titleText.setText("# " + topic.title);
				descText.setText(topic.intro);
			}

			// The icon is loaded at C_M, with a placeholder chosen from the topic by
			// TopicBean.pickPlaceholderIcon.
			FrescoParam param = new FrescoParam(topic.icon);
			param.DefaultImageID = TopicBean.pickPlaceholderIcon(topic);
			param.setQiniuParam(QiniuParam.C_M);
			FrescoImageHelper.getImage(param, coverImage, null);
			
			// The discussion count is the topic's articleCount formatted by StringUtil.formatCount
			// with 讨论 appended.
			discussText.setText(StringUtil.formatCount(topic.articleCount) + "讨论");

			rootView.setVisibility(View.VISIBLE);
		} else {
			// With no topic the whole row is hidden.
			rootView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up views in the layout inflated by initView, so it must run after the inflate.
	 */
	public void findViews() {
		coverImage = (FrescoImageView) findViewById(R.id.img_cover);
		titleText = (TextView) findViewById(R.id.text_des);
		discussText = (TextView) findViewById(R.id.txt_counter);
		descText = (TextView) findViewById(R.id.txt_desc);

		footerLayout = (RelativeLayout) findViewById(R.id.root_footer);
		badgeView = findViewById(R.id.rank_badge);
	}

	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
