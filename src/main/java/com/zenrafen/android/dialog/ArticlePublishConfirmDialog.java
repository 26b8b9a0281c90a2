/*
 * Confirm dialog shown before publishing. It is centred at 85% of the screen width, and its
 * confirm and cancel buttons dismiss it and then call the listener with this dialog. setTopics
 * shows a suggested-topic picker, built once as an ArticlePublishAddTopicView inside
 * topicContainer, or hides that part when the list is null or empty.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewParam;

/**
 * 发布前的确认框。还没选话题时可以从推荐的话题里点一个（topicView.selectedTopic），确认后由
 * listener读取
 */
public class ArticlePublishConfirmDialog extends BaseDialog implements View.OnClickListener
{
	private TextView topicHintView;
	private FrameLayout topicContainer;
	private TextView confirmButton;
	private TextView cancelButton;
	public ArticlePublishAddTopicView topicView;
	/**
	 * When null, the buttons only dismiss the dialog.
	 */
	BaseDialogOnclicklistener listener;

	public ArticlePublishConfirmDialog(Context context)
	{
		super(context, R.style.GbDialog);
		this.setCancelable(true);
		// Back cancels the dialog; touches outside it do not.
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_article_publish_confirm);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 85% of the screen width, like the other tip dialogs.
		lp.width = (int) (PhoneUtil.getScreenWidth(context) * .85);
		lp.gravity = Gravity.CENTER;
		// Applies the changed width and gravity to the window.
		this.onWindowAttributesChanged(lp);
		topicHintView = (TextView) findViewById(R.id.dialog_topic_hint);
		topicContainer = (FrameLayout) findViewById(R.id.dialog_topic_container);
		confirmButton = (TextView) findViewById(R.id.dialog_confirm);
		cancelButton = (TextView) findViewById(R.id.dialog_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The topic part starts hidden until setTopics gets a list.
		setTopics(null);
	}

	/**
	 * 推荐的话题；null或空时不显示选话题的部分
	 */
	public void setTopics(ArrayList<TopicBean> topics)
	{
		if (topics == null || topics.size() == 0)
		{
			topicHintView.setVisibility(View.GONE);
			topicContainer.setVisibility(View.GONE);
			return;
		}
		// Made once and then reused, so later calls refill the same view and keep its
		// selectedTopic.
		if (topicView == null)
		{
			topicView = new ArticlePublishAddTopicView(getContext(), new ViewParam());
			topicContainer.addView(topicView);
		}
		// That setTopics also hides the picker's own title, since this dialog has its own hint.
		topicView.setTopics(topics);
		topicHintView.setVisibility(View.VISIBLE);
		topicContainer.setVisibility(View.VISIBLE);
	}

	public void setOnDialogClickListener(BaseDialogOnclicklistener clickListener)
	{
		listener = clickListener;
	}

	@Override
	public void onClick(View v)
	{
		// Dismissed first, then the listener reads the chosen topic from this dialog.
		switch (v.getId())
		{
		case R.id.dialog_confirm:
			dismiss();
			if (listener != null)
			{
				listener.onConfirm(this);
			}
			break;
		case R.id.dialog_cancel:
			dismiss();
			if (listener != null)
			{
				listener.onCancel(this);
			}
			break;
		}
	}
}
