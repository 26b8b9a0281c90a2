/*
 * Centered confirm/cancel dialog built from layout_gb_tip_dialog_b, 85% of screen width, that back
 * presses and outside touches cannot close. setTitle and setMessage fill and reveal views that
 * start hidden. A tap on either button dismisses the dialog, then calls onConfirm or onCancel on
 * the listener if one was set.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;

public class GbTipDialog_B extends BaseDialog implements
		View.OnClickListener
{
	public TextView confirmButton;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelButton;
	BaseDialogOnclicklistener listener;

	public GbTipDialog_B(Context context)
	{
		super(context, R.style.GbDialog);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		// Must come before initViews, whose findViewById calls search the current content.
		setContentView(R.layout.layout_gb_tip_dialog_b);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a 720 px wide screen gives (int)(720 * 0.85) = 612 px.
		lp.width = (int) (PhoneUtil.getScreenWidth(context) * .85);
		lp.gravity = Gravity.CENTER;
		this.onWindowAttributesChanged(lp);
		initViews();
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Both stay gone until setTitle or setMessage is called.
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
	}

	public void initViews()
	{
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_content);
		confirmButton = (TextView) findViewById(R.id.dialog_confirm);
		cancelButton = (TextView) findViewById(R.id.dialog_cancel);
	}

	public void setOnDialogClickListener(BaseDialogOnclicklistener clickListener)
	{
		listener = clickListener;
	}

	public void setMessage(CharSequence message)
	{
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setCancelText(CharSequence text)
	{
		cancelButton.setText(text);
	}

	public void setConfirmText(CharSequence text)
	{
		confirmButton.setText(text);
	}

	@Override
	public void onClick(View v)
	{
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
			// The dialog closes before onCancel runs, and a null listener just leaves it closed.
			dismiss();
			if (listener != null)
			{
				listener.onCancel(this);
			}
			break;
		}

	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Sends the title to the layout's title view instead of the window title that
		// Dialog.setTitle would set.
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

}
