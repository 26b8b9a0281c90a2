/*
 * Row views implement this so an adapter can fill them with an item.
 */
package com.zenrafen.android.adapter;

import android.widget.BaseAdapter;

public interface ListCell {
	public void bindItem(Object obj, int position, BaseAdapter adapter);
}
