/*
 * Shows one topic as a small row with a cover icon and a title prefixed by "# ", taking the
 * TopicBean from a ListStateItem in bindItem. initView inflates the layout into the cell and
 * findViews then caches its child views; bindItem fills only the title and icon and hides the row
 * when no topic is held.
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
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.TopicBean;

import org.lorralix.RDBaseAdapter;

public class TopicSmallCover2Cell extends LinearLayout implements
		ListCell {
	
	ViewGroup rootView;
	
	ListStateItem stateItem;
	
	RDBaseAdapter adapter;
	TopicBean topic;
	
	private FrescoImageView coverImage;
	private TextView titleText;

	private View footerLine;
	private View footerDivider;
	
	private RelativeLayout footerLayout;
	
	private View badgeView;

	public TopicSmallCover2Cell(Context context) {
		super(context);

		initView();
	}

	/**
	 * Looks up views by id in the layout inflated by initView, so it must run after the inflate.
	 */
	private void findViews() {
		coverImage = (FrescoImageView) findViewById(R.id.img_cover);
		titleText = (TextView) findViewById(R.id.text_des);
		footerLine = findViewById(R.id.topic_line);
		footerDivider = findViewById(R.id.view_divider);
		footerLayout = (RelativeLayout) findViewById(R.id.root_footer);
		badgeView = findViewById(R.id.rank_badge);
	}

	protected void initView() {
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_small_news_topiccell2, this);
		findViews();
	}

	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter) {
		// The adapter is kept only when it is an RDBaseAdapter.
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
		}
		if ((data != null) && (data instanceof ListStateItem)) {
            stateItem = (ListStateItem) data;
            
            // The topic field is replaced only when the item holds a TopicBean.
            if ((stateItem.data != null) && (stateItem.data instanceof TopicBean) ) {
            	topic = (TopicBean) stateItem.data;
            }
		}
		
		if (topic != null) {
			titleText.setText("# " + topic.title);
			
			// The icon is loaded at C_M, with a placeholder chosen from the topic by
			// TopicBean.pickPlaceholderIcon.
			FrescoParam param = new FrescoParam(topic.icon);
			param.DefaultImageID = TopicBean.pickPlaceholderIcon(topic);
			param.setQiniuParam(QiniuParam.C_M);
			FrescoImageHelper.getImage(param, coverImage, null);

			rootView.setVisibility(View.VISIBLE);
		} else {
			// With no topic the whole row is hidden.
			rootView.setVisibility(View.GONE);
		}
	}
}
