/*
 * Adapter behind ActionSheet's list that reads rows straight from the sheet's items list, so items
 * must be non-null when the ListView first asks for the count. Each row view shows element 0 as
 * its text, coloured by element 2 when the row has at least three elements and by a default colour
 * otherwise. The divider is hidden under the last row.
 */
package com.zenrafen.android.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrafen.android.R;

class SheetAdapter extends BaseAdapter {
    final ActionSheet actionSheet;

    SheetAdapter(ActionSheet actionsheet) {
        super();
        actionSheet = actionsheet;
    }

    public Object[] getRow(int i) {
        return actionSheet.items.get(i);
    }

    @Override
    public int getCount() {
        return actionSheet.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; ActionSheet finds the row by position through getItem instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflated with a null parent, so layout_ attributes on the item layout's root are not
            // applied.
            view = LayoutInflater.from(actionSheet.getContext()).inflate(
                    R.layout.action_sheet_dialog_list_item_cell, null);
        } else {
            view = convertView;
        }
        TextView textView = (TextView) view.findViewById(R.id.item_title);
        textView.setText(getRow(position)[0].toString());

        if (getRow(position).length >= 3) {
            textView.setTextColor(actionSheet.getContext().getResources()
                    .getColor((Integer) getRow(position)[2]));
        } else {
            textView.setTextColor(actionSheet.getContext().getResources()
                    .getColor(R.color.dialog_sheet_normal_color));
        }

        View divider = view.findViewById(R.id.item_divier_line);
        // Example: with three rows, positions 0 and 1 show a divider and position 2 hides it.
        divider.setVisibility(position == getCount() - 1 ? View.GONE
                : View.VISIBLE);
        return view;
    }
}
