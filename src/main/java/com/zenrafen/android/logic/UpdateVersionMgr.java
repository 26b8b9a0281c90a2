/*
 * Downloads an update apk through the system DownloadManager and opens the package installer on it
 * when that download finishes. The constructor builds the target path, deletes any file already
 * there and starts the download at once. Before enqueueing, startDownload re-registers a
 * completion receiver. The receiver compares the broadcast's download id with the id that enqueue
 * returned, then unregisters itself and calls installApk on the stored path. If building or
 * enqueueing the request throws, a web page is opened in a browser instead.
 */
package com.zenrafen.android.logic;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.UpdateBean;

import java.io.File;

import org.lorralix.runtime.RT;

public class UpdateVersionMgr {
	public UpdateVersionMgr(UpdateBean update) {
		String downloadUrl = update.downloadUrl;
	    
		// The path comes from the version code, so lastVersionCode 40 gives storageDir +
		// "/gb_android_40.apk".
		String localSavePath = RT.storageDir  + "/gb_android_" + update.lastVersionCode + ".apk";

		File file = new File(localSavePath);
		// Removes a file left from an earlier download of the same version before the new download
		// writes to that path.
		if (file.exists()) {
			file.delete();
		}
		apkPath = localSavePath;

		// apkPath must already be set here because startDownload reads it for the request
		// destination.
		startDownload(update);

	}

	/**
	 * Field initializers run before the constructor body, so the constructor's assignment to
	 * apkPath is not replaced by this empty value even though it appears later in the source.
	 */
	String apkPath = "";
	long downloadId = -1;

	private void startDownload(UpdateBean update) {
		try {
			DownloadManager dm = (DownloadManager) RT.appContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Request request = new Request(Uri.parse(update.downloadUrl));
			request.setDestinationUri(Uri.parse("file://" + apkPath));
			request.setTitle(RT.getString( R.string.app_name) + "V"
					+ update.lastVersion);
			request.setDescription("V" + update.lastVersion);
			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.allowScanningByMediaScanner();

			// Unregistering first keeps the receiver from being registered twice. Registering
			// before enqueue means the completion broadcast cannot arrive before anything is
			// listening.
			unregisterCompleteReceiver();
			registerCompleteReceiver();
			// The returned id is what the receiver matches against, because the broadcast fires
			// for every DownloadManager download.
			downloadId = dm.enqueue(request);

		} catch (Exception e) {
			// Any failure while setting up the download falls back to opening a web page, and
			// failures there are ignored.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.appvendor.example"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RT.appContext.startActivity(intent);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 当前安装apk
	 * 
	 * @param context
	 * @param apkPath
	 *            如下格式： /mnt/sdcard/gb_android_40.apk
	 * @return
	 */
	public static boolean installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File apk = new File(apkPath);
		// Returns false without starting anything when the file is missing, is not a regular file
		// or is empty.
		if (apk == null || !apk.exists() || !apk.isFile() || apk.length() <= 0) {
			return false;
		}
		    // Android 7 and later refuse file:// uris to other apps: the apk goes through the FileProvider
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
		                "application/vnd.android.package-archive");
		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    } else {
		        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
		    }
		    // NEW_TASK is added because the caller may pass the application context rather than an
		    // Activity.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
		return true;
	}

	public void registerCompleteReceiver() {
		// One receiver is created per manager and reused across register and unregister calls.
		if (receiver == null){
			receiver = new CompleteReceiver(this);
		}
			
		// the broadcast comes from the download manager's process
		if (Build.VERSION.SDK_INT >= 33) {
			RT.appContext.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
		} else {
			RT.appContext.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	public void unregisterCompleteReceiver() {
		// Does nothing until a receiver has been created.
		if (receiver != null)
			RT.appContext.unregisterReceiver(receiver);
	}

	private CompleteReceiver receiver;

	// 监听系统下载广播
	static class CompleteReceiver extends BroadcastReceiver {
		CompleteReceiver(UpdateVersionMgr manager) {
			this.manager = manager;
		}

		final UpdateVersionMgr manager;

		@Override
		public void onReceive(Context context, Intent intent) {
				long reference = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// The extra defaults to -1 when absent. Together with the -1 check, this means
				// nothing is installed before enqueue has stored a real id.
				if (manager.downloadId != -1 && manager.downloadId == reference){

                    // Unregistering before the install means a repeated completion broadcast
                    // cannot start a second install.
                    manager.unregisterCompleteReceiver();
					installApk(RT.appContext, manager.apkPath);
				}
		}
	}
}
