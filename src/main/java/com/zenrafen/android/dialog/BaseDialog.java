package com.zenrafen.android.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog
{
	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * 确定/取消按钮的监听器
	 */
	public interface BaseDialogOnclicklistener
	{
		void onConfirm(Dialog dialog);

		void onCancel(Dialog dialog);
	}

	/**
	 * ActionSheet选中监听器; which is the value paired with the chosen entry.
	 */
	public interface OnActionSheetSelected
	{
		void onSelected(int which);
	}
}
