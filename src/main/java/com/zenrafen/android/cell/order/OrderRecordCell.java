/*
 * Shows one order record row: bindItem stores the adapter and the OrderBean, then fills in the
 * order number, a minus-prefixed price and the creation time. It then shows either the album cover
 * and album title, or no cover and the order description.
 */
package com.zenrafen.android.cell.order;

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
import com.zenrafen.android.logic.bean.AlbumBean;
import com.zenrafen.android.logic.bean.OrderBean;

import java.util.Date;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class OrderRecordCell extends LinearLayout implements ListCell {

	/**
	 * Cast before any data check, so whatever adapter is passed to bindItem must be an
	 * RDBaseAdapter.
	 */
	RDBaseAdapter adapter;
	OrderBean order;

	private TextView orderNumberView;
	private FrescoImageView coverView;
	private TextView titleView;
	private TextView timeView;
	private TextView priceView;

	public OrderRecordCell(Context context) {
		super(context);

		initView();
	}

	/**
	 * find views
	 */
	private void findViews() {
		orderNumberView = (TextView) findViewById(R.id.tv_order_number);
		coverView = (FrescoImageView) findViewById(R.id.fiv_cover);
		titleView = (TextView) findViewById(R.id.tv_title);
		timeView = (TextView) findViewById(R.id.tv_time);
		priceView = (TextView) findViewById(R.id.tv_price);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.cell_order_record, this);
		findViews();

	}

	@Override
	public void bindItem(Object data, int position, BaseAdapter baseAdapter) {
		adapter = (RDBaseAdapter) baseAdapter;

		if (data != null && data instanceof OrderBean) {
			order = (OrderBean) data;
		} else {
			order = null;
		}
		// With no order, the views are left untouched and keep whatever they showed before.
		if (order == null) {
			return;
		}

		orderNumberView.setText(order.orderNo);
		// The price is turned into a string before formatting, and the "- " prefix shows it as an
		// amount paid.
		priceView.setText("- " + StringUtil.formatPrice("" + order.price));
		try {
			// If building or formatting the date fails, the exception is swallowed and the time
			// view keeps its previous text.
			timeView.setText(TimeUtil.format(new Date(order.createTime), "yyyy-MM-dd HH:mm"));
		} catch (Exception e) {
		}

		// Only an AlbumBean resource shows a cover; any other resource, including null, hides the
		// cover and uses the order description as the title.
		if (order.resource instanceof AlbumBean) {
			AlbumBean album = (AlbumBean) order.resource;
			FrescoImageHelper.getImage(album.coverImg, FrescoParam.QiniuParam.Z_MAX_M, coverView);
			coverView.setVisibility(View.VISIBLE);
			titleView.setText(album.title);
		} else {
			coverView.setVisibility(View.GONE);
			titleView.setText(order.description);
		}
	}

}
