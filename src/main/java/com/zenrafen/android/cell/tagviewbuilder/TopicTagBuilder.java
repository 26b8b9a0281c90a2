/*
 * Builds the single-line topic tag TextViews: ellipsized at the end, 13dip text in one fixed
 * colour, centred, at least minHeight tall. minHeight is set to 16dip on the first createTagView
 * call while it is still zero or negative. getTagHeight reports minHeight, so it returns 0 until a
 * tag has been built.
 */
package com.zenrafen.android.cell.tagviewbuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.lorralix.runtime.RT;
import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.tagcells.TagCells.TagviewBuilder;

public class TopicTagBuilder implements TagviewBuilder {
    private Context context;
    int minHeight;

    @Override
    public int getTagHeight() {
        return minHeight;
    }

    @Override
    public TextView createTagView(int index) {
        if (minHeight <= 0)
            minHeight = PhoneUtil.dip2px(16, RT.appContext);
        // The application context is used whenever context is null.
        TextView res = new TextView(context != null ? context : RT.appContext);
        res.setEllipsize(TextUtils.TruncateAt.END);
        res.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        res.setTextColor(0xFF37E3A4);
        res.setGravity(Gravity.CENTER);
        int padding = PhoneUtil.dip2px(0, RT.appContext);
        res.setPadding(padding, 0, padding, 0);
        res.setSingleLine();
        // Setting only a minimum height lets a larger font grow the tag beyond 16dip.
        res.setMinHeight(minHeight);
        return res;

    }

    @Override
    public void onTagLayout(TextView textview, int i, int j, int k, int l) {

    }

}
