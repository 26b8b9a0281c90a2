/*
 * Permission callback for recording a video. When permission is granted, it picks an output path
 * under RT.cachePath, stores it in dialog.videoPath, launches the camera with request code 1110
 * and makes the dialog's eventListener the only listener on event 2. ChooseVideoEventListener
 * later reads the file at that path. A failed launch shows a toast, and a denial shows the denied
 * dialog.
 */
package com.zenrafen.android.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.widget.ToastHelper;

class RecordVideoPermissionRequest extends BaseActivity.PermissionRequestObj
{
    final ChooseVideoDialog dialog;
    final BaseActivity activity;

     RecordVideoPermissionRequest(ChooseVideoDialog chooseVideoDialog, List permissionList, BaseActivity baseActivity)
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
                // Set before the camera starts because the result handler finds the file by this
                // path, not by the returned Intent; the name is the current time in milliseconds
                // plus .mp4.
                dialog.videoPath = RT.cachePath
                        + String.valueOf(System.currentTimeMillis()) + ".mp4";
                DLOG.log("devlog", "camera_photo_path=" + dialog.videoPath);
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_VIDEO_CAPTURE);
                Uri imageUri = Uri.parse("file://" + dialog.videoPath);
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                cameraIntent
                        .putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // In MediaStore, quality 1 requests high quality and 0 requests low.
                cameraIntent.putExtra(
                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                activity.startActivityForResult(cameraIntent,
                        1110);
                // Skipped if the launch throws, so no listener waits for a result that will not
                // arrive.
                EventManager.getInstance().removeListeners(2);
                EventManager.getInstance().addListener(2, dialog.eventListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ToastHelper.show("无法启动相机");
            }
        }
        else
        {
            permissionRequestObj.showDeniedDialog(activity, "相机权限");
        }
    }
}
