/*
 * Action sheet with two entries: take a photo or pick from the album. Both end in onChosen, which
 * either hands the paths straight to the callback or, with needCrop, crops the first one and hands
 * over only the cropped path. Taking a photo asks for camera and storage permission, makes an
 * empty MediaStore entry for the camera to write into, starts the camera and waits for event 2.
 * The photo is then copied to a temp file, so the callback gets a plain file path.
 */
package com.zenrafen.android.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrafen.android.view.ViewGT;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;
import org.lorralix.widget.cropimage.CropView;

/**
 * 选择图片：拍照或者从相册选。needCrop时只取第一张，裁剪（宽高比cropRatio）后再交给回调；
 * 回调收到的都是本地图片的路径
 */
public class ChooseImageDialog extends ActionSheet
{
	/**
	 * 拍照的requestCode，结果从事件2回来
	 */
	static final int REQUEST_TAKE_PHOTO = 1112;

	/**
	 * Paths already chosen, passed on to the album picker together with maxNum and type.
	 */
	ArrayList<String> selectedList;
	int maxNum;
	int type;
	boolean needCrop;
	float cropRatio;
	ChooseImageFeature.ChooseImageCallback callback;

	/**
	 * 相机把照片写到这里（系统相册里新建的一项）
	 */
	Uri photoUri;

	public ChooseImageDialog(Context context, ArrayList<String> selectedList, int maxNum, int type,
			boolean needCrop, float cropRatio, ChooseImageFeature.ChooseImageCallback callback)
	{
		super(context);
		// The second value of each entry is the "which" that the listener below receives.
		this.items = new ArrayList<Object[]>();
		this.items.add(new Object[] { "拍照", 0 });
		this.items.add(new Object[] { "从相册选择", 1 });
		this.listener = new BaseDialog.OnActionSheetSelected() {
			@Override
			public void onSelected(int which)
			{
				if (which == 0)
				{
					takePhoto();
				} else if (which == 1)
				{
					pickFromAlbum();
				}
			}
		};
		this.selectedList = selectedList;
		this.maxNum = maxNum;
		this.type = type;
		this.needCrop = needCrop;
		this.cropRatio = cropRatio;
		this.callback = callback;
	}

	final void pickFromAlbum()
	{
		ViewGT.openLocalImageChooser(getOwnerActivity(), selectedList, type, maxNum,
				new ChooseImageFeature.ChooseImageCallback() {
					@Override
					public void onImagesChosen(List<String> paths)
					{
						onChosen(paths);
					}
				});
	}

	final void takePhoto()
	{
		// The permission request goes through the owner activity, so nothing happens in any other.
		if (!(getOwnerActivity() instanceof BaseActivity))
		{
			return;
		}
		final BaseActivity activity = (BaseActivity) getOwnerActivity();
		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.requestPermission(new BaseActivity.PermissionRequestObj(permissions) {
			@Override
			public void onPermissionResult(boolean isSuccess, List<String> deniedPermissions,
					BaseActivity.PermissionRequestObj obj)
			{
				if (!isSuccess)
				{
					obj.showDeniedDialog(activity, "相机权限");
					return;
				}
				try
				{
					// Created before the camera starts, so the camera has a Uri to write the photo
					// to.
					photoUri = activity.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
					// Registered after the camera is started; photoListener removes itself on the
					// first result with its request code.
					EventManager.getInstance().addListener(2, photoListener);
				} catch (Exception e)
				{
					e.printStackTrace();
					// On failure, the empty MediaStore entry is removed again if it was made.
					if (photoUri != null)
					{
						try
						{
							activity.getContentResolver().delete(photoUri, null, null);
						} catch (Exception ex)
						{
						}
					}
					ToastHelper.show("无法打开相机");
				}
			}
		});
	}

	/**
	 * 拍照结果：type是requestCode，in1是resultCode。照片复制到临时目录后当作选中的图片
	 */
	EventListener photoListener = new EventListener() {
		@Override
		public void onEvent(int eventId, int type, int in1, Object data)
		{
			// Other request codes on event 2 are ignored and keep this listener registered.
			if (type != REQUEST_TAKE_PHOTO)
			{
				return;
			}
			EventManager.getInstance().removeListener(2, this);
			if (in1 != Activity.RESULT_OK)
			{
				// 取消了，删掉相册里那一项空的
				try
				{
					// photoUri is the entry made in takePhoto.
					getContext().getContentResolver().delete(photoUri, null, null);
				} catch (Exception e)
				{
				}
				return;
			}
			// A failed copy gives null, and the photo is dropped without telling the callback.
			String path = copyPhoto(photoUri);
			if (path != null)
			{
				List<String> paths = new ArrayList<String>();
				paths.add(path);
				onChosen(paths);
			}
		}
	};

	final String copyPhoto(Uri uri)
	{
		try
		{
			RT.ensureDirs();
			// The file is named from the current time in milliseconds, inside the temp image
			// directory.
			String path = RT.tempImageDir + System.currentTimeMillis() + ".jpg";
			try (InputStream in = getContext().getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(path))
			{
				byte[] buffer = new byte[16 * 1024];
				int n;
				// The loop ends when read returns -1 at the end of the stream, or 0.
				while ((n = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, n);
				}
			}
			return path;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns null on any failure, including one from ensureDirs.
		return null;
	}

	/**
	 * 选好了：要裁剪就裁第一张，裁好的路径交给回调
	 */
	final void onChosen(List<String> paths)
	{
		// With no callback or no paths, nothing happens.
		if (callback == null || paths == null || paths.size() == 0)
		{
			return;
		}
		if (!needCrop)
		{
			callback.onImagesChosen(paths);
			return;
		}
		// Only paths.get(0) is cropped; any other paths are dropped.
		ViewGT.openCropImage(getOwnerActivity(), paths.get(0), cropRatio, new CropView.CropImageCallBack() {
			@Override
			public void onCropped(String path)
			{
				// An empty crop result never reaches the callback.
				if (StringUtil.isEmpty(path))
				{
					return;
				}
				List<String> result = new ArrayList<String>();
				result.add(path);
				callback.onImagesChosen(result);
			}
		});
	}
}
