/*
 * Full-height overlay offering three publish types. Tapping a type dismisses the dialog and opens
 * the matching publish screen with the topics given to setTopics; tapping the background only
 * dismisses. It also derives slideDistance from the owner's screen height, and
 * TypeAnimatorUpdateListener reads that value to move a view. The owner activity must be both a
 * BaseActivity and a ViewController, as the casts require.
 */
package com.zenrafen.android.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.ViewController;

public class PublishArticleChooseTypeDialog extends BaseDialog implements
		View.OnClickListener
{
	ViewGroup contentView;
	private LinearLayout typeLayoutFirst;
	private LinearLayout typeLayoutSecond;
	private LinearLayout typeLayoutThird;
	int bottomOffset = 0;
	int screenHeight = 0;
	int slideDistance = 0;
	ArrayList<TopicBean> topics;

	public PublishArticleChooseTypeDialog(Activity activity)
	{
		this(activity, R.style.GbDialog2);
	}

	public PublishArticleChooseTypeDialog(Activity activity, int theme)
	{
		super(activity, theme);

		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// ARGB color: white at alpha 0xD8, so the activity shows faintly through.
		mWindow.setBackgroundDrawable(new ColorDrawable(0xD8FFFFFF));
		mWindow.setAttributes(lp);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		// Must come before initContent, which inflates and measures through getOwnerActivity.
		this.setOwnerActivity(activity);
		initContent();
	}

	private void initContent()
	{
		contentView = (ViewGroup) LayoutInflater.from(getOwnerActivity())
				.inflate(R.layout.layout_publish_select_type, null);
		setContentView(contentView);
		bindViews(contentView);
		bottomOffset = PhoneUtil.dip2px(120.0F, this.getOwnerActivity());
		screenHeight = ((BaseActivity) getOwnerActivity()).screenHeight;
		// Integer division; for example, screenHeight 1920 with a 360 px offset gives (1920 - 360)
		// / 2 = 780.
		slideDistance = (screenHeight - bottomOffset) / 2;
		// The root view's id matches no case in onClick, so a background tap only dismisses.
		contentView.setOnClickListener(this);
		typeLayoutFirst.setOnClickListener(this);
		typeLayoutSecond.setOnClickListener(this);
		typeLayoutThird.setOnClickListener(this);
	}

	private void bindViews(View view)
	{
		typeLayoutFirst = (LinearLayout) view.findViewById(R.id.layout_first);
		typeLayoutSecond = (LinearLayout) view.findViewById(R.id.layout_second);
		typeLayoutThird = (LinearLayout) view.findViewById(R.id.layout_third);
	}

	public void setTopics(ArrayList<TopicBean> aTopics)
	{
		topics = aTopics;
	}

	@Override
	public void onClick(View v)
	{
		// Taps that ClickUtil places within 500 ms of a previous click are ignored entirely,
		// including the dismiss.
		if (ClickUtil.isFastClick(500L))
		{
			return;
		}
		dismiss();
		switch (v.getId())
		{
		case R.id.layout_first:
			// The first two types open the same publish screen and differ only in the boolean;
			// topics is null if setTopics was never called.
			ViewGT.openUgcPublish(topics, true, (ViewController) getOwnerActivity());
			break;
		case R.id.layout_second:
			ViewGT.openUgcPublish(topics, false, (ViewController) getOwnerActivity());
			break;
		case R.id.layout_third:
			ViewGT.openTipoffPublish((ViewController) getOwnerActivity());
			break;
		}

	}

	@Override
	public void show()
	{
		super.show();
	}

}
