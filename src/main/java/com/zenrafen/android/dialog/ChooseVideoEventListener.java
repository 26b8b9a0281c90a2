/*
 * Receives the result of the album pick or camera recording started for ChooseVideoDialog and
 * passes the video path, a thumbnail path, the duration and the size to the dialog's callback. The
 * type value selects the branch and equals the request code used by PickVideoPermissionRequest
 * (1111) or RecordVideoPermissionRequest (1110). in1 is compared with Activity.RESULT_OK, and data
 * is cast to the returned Intent. Each branch unregisters this listener from event 2 first, so one
 * registration handles one result.
 */
package com.zenrafen.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;

class ChooseVideoEventListener implements EventListener
{
     final ChooseVideoDialog dialog;

     ChooseVideoEventListener(ChooseVideoDialog chooseVideoDialog)
    {
        dialog = chooseVideoDialog;
    }

    @Override
    public void onEvent(int eventId, int type, int in1, Object data)
    {
        String filePath = null;
        String videoPath;
        DLOG.log("devlog", "data =" + data);
        switch (type)
        {
        case 1111:
            // Removed before the result is checked, so a cancelled pick also ends the
            // registration.
            EventManager.getInstance().removeListener(2, this);
            if (in1 == Activity.RESULT_OK)
            {
                try
                {
                    Intent originalData = (Intent) data;
                    // For album picks, the path, duration and size come from the first row of a
                    // content resolver query on the returned URI.
                    Uri uri = originalData.getData();
                    Cursor cursor = dialog.getOwnerActivity()
                            .getContentResolver()
                            .query(uri, null, null, null, null);
                    int duration;
                    long size;
                    // The cursor is closed even when a read throws. getColumnIndexOrThrow throws
                    // if a column is absent, and the outer catch then ends handling without
                    // calling the callback.
                    try
                    {
                    cursor.moveToFirst();
                    videoPath = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                    size = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    }
                    finally
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                    // Thumbnail errors are swallowed. If no thumbnail file is written, the
                    // callback still runs with a null thumbPath.
                    try
                    {
                        Bitmap bt = ThumbnailUtils
                                .createVideoThumbnail(videoPath,
                                        MediaStore.Images.Thumbnails.MINI_KIND);
                        filePath = RT.cachePath
                                + String.valueOf(System.currentTimeMillis())
                                + ".jpg";
                        DMImageTool.saveBitmap(bt, filePath);
                        // A null bitmap or a file that was not written both mean no thumbnail
                        // exists.
                        if (bt == null || !new File(filePath).isFile())
                        {
                            filePath = null;
                        }
                    }
                    catch (Exception ee)
                    {
                        filePath = null;
                        
                    }
                    // Reached only when all three cursor reads succeeded; an exception thrown by
                    // the callback itself is also absorbed by the outer catch.
                    dialog.callback.onVideoChosen(videoPath, filePath, duration, size);
                }
                catch (Exception e)
                {

                }
            }
            break;
        case 1110:
            EventManager.getInstance().removeListener(2, this);
            if (in1 == Activity.RESULT_OK)
            {
                try
                {
                    // The path comes from dialog.videoPath, set before the camera launched; the
                    // returned Intent is not read in this branch.
                    if (!StringUtil.isEmpty(dialog.videoPath))
                    {
                        videoPath = dialog.videoPath;
                        File f = new File(dialog.videoPath);
                        // The recording is reported only when a regular file exists at that path;
                        // otherwise the callback is never called.
                        if (f != null && f.exists() && f.isFile())
                        {
                            // Size is the file's length in bytes on disk.
                            long size = f.length();
                            try
                            {
                                Bitmap bt = ThumbnailUtils
                                        .createVideoThumbnail(videoPath,
                                                MediaStore.Images.Thumbnails.MINI_KIND);
                                filePath = RT.cachePath
                                        + String.valueOf(System
                                                .currentTimeMillis())
                                        + ".jpg";
                                DMImageTool.saveBitmap(bt, filePath);
                            }
                            catch (Exception ee)
                            {
                            	
                            }
                            // Duration is passed as -1 because recordings do not read it;
                            // thumbPath is null only when the thumbnail step threw before filePath
                            // was assigned.
                            dialog.callback.onVideoChosen(videoPath, filePath, -1, size);
                        }
                    }
                }
                catch(Exception e)
                {
                    
                }
            }
            break;
        default:
            break;
        }
    }
}
