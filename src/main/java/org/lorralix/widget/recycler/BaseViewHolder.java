/*
 * View holder that forwards a bound item, together with the holder's position, to its item view
 * when that view is a ListCell.
 */
package org.lorralix.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrafen.android.adapter.ListCell;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Object obj, BaseRecyclerAdapter adapter) {
        if (itemView instanceof ListCell) {
            ListCell cell = (ListCell) itemView;
            // Other item views receive nothing; the third argument is always null here.
            cell.bindItem(obj, getPosition(), null);
        }
    }

}
