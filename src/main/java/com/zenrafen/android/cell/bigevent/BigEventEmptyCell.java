/*
 * Adds blank space at the end of the big-event timeline so that a short list still reaches the
 * bottom of the screen. The space below the cover is the activity's screenHeight minus the list
 * view's coverHeight. The cell estimates the rows above it from their view types at fixed dp
 * heights and caches that sum in item.state. It then sets its spacer's height to the gap between
 * the two. The cell depends on its context being a BaseActivity and on the adapter being an
 * RDBaseAdapter whose parentView is a TopicBigEventListView; both are cast directly.
 */
package com.zenrafen.android.cell.bigevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.view.topic.TopicBigEventListView;
import com.zenrafen.android.view.topic.TopicBigEventListView.BigeventTimeLineAdapter.TimeLineItemType;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseActivity;

/*
 * 大事件列表-末尾空白Cell
 */
public class BigEventEmptyCell extends LinearLayout implements ListCell {

    private View spacerView;
    private View placeholderView;
    private TextView textView;
    ListStateItem item;
    /**
     * Space available below the cover, in pixels; recomputed on every bind.
     */
    int remainingHeight = 0;

    public BigEventEmptyCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        spacerView = findViewById(R.id.spacer);
        placeholderView = findViewById(R.id.placeholder_view);
        this.textView = (TextView) findViewById(R.id.empty_txt);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.cell_bigevent_empty, this);
        findViews();
    }

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (data != null && (data instanceof ListStateItem)) {
            item = (ListStateItem) data;
        }
        if (item != null) {

            // item.selected picks the footer caption: "故事的最开始" when set, "To be continued"
            // otherwise.
            if (item.selected) {
                textView.setText("故事的最开始");
            } else {
                textView.setText("To be continued");
            }

            RDBaseAdapter rdAdapter = (RDBaseAdapter) adapter;
            remainingHeight = ((BaseActivity) getContext()).screenHeight
                    - ((TopicBigEventListView) rdAdapter.parentView).coverHeight;

            // A state of 0 means the row heights have not been summed yet. A sum that comes out as
            // 0 is therefore recomputed on every bind.
            if (item.state == 0) {
                try {
                    int height = 0;
                    int count = rdAdapter.getCount();
                    // Stops at count - 1, so the item at the final adapter position is not
                    // counted.
                    for (int i = 0; i < count - 1; i++) {
                        ListStateItem tempItem = (ListStateItem) rdAdapter
                                .getItem(i);
                        // 计算全部的高度
                        TimeLineItemType type = TimeLineItemType.values()[tempItem.viewType];
                        switch (type) {
                            case DATE_FIRST:
                                // DATE_FIRST, DATE and EVENT rows count as 68, 38 and 100 dp.
                                // Types outside those three add nothing.
                                height += PhoneUtil.dip2px(68.0F, getContext());
                                break;
                            case DATE:
                                height += PhoneUtil.dip2px(38.0F, getContext());
                                break;
                            case EVENT:
                                height += PhoneUtil.dip2px(100.0F, getContext());
                                break;
                            default:
                                break;
                        }
                        // Once the rows fill the space, no spacer is needed. The loop stops and
                        // the sum so far is cached on this cell.
                        if (height >= remainingHeight) {
                            break;
                        }
                    }
                    // The cached sum is stored in item.state. If an exception escapes the loop,
                    // this line is skipped and state stays 0.
                    item.state = height;
                } catch (Exception e) {
                }
            }

            // 内容高度不足剩余高度时，用空白填满差值
            if (item.state < remainingHeight) {
                // Example: a screenHeight of 1920 and a coverHeight of 600 leave 1320 px. At
                // density 1, one DATE_FIRST row and two EVENT rows give 268, so the spacer becomes
                // 1320 - 268 = 1052 px.
                int spaceCellHeight = remainingHeight - item.state;
                LayoutParams params = (LayoutParams) spacerView
                        .getLayoutParams();
                params.height = spaceCellHeight;
                spacerView.setLayoutParams(params);
            } else {
                LayoutParams params = (LayoutParams) spacerView
                        .getLayoutParams();
                params.height = 0;
                spacerView.setLayoutParams(params);
            }
        }
    }
}
