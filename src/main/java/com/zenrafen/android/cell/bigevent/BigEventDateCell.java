/*
 * Shows one date header row in the big-event timeline. bindItem takes a ListStateItem whose data
 * is a millisecond timestamp, formats it into item.key the first time, and puts that key into the
 * single date text view.
 */
package com.zenrafen.android.cell.bigevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

import java.text.ParseException;
import java.util.Date;

import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

/*
 * 大事件列表-日期Cell
 */
public class BigEventDateCell extends LinearLayout implements ListCell {

    private TextView dateView;
    /**
     * Kept across binds, so a later bindItem call with unusable data still shows the last valid
     * item.
     */
    ListStateItem item;

    public BigEventDateCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        this.dateView = (TextView) findViewById(R.id.date_txt);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_bigevent_date,
                this);
        findViews();
    }

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {

        if (data != null && (data instanceof ListStateItem)) {
            item = (ListStateItem) data;
        }
        if (item != null) {
            // The formatted text is cached in item.key, so formatting runs only while the key is
            // empty and later rebinds reuse it. The "M.d" pattern gives month and day without
            // leading zeros; a timestamp outside the current year also gets a "yyyy." prefix.
            if (StringUtil.isEmpty(item.key)) {
                try {
                    long t = (Long) item.data;
                    if (TimeUtil.isThisYear(t)) {
                        item.key = TimeUtil.format(new Date(t), "M.d");
                    } else {
                        item.key = TimeUtil.format(new Date(t), "yyyy.M.d");
                    }
                } catch (ParseException e) {
                }
            }
            this.dateView.setText(item.key);
        }
    }

}
