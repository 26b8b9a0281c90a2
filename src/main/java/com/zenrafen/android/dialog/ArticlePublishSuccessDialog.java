/*
 * Centred success tip at 85% of the screen width. It closes on a tap on its container, or after a
 * delay set with setAutoDismiss.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;

/**
 * 发布成功的提示，点一下或者到时间自动消失
 */
public class ArticlePublishSuccessDialog extends BaseDialog {

	public ArticlePublishSuccessDialog(Context context) {
		super(context, R.style.EventCount_Dialog);
		setContentView(R.layout.dialog_article_publish_success);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (PhoneUtil.getScreenWidth(context) * 0.85);
		params.gravity = Gravity.CENTER;
		onWindowAttributesChanged(params);
		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * setAutoDismiss posts message 0 to this handler, which is built with this dialog.
	 */
	private Handler handler = new DismissHandler(this);

	/**
	 * Each call restarts the timer.
	 */
	public void setAutoDismiss(long delayMills) {
		// A pending message is dropped first, so only the latest delay counts.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayMills);
	}
}
