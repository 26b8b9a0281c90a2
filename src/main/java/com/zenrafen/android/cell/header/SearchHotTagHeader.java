package com.zenrafen.android.cell.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import java.util.ArrayList;

import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class SearchHotTagHeader extends LinearLayout {
    private TextView titleText;
    private RelativeLayout subtitleLayout;
    private TagCells tagCells;
    /**
     * Public so outside code can reach the block that setTags shows and hides.
     */
    public LinearLayout contentLayout;


    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.subtitleLayout = (RelativeLayout) findViewById(R.id.layout_subtitle);
        this.tagCells = (TagCells) findViewById(R.id.tagcell);
        this.contentLayout = (LinearLayout) findViewById(R.id.layout_content);
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.header_search_hot_tag, this);
        initViews();
        // Hidden until setTags gets at least one tag.
        contentLayout.setVisibility(View.GONE);
    }

    public SearchHotTagHeader(Context context) {
        super(context);
        init();
    }

    public void setTags(ArrayList<TagObj> tags) {
        // Null or empty input only hides the block; tags already in the cells are left in place.
        if (tags == null || tags.size() == 0) {
            contentLayout.setVisibility(View.GONE);
        } else {
            tagCells.clear();
            // The builder is attached on every call, ahead of the new list.
            tagCells.setTagviewBuilder(tagBuilder);
            tagCells.setTagList(tags);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOnTagClickListener(TagOnClickListener onClickListener) {
        this.tagCells.setTagClickListener(onClickListener);
    }

    /**
     * getTagHeight returns 0 and onTagLayout does nothing, so the chip sizes come from the padding
     * and text set in createTagView.
     */
    TagCells.TagviewBuilder tagBuilder = new TagCells.TagviewBuilder() {

        @Override
        public int getTagHeight() {
            return 0;
        }

        @Override
        public TextView createTagView(int position) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            setTagTextColor(tv, position);
            tv.setGravity(Gravity.CENTER);
            styleTagBackground(tv, position);
            // 25dp horizontal and 10dp vertical padding around the text.
            int padding = PhoneUtil.dip2px(25f, getContext());
            int padding_top = PhoneUtil.dip2px(10f, getContext());
            tv.setPadding(padding, padding_top, padding, padding_top);
            tv.setSingleLine();
            return tv;
        }

        @Override
        public void onTagLayout(TextView tv, int position, int maxWidth, int totalWidth, int spaceWidth) {

        }

        private void styleTagBackground(View tv, int position) {
            GradientDrawable bgdrawable = new GradientDrawable();
            // Every chip gets the same 1.5dp black outline whatever its position.
            bgdrawable.setStroke(PhoneUtil.dip2px(1.5f, getContext()), Color.BLACK);
            tv.setBackgroundDrawable(bgdrawable);
        }

        private void setTagTextColor(TextView tv, int position) {
            // Pressed is listed first because a ColorStateList uses the first matching entry; the
            // empty set matches every other state. Both colors are the same, so pressing does not
            // change the text color.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };
            int[] colors = new int[]{
                    0xFF333333,
                    0xFF333333
            };
            tv.setTextColor(new ColorStateList(states, colors));
        }
    };


}
