/*
 * Fills one medal row from a MedalBean: the icon loaded through Fresco, the name, the intro and
 * the day it was earned. The marker for the medal on show appears only when the adapter is a
 * UserMedalListView.MedalAdapter with isSelf set and the medal's isShow is true.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.view.User.UserMedalListView;

import org.lorralix.util.TimeUtil;

/**
 * Row for one medal of a user: icon, name, intro and the day it was earned. On the user's own
 * page the medal on show is marked.
 */
public class UserMedalCell extends LinearLayout implements ListCell {

	private FrescoImageView iconView;
	private TextView nameView;
	private TextView descView;
	private TextView timeView;
	private TextView showView;

	public UserMedalCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cell_user_medal, this);
		iconView = (FrescoImageView) findViewById(R.id.fiv_icon);
		nameView = (TextView) findViewById(R.id.tv_name);
		descView = (TextView) findViewById(R.id.tv_des);
		timeView = (TextView) findViewById(R.id.tv_time);
		showView = (TextView) findViewById(R.id.tv_selected);
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		// Any other item type leaves the row as it was, including views left from a previous bind.
		if (!(obj instanceof MedalBean)) {
			return;
		}
		MedalBean medal = (MedalBean) obj;
		FrescoImageHelper.getImage(new FrescoParam(medal.icon, FrescoParam.QiniuParam.C_S), iconView, null);
		nameView.setText(medal.medalName);
		descView.setText(medal.intro);
		// A getTime of 0 or less means there is no date. The text is cleared so that a recycled
		// row shows no old date.
		timeView.setText(medal.getTime > 0 ? TimeUtil.formatDate(medal.getTime) + " 获得" : "");
		// Any other adapter type counts as not being the user's own page, so the marker stays
		// hidden.
		boolean isSelf = adapter instanceof UserMedalListView.MedalAdapter
				&& ((UserMedalListView.MedalAdapter) adapter).isSelf;
		showView.setVisibility(isSelf && medal.isShow ? View.VISIBLE : View.GONE);
	}
}
