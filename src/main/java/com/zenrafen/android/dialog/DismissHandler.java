package com.zenrafen.android.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dismisses its dialog on message 0; other messages are ignored. LoadingDialog passes the main
 * looper; without one the handler is bound to the creating thread's looper.
 */
class DismissHandler extends Handler
{
    final Dialog dialog;

     DismissHandler(Dialog loadingDialog, Looper looper)
    {
        super(looper);
        dialog = loadingDialog;
    }

    DismissHandler(Dialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Errors from dismissing are only printed.
        try
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    dialog.dismiss();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
