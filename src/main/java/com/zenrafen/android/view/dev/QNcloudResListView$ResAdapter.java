package com.zenrafen.android.view.dev;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.StringUtil;

/**
 * Row adapter for bucket entries. It reads baseUrl from the owning view.
 */
class QNcloudResListView$ResAdapter extends RDBaseAdapter<QNcloudResListView$QnResBean> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call, including nulls, to clear
		// old values.
		if (convertView == null) {
			convertView = LayoutInflater.from(view.getContext()).inflate(
					R.layout.qn_res_list_item, null);
		}
		FrescoImageView iconView = (FrescoImageView) convertView
				.findViewById(R.id.icon);
		TextView keyView = (TextView) convertView.findViewById(R.id.key);
		TextView mimeTypeView = (TextView) convertView
				.findViewById(R.id.mime_type);
		TextView putTimeView = (TextView) convertView
				.findViewById(R.id.put_time);
		TextView fileSizeView = (TextView) convertView
				.findViewById(R.id.file_size);
		QNcloudResListView$QnResBean res = this.getItem(position);
		// Only images load a thumbnail from their URL. Every other type shows the bundled
		// placeholder.
		if (!StringUtil.isEmpty(res.mimeType) && res.mimeType.startsWith("image")) {
			String url = view.baseUrl + res.key;
			FrescoImageHelper.getImage(url, FrescoParam.QiniuParam.C_S,
					iconView);
		} else {
			FrescoImageHelper.getImage("res:///" + R.drawable.jm_ic_work_offline, FrescoParam.QiniuParam.C_S,
					iconView);
		}
		keyView.setText(res.key);
		mimeTypeView.setText(res.mimeType);
		putTimeView.setText(res.formattedTime);
		fileSizeView.setText(res.fileSize);
		return convertView;
	}

	/**
	 * Set only by the constructor and needed in getView for both the context and baseUrl.
	 */
	QNcloudResListView view;

	QNcloudResListView$ResAdapter(QNcloudResListView view) {
		this.view = view;
	}

}
