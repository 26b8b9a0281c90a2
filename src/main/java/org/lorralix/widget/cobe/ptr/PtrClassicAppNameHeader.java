/*
 * The default header plus an app-name text from the same layout, set to the app_name string and
 * made visible; every pull state behaves as in the parent.
 */
package org.lorralix.widget.cobe.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenrafen.android.R;

/**
 * 在默认下拉头部的提示上方显示应用名
 */
public class PtrClassicAppNameHeader extends PtrClassicDefaultHeader {

	public PtrClassicAppNameHeader(Context context) {
		this(context, null);
	}

	public PtrClassicAppNameHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView appName = (TextView) findViewById(R.id.ptr_classic_header_app_name);
		appName.setText(R.string.app_name);
		appName.setVisibility(View.VISIBLE);
	}

}
