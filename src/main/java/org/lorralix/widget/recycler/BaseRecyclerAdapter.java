/*
 * Base RecyclerView adapter holding a list of items, with an optional looping mode and item click
 * callbacks. In looping mode the reported count is huge and every position maps back onto the list
 * by modulo, so the list appears endless. Binding hands each item to a BaseViewHolder and, when a
 * listener is set, attaches a click handler that reports the bound position.
 */
package org.lorralix.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * When true, getItemCount reports Integer.MAX_VALUE for a non-empty list and getItem wraps
	 * positions.
	 */
	boolean                                  looping       = false;

	ArrayList<T>                             items         = new ArrayList<T>();

	OnItemClickListener itemClickListener;

	/**
	 * Returns null for an empty list or, outside looping mode, for a position outside 0..size-1.
	 */
	public T getItem(int position) {
		T t = null;
		if (items != null && items.size() != 0) {
			if (looping) {
				// Example: with 3 items, position 7 gives index 1.
				position %= items.size();
				t = items.get(position);
			} else if (items != null && position < items.size() && position >= 0) {
				t = items.get(position);
			}
		}
		return t;
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	public void bindClickListener(RecyclerView.ViewHolder cell, final int pos) {
	    if(itemClickListener!=null) {
	        // The position is stored in the view's tag and read back on click, so a recycled view
	        // reports the position it was bound to last. In looping mode this is the unwrapped
	        // adapter position, such as 7 rather than 1.
	        cell.itemView.setTag(pos);
	        cell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    itemClickListener.onItemClick(v, pos);
                }
            });
	    }
	}
	
	public void addItems(List<T> data) {
		if (items == null) {
			items = new ArrayList<T>();
		}
		// Appends without any change notification to RecyclerView; clear does the same, so callers
		// must notify the adapter themselves.
		items.addAll(data);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
	    this.itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		int size = 0;
		if (looping) {
			if (items != null && items.size() != 0) {
				// An empty list reports 0 even in looping mode, so getItem is never asked to take
				// a modulo by zero.
				size = Integer.MAX_VALUE;
			}
		} else {
			if (items != null) {
				size = items.size();
			}
		}
		return size;
	}

	@SuppressWarnings("unchecked")
    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder cell, int position) {
		if (cell != null && cell instanceof BaseViewHolder) {
			((BaseViewHolder) cell).bind(getItem(position), this);
		}

		// Click wiring is redone on every bind so the tag always carries the current position.
		if(itemClickListener!=null) {
		    bindClickListener(cell, position);
		}

	}

}
