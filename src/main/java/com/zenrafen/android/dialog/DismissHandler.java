package com.zenrafen.android.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the looper passed in; LoadingDialog passes the main looper.
 */
class DismissHandler extends Handler
{
    final LoadingDialog dialog;

     DismissHandler(LoadingDialog loadingDialog, Looper looper)
    {
        super(looper);
        dialog = loadingDialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Errors from dismissing are swallowed. Messages other than 0 are ignored.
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
            
        }
    }
}
