/*
 * A header that shows hot search tags as dark rounded chips in a TagCells widget. The whole tag
 * area stays hidden until setTags gets a non-empty list, and it hides again on a null or empty
 * list. Clicks go to the listener set through setOnTagClickListener. Each chip is built by
 * tagBuilder.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import java.util.ArrayList;

import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

/**
 * 发现页的热门搜索Header：黑底标签，没有标签时隐藏
 */
public class SearchHotTagHeaderBlack extends LinearLayout {
    private TextView titleText;
    private TagCells tagCells;
    public LinearLayout tagsContainer;

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.tagCells = (TagCells) findViewById(R.id.tagcell);
        this.tagsContainer = (LinearLayout) findViewById(R.id.layout_content);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.header_search_hot_tag_black, this);
        initViews();
        // Hidden until setTags receives a non-empty list.
        tagsContainer.setVisibility(View.GONE);
    }

    public SearchHotTagHeaderBlack(Context context) {
        super(context);
        init();
    }

    /**
     * Null and empty lists are treated the same: the tag area is hidden and the existing tags are
     * left in TagCells.
     */
    public void setTags(ArrayList<TagObj> tags) {
        if (tags == null || tags.size() == 0) {
            tagsContainer.setVisibility(View.GONE);
        } else {
            // Tags from an earlier call are cleared before the builder and the new list are
            // installed.
            tagCells.clear();
            tagCells.setTagviewBuilder(tagBuilder);
            tagCells.setTagList(tags);
            tagsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * tagCells is set in the constructor, so this call works on any constructed header, before or
     * after setTags.
     */
    public void setOnTagClickListener(TagOnClickListener onClickListener) {
        this.tagCells.setTagClickListener(onClickListener);
    }

    /**
     * Field initializers run before the constructor body, so tagBuilder already exists when init
     * runs and setTags can pass it.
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
            tv.setTextColor(0xFFFFFFFF);
            tv.setGravity(Gravity.CENTER);
            GradientDrawable bgdrawable = new GradientDrawable();
            bgdrawable.setColor(0xFF222222);
            bgdrawable.setCornerRadius(PhoneUtil.dip2px(2f, getContext()));
            tv.setBackgroundDrawable(bgdrawable);
            int padding = PhoneUtil.dip2px(15f, getContext());
            int padding_top = PhoneUtil.dip2px(8f, getContext());
            tv.setPadding(padding, padding_top, padding, padding_top);
            tv.setSingleLine();
            return tv;
        }

        @Override
        public void onTagLayout(TextView tv, int position, int maxWidth, int totalWidth, int spaceWidth) {

        }
    };
}
