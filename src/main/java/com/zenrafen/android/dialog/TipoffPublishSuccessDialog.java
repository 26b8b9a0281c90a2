/*
 * Centered success dialog that closes when its container is tapped, and that can schedule message
 * 0 on its handler through dismissDelayed.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;

public class TipoffPublishSuccessDialog extends BaseDialog {
	private LinearLayout container;

	public TipoffPublishSuccessDialog(Context context) {
		super(context, R.style.EventCount_Dialog);
		setContentView(R.layout.dialog_tipoffpublishsuccess);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is 85% of the screen; for example, a 1080 px screen gives 918 px.
		params.width = (int) (PhoneUtil.getScreenWidth(context) * 0.85);
		params.gravity = Gravity.CENTER;
		onWindowAttributesChanged(params);
		initViews();

	}

	private void initViews() {
		container = (LinearLayout) findViewById(R.id.container);
	}

	private Handler handler = new DismissHandler(this);

	/**
	 * Removing any pending message 0 first means a new call restarts the delay instead of queuing
	 * a second message.
	 */
	public void dismissDelayed(long delayMills) {
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayMills);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is looked up in the constructor, so it is already set when this runs.
		container.setOnClickListener(new DismissClickListener(this));
	}
}
