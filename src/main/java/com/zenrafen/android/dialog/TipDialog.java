/*
 * Two-button dialog that closes itself and then reports the choice. The quit button calls onCancel
 * and the right button calls onConfirm on the listener, if one is set.
 */
package com.zenrafen.android.dialog;

import android.view.View;

import com.zenrafen.android.R;

public class TipDialog extends BaseDialog implements
		android.view.View.OnClickListener {

	BaseDialogOnclicklistener listener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_button:
			dismiss();
			if (listener != null) {
				listener.onCancel(this);
			}
			break;
		case R.id.right_button:
			dismiss();
			if (listener != null) {
				listener.onConfirm(this);
			}
			break;
		default:
			break;
		}
	}

	protected TipDialog() {
		super(null, 0);
	}

}
