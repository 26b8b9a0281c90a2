/*
 * Full-height dialog that hosts either a layout resource or a BaseView created through
 * ViewManager, and wires an optional close button after each content change. showView keeps only a
 * weak reference to the view, so dismiss can forward onDismiss to it while it is still alive.
 */
package com.zenrafen.android.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenrafen.android.R;

import java.lang.ref.WeakReference;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;

public class FullScreenDialog extends BaseDialog
{

	public FullScreenDialog(Activity activity, int theme)
	{
		super(activity, theme);

		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Full height, anchored bottom-left; a ColorDrawable built with no arguments has color 0,
		// which is fully transparent.
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		mWindow.setBackgroundDrawable(new ColorDrawable());
		mWindow.setAttributes(lp);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.setOwnerActivity(activity);
	}

	protected void bindCloseButton()
	{
		ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(new CloseClickListener(this));
		}
	}

	private WeakReference<BaseView> viewRef;

	public void showView(Class<? extends BaseView> clazz, ViewParam value)
	{
		BaseView view = ViewManager.createView(clazz, value, getOwnerActivity());
		// This is the View overload, which does not rebind the close button, so the call below
		// does it.
		this.setContentView(view);
		view.setDialog(this);
		bindCloseButton();
		// init and onShow run only after the view is attached and linked to this dialog.
		view.init();
		view.onShow();
		viewRef = new WeakReference<BaseView>(view);
	}

	@Override
	public void dismiss()
	{
		// The view is told after the window is dismissed; nothing happens if no view was shown or
		// it has been collected.
		super.dismiss();
		if (viewRef != null && viewRef.get() != null)
		{
			viewRef.get().onDismiss();
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		bindCloseButton();
	}

}
