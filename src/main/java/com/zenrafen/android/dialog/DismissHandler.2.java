package com.zenrafen.android.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * Bound to the creating thread's looper. what 0 dismisses, other values are ignored, and failures
 * are only printed.
 */
class DismissHandler extends Handler {

	final TipoffPublishSuccessDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		try {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	DismissHandler(TipoffPublishSuccessDialog dialog) {
		super();
		this.dialog = dialog;
	}

}
