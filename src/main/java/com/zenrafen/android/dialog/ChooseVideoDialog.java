/*
 * Offers a two-item action sheet for getting a video, by recording or from the album, and hands
 * the result to a ChooseVideoCallback. Each choice first asks the owning BaseActivity for a
 * permission. The permission request classes then start the system activity and register
 * eventListener, which receives the result and, for recordings, reads videoPath.
 */
package com.zenrafen.android.dialog;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.event.EventListener;
import org.lorralix.view.manager.BaseActivity;

public class ChooseVideoDialog
		extends ActionSheet
{

	/**
	 * Static, so every dialog shares one list; the second element of each entry matches the
	 * position ChooseVideoActionListener switches on.
	 */
	static List<Object[]> options = new ArrayList<Object[]>();

	static
	{
		options.add(new Object[]
		{ "拍摄", 0 });
		options.add(new Object[]
		{ "相册", 1 });
	}

	ChooseVideoCallback callback;
	
	/**
	 * Set by RecordVideoPermissionRequest before the camera starts; ChooseVideoEventListener
	 * ignores a recording result while it is still empty.
	 */
	String videoPath = "";

	public ChooseVideoDialog(Context context, ChooseVideoCallback callback)
	{
		super(context);
		this.items = options;
		// Field initializers run right after super(), so actionSheetListener is already set here.
		this.listener = this.actionSheetListener;
		this.callback = callback;
	}

	BaseDialog.OnActionSheetSelected actionSheetListener = new ChooseVideoActionListener(
			this);
	
	final void pickVideoFromAlbum()
	{
		// If the owner is not a BaseActivity, nothing is requested and the tap has no effect.
		if (getOwnerActivity() instanceof BaseActivity)
		{
			BaseActivity activity = (BaseActivity) getOwnerActivity();
			List<String> permissions = new ArrayList<String>();
			// From API level TIRAMISU on, READ_MEDIA_VIDEO is asked for; older levels use
			// READ_EXTERNAL_STORAGE.
			permissions.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					? Manifest.permission.READ_MEDIA_VIDEO
					: Manifest.permission.READ_EXTERNAL_STORAGE);
			activity.requestPermission(new PickVideoPermissionRequest(this, permissions, activity));
		}
	}
	
	final void recordVideo()
	{
		if (getOwnerActivity() instanceof BaseActivity)
		{
			BaseActivity activity = (BaseActivity) getOwnerActivity();
			List<String> permissions = new ArrayList<String>();
			permissions.add(Manifest.permission.CAMERA);
			activity.requestPermission(new RecordVideoPermissionRequest(this, permissions, activity));
		}
	}

	EventListener eventListener = new ChooseVideoEventListener(this);

	public interface ChooseVideoCallback
	{
		public void onVideoChosen(String videoPath, String thumbPath, int duration, long size);
	}

}
