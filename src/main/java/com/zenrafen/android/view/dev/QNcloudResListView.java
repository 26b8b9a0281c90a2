/*
 * Shows a paged list of stored files for one bucket, fetched through QiniuMgr.listFiles, and
 * offers a one-shot "search" that walks the whole bucket. Normal browsing loads pages of pageSize
 * items, and both callbacks share the marker field as the resume point. The search fetches pages
 * of 1000 in a self-repeating chain, keeps only items whose putTime falls in a fixed window, and
 * collects image and video URLs. When the search ends, a background thread writes those URLs to
 * two text files. Tapping an image item opens a picture browser, and a long press copies the
 * item's URL.
 */
package com.zenrafen.android.view.dev;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.QiniuMgr;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.FileUtils;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.util.TimeUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import org.lorralix.RDBaseAdapter;

public class QNcloudResListView extends BaseListView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Gets its Context in init and reads baseUrl back through the view reference it is given here.
	 */
	ResAdapter adapter = new ResAdapter(this);
	/**
	 * Continuation token from the last response; an empty value means the next response is a first
	 * page that replaces the list.
	 */
	String marker = "";
	int pageSize = 100;
	/**
	 * bucket comes from viewParam.data in init, so any load before init lists with a null bucket;
	 * each item URL is baseUrl + key.
	 */
	String bucket, baseUrl;
	TextView searchButton;

	public QNcloudResListView(Context context, ViewParam vp) {
		super(context, vp);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Resumes from the marker saved by the previous listCallback, so pages follow on without
		// overlap.
		QiniuMgr.listFiles(bucket, pageSize, marker, listCallback);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Refresh is blocked during a search because loadData would reset the shared marker and
		// send a paged request in the middle of the search chain.
		if (searching) {
			return false;
		}
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void init() {
		super.init();
		bucket = (String) viewParam.data;
		baseUrl = "http://" + bucket + ".cdn.example/";
		adapter.context = getContext();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		searchButton = (TextView) this.findViewById(R.id.txt_right);
		searchButton.setText("特别搜索");
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(searchClickListener);
	}

	@Override
	public void loadData() {
		super.loadData();
		// Clearing marker before the request makes listCallback treat the reply as a first page,
		// clear the adapter, and replace its contents.
		marker = "";
		QiniuMgr.listFiles(bucket, pageSize, marker, listCallback);
	}

	JSONResponse listCallback = new JSONResponse() {
		public void onResponse(JSONObject json, int arg1, String arg2, boolean arg3) {
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (json != null) {
				ArrayList<QnResBean> data = null;
				String nextMarker = json.optString("marker", "");
				JSONArray array = json.optJSONArray("items");
				if (array != null && array.length() > 0) {
					data = QnResBean.parseList(array);
				}
				// Checks the marker that was sent, not nextMarker, so first-page handling is
				// decided before marker advances.
				if (StringUtil.isEmpty(marker)) {
					adapter.clearItems();
					adapter.addItems(data);
					adapter.notifyDataSetInvalidated();
				} else {
					adapter.addItems(data);
					adapter.notifyDataSetChanged();
				}
				// This page-size check is overridden by the marker check below, which makes the
				// last loadMoreFinish call; more is offered only while the server returns a new,
				// non-empty marker.
				if (data == null || data.size() < pageSize) {
					listLayout.loadMoreFinish(false, false);
				} else {
					listLayout.loadMoreFinish(false, true);
				}
				if (!StringUtil.isEmpty(nextMarker) && !nextMarker.equals(marker)) {
					listLayout.loadMoreFinish(false, true);
					marker = nextMarker;
				} else {
					listLayout.loadMoreFinish(false, false);
				}
			}
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores repeated taps while a search chain is running; searching is cleared only
			// when the chain ends or a response is null.
			if (!searching) {
				searching = true;
				listLayout.loadMoreFinish(false, false);
				marker = "";
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(getContext(), "查找中...");
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				loadingDialog.setMessage("查找中...");
				loadingDialog.show();
				adapter.clearItems();
				adapter.notifyDataSetInvalidated();
				imageUrls = new StringBuilder();
				videoUrls = new StringBuilder();
				// Starts the chain from an empty marker with pages of 1000; each searchCallback
				// either stops or requests the next page.
				QiniuMgr.listFiles(bucket, 1000, marker, searchCallback);
			}
		}
	};
	/**
	 * Newline-separated URL lists for the current search, replaced with fresh builders each time a
	 * search starts.
	 */
	StringBuilder imageUrls, videoUrls;
	JSONResponse searchCallback = new JSONResponse() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void onResponse(final JSONObject json, int arg1, String arg2, boolean arg3) {
			// Stops the chain once the view is detached, so no further pages are requested and no
			// dialog or adapter is touched.
			if (detached) {
				return;
			}
			// only resources uploaded inside this time window are listed
			Calendar s = Calendar.getInstance();
			s.set(2016, 2, 25, 00, 00, 00);
			Calendar e = Calendar.getInstance();
			e.set(2016, 2, 26, 23, 59, 59);
			long start = s.getTimeInMillis();
			long end = e.getTimeInMillis();
			ArrayList<QnResBean> data = null;
			if (json != null) {
				String nextMarker = json.optString("marker", "");
				JSONArray array = json.optJSONArray("items");
				if (array != null && array.length() > 0) {
					data = new ArrayList();
					List<QnResBean> tmp = QnResBean.parseList(array);
					for (QnResBean res : tmp) {
						// Only in-window items go into the list, but URLs are collected below for
						// every parsed item whatever its putTime.
						if (start <= res.putTime && res.putTime <= end) {
							data.add(res);
						}
						if (!StringUtil.isEmpty(res.mimeType)) {
							if (res.mimeType.startsWith("video")) {
								videoUrls.append(baseUrl + res.key);
								videoUrls.append("\n");
							} else if (res.mimeType.startsWith("image")) {
								imageUrls.append(baseUrl + res.key);
								imageUrls.append("\n");
							}
						}
					}
				}
				if (data != null && data.size() > 0) {
					// The dialog is dismissed when the first non-empty batch fills an empty
					// adapter, so results appear while later pages are still loading.
					if (adapter.getCount() == 0) {
						adapter.addItems(data);
						adapter.notifyDataSetInvalidated();
						loadingDialog.dismiss();
					} else {
						adapter.addItems(data);
						adapter.notifyDataSetChanged();
					}
					ToastHelper.show("查找到" + data.size() + " 共" + adapter.getCount());
				}

				// An empty or repeated marker ends the chain; for example, three pages whose
				// markers are "a", "b", "" give three requests and then this branch.
				if (StringUtil.isEmpty(nextMarker) || nextMarker.equals(marker)) {
					ToastHelper.show("查找结束 找到" + adapter.getCount());
					loadingDialog.dismiss();
					searching = false;
					adapter.notifyDataSetInvalidated();
					// Runs the file writes off the UI thread; each file name joins bucket, type
					// and the current millisecond time, so repeated searches do not overwrite
					// earlier files.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String imageSb = imageUrls.toString();
								String imagePath = RT.appDir + "/" + bucket
										+ "_image_" + System.currentTimeMillis()
										+ ".txt";
								FileUtils.writeFile(imagePath, imageSb, false);
								ToastHelper.show(bucket + "所有图片url保存在" + imagePath);
							} catch (Exception e) {
								ToastHelper.show(bucket + "图片url保存失败");
							}
							try {
								String videoSb = videoUrls.toString();
								String videoPath = RT.appDir + "/" + bucket
										+ "_video_" + System.currentTimeMillis()
										+ ".txt";
								FileUtils.writeFile(videoPath, videoSb, false);
							} catch (Exception e) {
								ToastHelper.show(bucket + "视频url保存失败");
							}
						}
					}).start();
				} else {
					// Saves the new marker before requesting, so the next response compares
					// against it to detect the end.
					marker = nextMarker;
					QiniuMgr.listFiles(bucket, 1000, marker, searchCallback);
				}
			} else {
				// A null response ends the search so the dialog does not block the screen.
				ToastHelper.show("查找失败 找到" + adapter.getCount());
				loadingDialog.dismiss();
				searching = false;
				adapter.notifyDataSetInvalidated();
			}
		}
	};
	/**
	 * Set once on detach and never reset; only searchCallback reads it.
	 */
	boolean detached = false;
	LoadingDialog loadingDialog = null;
	boolean searching = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QnResBean res = (QnResBean) parent.getAdapter().getItem(position);
		// Only items whose mimeType starts with "image" open the browser; other item types do
		// nothing on tap.
		if (res != null && !StringUtil.isEmpty(res.mimeType) && res.mimeType.startsWith("image")) {
			String url = baseUrl + res.key;
			List<String> list = new ArrayList<String>();
			list.add(url);
			ViewGT.showBrowsePicturesDialog((Activity) getContext(), list, 0,
					3, null);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		QnResBean res = (QnResBean) parent.getAdapter().getItem(position);
		if (res != null) {
			String url = baseUrl + res.key;
			StringUtil.copyToClipboard(getContext(), url);
			ToastHelper.show("URL已复制到剪贴板");
		}
		// Returning true consumes the long press, so the normal item click does not follow.
		return true;
	}

	static class QnResBean {
		public String hash;
		public String key;
		public String mimeType;
		public long putTime;
		public String formattedTime;
		public String fileSize;

		/**
		 * Always returns a list, empty for a null or empty array; null entries and entries whose
		 * parse throws are skipped.
		 */
		public static ArrayList<QnResBean> parseList(JSONArray json) {
			ArrayList<QnResBean> list = new ArrayList<QnResBean>();
			if(json != null && json.length() > 0){
				for(int i = 0; i < json.length(); i++){
					JSONObject j = json.optJSONObject(i);
					if(j != null){
						try{
							list.add(new QnResBean().parse(j));
						}catch(Exception e){

						}
					}
				}
			}
			return list;
		}

		/**
		 * A missing fsize or putTime of 0 leaves fileSize or formattedTime null, so the row shows
		 * no text for it.
		 */
		public QnResBean parse(JSONObject json) {
			try {
				this.hash = json.optString("hash");
				this.key = json.optString("key");
				this.mimeType = json.optString("mimeType");
				final int fsize = json.optInt("fsize");
				if(fsize != 0){
					this.fileSize = StringUtil.formatFileSize(fsize);
				}
				this.putTime = json.optLong("putTime");
				if(this.putTime != 0){
					// putTime is scaled down by 10000 before it is formatted
					this.putTime = this.putTime / 10000;
					this.formattedTime = TimeUtil.formatTime(this.putTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	static class ResAdapter extends RDBaseAdapter<QnResBean> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view, so every field below is set on each call to overwrite
			// values from an earlier item.
			if (convertView == null) {
				convertView = LayoutInflater.from(view.getContext()).inflate(
						R.layout.qn_res_list_item, null);
			}
			FrescoImageView iconView = (FrescoImageView) convertView
					.findViewById(R.id.icon);
			TextView keyView = (TextView) convertView.findViewById(R.id.key);
			TextView mimeTypeView = (TextView) convertView
					.findViewById(R.id.mime_type);
			TextView putTimeView = (TextView) convertView
					.findViewById(R.id.put_time);
			TextView fileSizeView = (TextView) convertView
					.findViewById(R.id.file_size);
			QnResBean res = this.getItem(position);
			if (!StringUtil.isEmpty(res.mimeType) && res.mimeType.startsWith("image")) {
				String url = view.baseUrl + res.key;
				FrescoImageHelper.getImage(url, FrescoParam.QiniuParam.C_S,
						iconView);
			} else {
				FrescoImageHelper.getImage("res:///" + R.drawable.jm_ic_work_offline, FrescoParam.QiniuParam.C_S,
						iconView);
			}
			keyView.setText(res.key);
			mimeTypeView.setText(res.mimeType);
			putTimeView.setText(res.formattedTime);
			fileSizeView.setText(res.fileSize);
			return convertView;
		}

		QNcloudResListView view;

		ResAdapter(QNcloudResListView view) {
			this.view = view;
		}

	}
}
