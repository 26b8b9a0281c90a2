/*
 * List cell that shows two recommended users side by side, each half filled by its own
 * VuserItemHolder. The adapter passes a ListStateItem whose data is the left UserBean and whose
 * extra is the right one. A null right user hides only that half. Both halves share one
 * FollowClickListener. The adapter's parent view is kept so FollowResponse can tag its event with
 * it.
 */
package com.zenrafen.android.cell.recommendvuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.UserBean;

import org.lorralix.RDBaseAdapter;

public class RecommendVuser2in1Cell extends LinearLayout implements ListCell {
    public RecommendVuser2in1Cell(Context context) {
        super(context);
        init();
    }

    ViewGroup rootView;
    private View leftView, rightView;
    private VuserItemHolder leftHolder, rightHolder;

    public void init() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        rootView = (ViewGroup) mInflater.inflate(
                R.layout.recommend_vuser_2in1_cell,
                this);
        leftView = findViewById(R.id.recommend_vuser_2in1_cell_left);
        rightView = findViewById(R.id.recommend_vuser_2in1_cell_right);
        leftHolder = new VuserItemHolder(this, leftView);
        rightHolder = new VuserItemHolder(this, rightView);
    }

    /**
     * Field initializers run before the constructor body calls init, so this listener already
     * exists when the holders attach it to their buttons.
     */
    OnClickListener followClickListener = new FollowClickListener(this);
    ViewGroup adapterParent;

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        try {
            // The parent is recorded on every bind, even for items that are then hidden. It stays
            // current when the same cell is bound by another adapter.
            if (adapter instanceof RDBaseAdapter) {
                adapterParent = ((RDBaseAdapter) adapter).parentView;
            } else {
                adapterParent = null;
            }
            // Any item that is not a ListStateItem hides the whole cell.
            if (item == null || !(item instanceof ListStateItem)) {
                rootView.setVisibility(View.GONE);
                return;
            }

            stateItem = (ListStateItem<UserBean>) item;
            leftUser = stateItem.data;
            rightUser = (UserBean) stateItem.extra;
            leftHolder.bind(leftUser);
            rightHolder.bind(rightUser);
            // Made visible again because an earlier bind may have hidden the cell.
            rootView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    ListStateItem<UserBean> stateItem;
    UserBean leftUser, rightUser;
}
