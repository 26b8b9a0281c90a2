/*
 * Wraps one row's data with per-row UI flags, the view type that adapters use to choose a cell,
 * and a spare extra object.
 */
package com.zenrafen.android.adapter;

public class ListStateItem<T> {
	public T data;

	public int state = 0;

	public boolean selected = false;

	public boolean simpleStyle = false;
	
	public String key = null;
	
	/** 默认itemViewType为0 */
	public int viewType = 0;
	
	/** 附加对象 */
	public Object extra;

	public ListStateItem(T data) {
		this.data = data;
	}
	
	public ListStateItem(T data, int type) {
		this.data = data;
		this.viewType = type;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && getClass() == o.getClass()) {
			@SuppressWarnings("unchecked")
			ListStateItem<T> item = (ListStateItem<T>) o;
			// Only data is compared, so items with equal data but different viewType or flags
			// count as equal.
			return data != null ? data.equals(item.data) : item.data == null;
		}
		return false;
	}
}
