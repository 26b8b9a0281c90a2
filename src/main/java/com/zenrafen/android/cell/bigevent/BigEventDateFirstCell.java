/*
 * Shows the first date header of the big-event timeline, which also carries the sort-order toggle.
 * The date is formatted once from a millisecond timestamp in item.data and cached in item.key, as
 * in the plain date cell. The item also supplies the toggle's behaviour: item.extra is the click
 * listener for the order control, and item.selected decides which icon and label it shows. The
 * cell only wires the listener and draws the state; the listener's owner flips item.selected and
 * rebinds.
 */
package com.zenrafen.android.cell.bigevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * 大事件列表-首个日期Cell（带排序切换）
 */
public class BigEventDateFirstCell extends LinearLayout implements ListCell {

    private TextView dateView;
    private TextView orderText;
    /**
     * Last ListStateItem accepted by bindItem; data of any other type leaves it unchanged.
     */
    ListStateItem item;
    private ImageView orderIcon;
    private LinearLayout orderLayout;

    public BigEventDateFirstCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        this.dateView = (TextView) findViewById(R.id.date_txt);
        this.orderIcon = (ImageView) findViewById(R.id.order_icon);
        this.orderText = (TextView) findViewById(R.id.order_txt);
        this.orderLayout = (LinearLayout) findViewById(R.id.order_layout);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.cell_bigevent_date_first, this);
        findViews();
    }

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {

        if (data != null && (data instanceof ListStateItem)) {
            item = (ListStateItem) data;
        }
        if (item != null) {
            // Formatting runs only while item.key is empty. The result, "M.d" for this year or
            // "yyyy.M.d" otherwise, is stored back on the item for later binds.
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
            try {
                // The cast and all the toggle updates share one try block. If extra is not a
                // View.OnClickListener, the ClassCastException skips the rest of the block, and
                // the icon and label keep whatever they showed before.
                View.OnClickListener listener = (View.OnClickListener) item.extra;
                orderLayout.setOnClickListener(listener);
                orderLayout.setEnabled(true);

                // Selected shows icon_order with the "顺序" label; unselected shows icon_revert with
                // "倒序".
                if (item.selected) {
                    orderIcon.setImageResource(R.drawable.icon_order);
                    orderText.setText("顺序");
                } else {
                    orderIcon.setImageResource(R.drawable.icon_revert);
                    orderText.setText("倒序");
                }
            } catch (Exception e) {
            }
        }
    }

}
