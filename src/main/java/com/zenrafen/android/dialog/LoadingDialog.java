/*
 * Centered loading dialog at 75% of screen width, with a message line that hides itself when
 * empty. The message is kept in a field and applied again in onCreate. dismissDelayed posts a
 * dismiss through DismissHandler on the main looper.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.ProgressBarCircular;

public class LoadingDialog extends BaseDialog
{
	private ProgressBarCircular progressBar;
	private TextView messageView;
	private Handler handler = new DismissHandler(this, Looper.getMainLooper()); // 主线程绑定Looper，这样才能使handler工作在UI线程
	CharSequence message;

	public LoadingDialog(Context context, CharSequence message)
	{
		super(context, R.style.GbDialog);
		setContentView(R.layout.layout_loading_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a 1080 px screen gives (int)(1080 * 0.75) = 810 px.
		lp.width = (int) (PhoneUtil.getScreenWidth(context) * .75);
		lp.gravity = Gravity.CENTER;
		this.onWindowAttributesChanged(lp);
		this.message = message;
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reapplies the message from the constructor, or the one stored by a later setMessage
        // call, when the dialog is created.
        setMessage(message);
    }

	public void initViews()
	{
		progressBar = (ProgressBarCircular) findViewById(R.id.loadBar);
		messageView = (TextView) findViewById(R.id.message);
	}

	/**
	 * 延时dismiss
	 * 
	 * @param delay
	 */
	public void dismissDelayed(long delay)
	{
		// Dropping any pending dismiss first means only the latest call counts:
		// dismissDelayed(2000) followed by dismissDelayed(500) dismisses once, 500 ms after the
		// second call.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delay);
	}

	public void setMessage(CharSequence message)
	{
		this.message = message;
		// Null or empty clears the text and removes the view from the layout.
		if (message!=null&&message.length()>0)
		{
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		else
		{
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}
		
	}
}
