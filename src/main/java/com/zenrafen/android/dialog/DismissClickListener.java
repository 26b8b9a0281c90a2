/*
 * Click handler that closes the given TipoffPublishSuccessDialog whenever the view it is attached
 * to is tapped.
 */
package com.zenrafen.android.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final TipoffPublishSuccessDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	DismissClickListener(TipoffPublishSuccessDialog dialog) {
		super();
		this.dialog = dialog;
	}

}
