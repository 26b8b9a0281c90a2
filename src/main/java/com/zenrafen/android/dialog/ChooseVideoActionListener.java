/*
 * Turns a tap on the video action sheet into an action on ChooseVideoDialog: position 0 starts
 * recording, position 1 opens the album, and any other position, or a tap ClickUtil judges too
 * fast, does nothing.
 */
package com.zenrafen.android.dialog;

import org.lorralix.util.ClickUtil;

class ChooseVideoActionListener implements BaseDialog.OnActionSheetSelected
{
    final ChooseVideoDialog dialog;

     ChooseVideoActionListener(ChooseVideoDialog chooseVideoDialog)
    {
        dialog = chooseVideoDialog;
    }

    @Override
    public void onSelected(int position)
    {
        if (ClickUtil.isFastClick())
        {
            return;
        }
        switch (position)
        {
        case 0:
            dialog.recordVideo();
            break;
        case 1:
            dialog.pickVideoFromAlbum();
            break;
        default:
            break;
        }
    }
}
