/*
 * Flow layout for tags. setTagList builds one TextView per tag and adds it as a child. onMeasure
 * and onLayout place the tags left to right and start a new line when the next tag plus the
 * horizontal gap would pass the available width. Both passes use the same wrap rule, so layout
 * reproduces the lines that measure counted. A TagviewBuilder set before setTagList supplies the
 * views and a minimum line height, and it is told each tag's position after layout.
 */
package org.lorralix.widget.tagcells;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrafen.android.R;

import java.util.ArrayList;

/**
 * 标签流式布局：标签从左到右排列，一行放不下时换行
 */
public class TagCells extends ViewGroup {

	/**
	 * 决定每个标签的样子
	 */
	public interface TagviewBuilder {

		/** 每行的最小高度，0表示按标签自身高度 */
		public int getTagHeight();

		/** 创建第index个标签的视图，文字由TagCells设置 */
		public TextView createTagView(int index);

		/**
		 * 标签排好位置后调用
		 *
		 * @param maxWidth   一行可用的宽度
		 * @param totalWidth 本行排到这个标签为止已用的宽度
		 * @param spaceWidth 标签之间的横向间距
		 */
		public void onTagLayout(TextView tagView, int position, int maxWidth, int totalWidth, int spaceWidth);
	}

	/**
	 * Read while views are built and on every measure and layout; setting it after setTagList
	 * leaves the existing views as plain TextViews.
	 */
	private TagviewBuilder tagviewBuilder;
	private TagOnClickListener tagClickListener;
	private ArrayList<TagObj> tagList = new ArrayList<TagObj>();
	/** 标签横向间距 */
	private int divideHorizontal;
	/** 行间距 */
	private int divideVertical;

	public TagCells(Context context) {
		this(context, null);
	}

	public TagCells(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both gaps default to 10dp when the attributes are absent.
		int def = (int) (10 * context.getResources().getDisplayMetrics().density);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagCells);
		divideHorizontal = array.getDimensionPixelSize(R.styleable.TagCells_divide_horizontal, def);
		divideVertical = array.getDimensionPixelSize(R.styleable.TagCells_divide_vertical, def);
		array.recycle();
	}

	public void setTagviewBuilder(TagviewBuilder builder) {
		this.tagviewBuilder = builder;
	}

	public void setTagClickListener(TagOnClickListener listener) {
		this.tagClickListener = listener;
	}

	public void clear() {
		tagList.clear();
		removeAllViews();
	}

	public void setTagList(ArrayList<TagObj> tags) {
		removeAllViews();
		// The list is copied, so later changes to the caller's list have no effect here; null
		// gives an empty list.
		tagList = tags != null ? new ArrayList<TagObj>(tags) : new ArrayList<TagObj>();
		for (int i = 0; i < tagList.size(); i++) {
			final TagObj tag = tagList.get(i);
			final int position = i;
			final TextView tagView = tagviewBuilder != null ? tagviewBuilder.createTagView(i) : new TextView(getContext());
			tagView.setText(tag.text);
			tagView.setSelected(tag.selected);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagClickListener != null) {
						// The listener is read at click time, so it may be set after the tags. The
						// position is the tag's index in the list.
						tagClickListener.onTagClick(tag, tagView, position);
					}
				}
			});
			addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int getMinLineHeight() {
		return tagviewBuilder != null ? tagviewBuilder.getTagHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit every tag fits on one line.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int minLineHeight = getMinLineHeight();

		int lineWidth = 0;
		int lineHeight = 0;
		int widest = 0;
		int height = 0;
		boolean hasLine = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			// A line is as tall as its tallest tag, and each tag counts as at least the builder's
			// tag height.
			int h = Math.max(child.getMeasuredHeight(), minLineHeight);
			// The first tag of a line always stays on it, so a tag wider than the line gets a line
			// to itself. Example: with maxWidth 300 and a gap of 10, a line at 250 followed by a
			// tag of 60 gives 320 > 300, so the tag wraps.
			if (hasLine && lineWidth + divideHorizontal + w > maxWidth) {
				// 换行
				height += lineHeight + divideVertical;
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth = hasLine ? lineWidth + divideHorizontal + w : w;
				lineHeight = Math.max(lineHeight, h);
			}
			hasLine = true;
			widest = Math.max(widest, lineWidth);
		}
		// The last line's height is added here; with no visible children the height is only the
		// padding.
		height += lineHeight;
		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int minLineHeight = getMinLineHeight();
		int count = getChildCount();
		int lineStart = 0;
		int top = getPaddingTop();
		while (lineStart < count) {
			// Collect one line, then place it with each tag centred in the line's height.
			int lineEnd = lineStart;
			int lineWidth = 0;
			int lineHeight = 0;
			boolean hasTag = false;
			while (lineEnd < count) {
				View child = getChildAt(lineEnd);
				if (child.getVisibility() != GONE) {
					int w = child.getMeasuredWidth();
					if (hasTag && lineWidth + divideHorizontal + w > maxWidth) {
						break;
					}
					lineWidth = hasTag ? lineWidth + divideHorizontal + w : w;
					lineHeight = Math.max(lineHeight, Math.max(child.getMeasuredHeight(), minLineHeight));
					hasTag = true;
				}
				lineEnd++;
			}
			int x = getPaddingLeft();
			for (int i = lineStart; i < lineEnd; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				// Tags are centred vertically: a 30-pixel tag in a 40-pixel line sits 5 below the
				// line's top.
				int y = top + (lineHeight - h) / 2;
				child.layout(x, y, x + w, y + h);
				x += w;
				if (tagviewBuilder != null && child instanceof TextView) {
					// totalWidth is the width used up to and including this tag, before the gap
					// after it. The position passed is the child index, which also counts GONE
					// children.
					tagviewBuilder.onTagLayout((TextView) child, i, maxWidth, x - getPaddingLeft(), divideHorizontal);
				}
				x += divideHorizontal;
			}
			top += lineHeight + divideVertical;
			lineStart = lineEnd;
		}
	}

}
