/*
 * Compound tab button that inflates an icon, a title label, an indicator view and a badge into
 * itself, then configures them from the XML tab_button attributes. The title is hidden when
 * absent, and the icon is sized from two dimension attributes. The badge shows a formatted count
 * only when it is positive.
 */
package org.lorralix.widget.tabhost.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.util.StringUtil;

public class MainTabButton extends RelativeLayout {

	private TextView tag;
	private ImageView icon;
	private View redIndicator;
	private boolean isSelect;
	 private TextView badgeText;
		
	public MainTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public MainTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Skips init, so no child views are inflated and the child fields stay null; setBadgeCount
	 * needs one of the constructors that take attributes.
	 */
	public MainTabButton(Context context) {
		super(context);
		isSelect = false;
	}

	private void init(Context context, AttributeSet attrs) {
		isSelect = false;
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's views directly to the button.
		View mContent = mInflater.inflate(2130903148, this);

		icon = (ImageView)mContent.findViewById(R.id.icon);
		tag = (TextView)mContent.findViewById(R.id.tag);
		redIndicator = mContent.findViewById(R.id.red_indicator);
		badgeText = (TextView) mContent.findViewById(R.id.tab_badge_text);
		
		//read style
		Resources res = getResources();
		// Attributes are read by index within the tab_button styleable.
		TypedArray array = res.obtainAttributes(attrs, R.styleable.tab_button);
		Drawable imgDrawable = array.getDrawable(4);
		String tagStr =array.getString(0);
		
		// Missing dimensions fall back to WRAP_CONTENT, so an unset size lets the icon follow its
		// drawable.
		int width = array.getDimensionPixelSize(2, 
				LayoutParams.WRAP_CONTENT);
		int height = array.getDimensionPixelSize(3, 
				LayoutParams.WRAP_CONTENT);
		
		// All values have been copied out above, so the array can be recycled before they are
		// applied.
		array.recycle();
		
		// GONE rather than INVISIBLE, so a button without a title gives the label no space.
		if (tagStr == null || tagStr.length() == 0) {
			tag.setVisibility(View.GONE);
		} else {
			tag.setText(tagStr);
			tag.setVisibility(View.VISIBLE);
		}
		
		icon.setImageDrawable(imgDrawable);
		
		ViewGroup.LayoutParams lp = icon.getLayoutParams();
		lp.width = width;
		lp.height = height;
		icon.setLayoutParams(lp);
	}
		
	public void setBadgeCount(long count) {
		badgeText.setText(StringUtil.formatCount(count));
		// Zero or negative counts hide the badge, though its text is still updated.
		badgeText.setVisibility(count > 0?View.VISIBLE:View.GONE);		
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
	
}
