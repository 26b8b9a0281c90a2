package com.zenrafen.android.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.RDBaseAdapter;

/**
 * Shows each share item as an icon and a label, reusing convertView instead of inflating again.
 */
public class ShareDialog$ShareItemAdapter extends RDBaseAdapter<ShareDialog$ShareItemBean> {
	final ShareDialog dialog;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the item root's layout_ attributes are not applied.
			convertView = LayoutInflater.from(dialog.getContext()).inflate(
					R.layout.common_share_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.share_icon);
		TextView textView = (TextView) convertView
				.findViewById(R.id.textView_Title);
		ShareDialog$ShareItemBean item = getItem(position);
		icon.setImageResource(item.iconRes);
		textView.setText(item.label);
		return convertView;
	}

	public ShareDialog$ShareItemAdapter(ShareDialog dialog) {
		super();
		this.dialog = dialog;
	}

}
