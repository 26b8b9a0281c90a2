/*
 * Permission callback for picking a video from the album. When permission is granted, it opens the
 * system picker for videos with request code 1111, which ChooseVideoEventListener handles, and
 * makes the dialog's eventListener the only listener on event 2. When permission is denied, it
 * shows the denied dialog instead.
 */
package com.zenrafen.android.dialog;

import android.content.Intent;
import android.provider.MediaStore;

import java.util.List;

import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.BaseActivity;

class PickVideoPermissionRequest extends BaseActivity.PermissionRequestObj
{
    final ChooseVideoDialog dialog;
    final BaseActivity activity;

     PickVideoPermissionRequest(ChooseVideoDialog chooseVideoDialog, List permissionList, BaseActivity baseActivity)
    {
        super(permissionList);
        dialog = chooseVideoDialog;
        activity = baseActivity;
    }

    @Override
    public void onPermissionResult(boolean isSuccess, List < String > permissionList, BaseActivity.PermissionRequestObj permissionRequestObj)
    {
        if (isSuccess)
        {
            try
            {
                Intent i = new Intent("android.intent.action.PICK",
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                dialog.getOwnerActivity()
                        .startActivityForResult(i, 1111);
                // Clearing event 2 first keeps listeners from earlier requests from receiving this
                // result. If startActivityForResult throws, both lines are skipped and the error
                // is only printed.
                EventManager.getInstance().removeListeners(2);
                EventManager.getInstance().addListener(2, dialog.eventListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            permissionRequestObj.showDeniedDialog(activity, "相机权限");
        }
    }
}
