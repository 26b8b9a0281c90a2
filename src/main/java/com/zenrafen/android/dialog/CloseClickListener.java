/*
 * Click listener that dismisses its FullScreenDialog; the dialog attaches it to the close button
 * of each content it shows.
 */
package com.zenrafen.android.dialog;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final FullScreenDialog dialog;

     CloseClickListener(FullScreenDialog fullScreenDialog)
    {
        dialog = fullScreenDialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
