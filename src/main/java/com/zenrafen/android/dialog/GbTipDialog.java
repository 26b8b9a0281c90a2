/*
 * Centered confirm/cancel dialog at 85% of screen width that back presses and outside touches
 * cannot close. Title and message start hidden and appear once setTitle or setMessage is called.
 * Each button dismisses the dialog before notifying the optional BaseDialogOnclicklistener.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;

public class GbTipDialog extends BaseDialog implements
		View.OnClickListener
{
	public TextView confirmButton;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelButton;
	BaseDialogOnclicklistener listener;

	public GbTipDialog(Context context)
	{
		super(context, R.style.GbDialog);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		// The layout must be set before initViews, because findViewById searches the current
		// content.
		setContentView(R.layout.layout_gb_tip_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The cast truncates; for example, a 1080 px screen gives (int)(1080 * 0.85) = 918 px.
		lp.width = (int) (PhoneUtil.getScreenWidth(context) * .85);
		lp.gravity = Gravity.CENTER;
		this.onWindowAttributesChanged(lp);
		initViews();
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Hidden by default, so an unset title or message takes no space.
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

	public View getCancelButton()
	{
		return this.cancelButton;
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
			// Dismissed first, so the listener runs after the dialog is gone; with no listener the
			// click only dismisses.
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

	@Override
	public void setTitle(CharSequence title)
	{
		// Overrides Dialog.setTitle so the text goes to the layout's own title view rather than
		// the window title.
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

}
