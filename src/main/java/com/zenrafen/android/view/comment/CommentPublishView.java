/*
 * Screen for writing a comment on an article or a reply to a parent comment, with a 500-character
 * limit applied as the user types and an image grid whose add button is enabled only while it is
 * empty. Pressing publish checks for text and a working network and builds a CommentBean. It then
 * either sends the comment at once or first uploads each pending image in turn through QiniuMgr.
 * ImageUploadListener advances the shared uploadIndex until the last image triggers submitComment.
 * PublishResponse closes the view on success, or reports the error and lets the user publish
 * again. The static nested classes keep a reference back to the view and read its package-private
 * fields directly, so init must have run before any of them fires.
 */
package com.zenrafen.android.view.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.UpdateImageCell;
import com.zenrafen.android.dialog.ChooseImageDialog;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.QiniuMgr;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Comment;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.article.UgcPublishView.UpdateImgObj;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.CustomGridView;
import org.lorralix.widget.ToastHelper;
import android.text.Editable;
import com.zenrafen.android.view.ViewGT;
import org.lorralix.widget.cropimage.CropView.CropImageCallBack;
import java.util.List;
import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;
import com.zenrafen.android.logic.QiniuMgr.QiniuUploadListener;
import com.qiniu.android.http.ResponseInfo;

/**
 * 发表评论View
 * 
 * 
 */
public class CommentPublishView extends BaseView implements View.OnClickListener {

	private RelativeLayout headerLayout;
	private TextView titleText;
	private TextView publishButton;
	private TextView hintText;
	private RelativeLayout imageLayout;
	private ImageView addImageButton;
	TextView wordCountText;
	ScrollView scrollView;
	EditText contentEdit;
	CustomGridView imageGrid;
	private View loadingMask;
	/**
	 * Created lazily by showLoading and reused for both the upload and send messages;
	 * dismissLoading does nothing while it is still null.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Both are read from viewParam in init; parentComment, when present, becomes the comment's
	 * originComment and supplies the reply hint.
	 */
	ArticleBean article;
	CommentBean parentComment;
	final int sendType = 1;

	/**
	 * Starts false, so TextLimitWatcher counts plain characters unless this is changed; when true
	 * it uses StringUtil.limit and countLength instead.
	 */
	boolean byteMode = false;
	TextWatcher textWatcher = new TextLimitWatcher(this);

	AddImgAdapter imgAdapter;
	AdapterView.OnItemClickListener itemClickListener = new ImageItemClickListener(this);

	public CommentPublishView(Context context, ViewParam preView) {
		super(context, preView);
	}

	/**
	 * Index of the image currently being uploaded, shared with ImageUploadListener, which
	 * increments it; onClick resets it to 0 before each publish.
	 */
	int uploadIndex = 0;

	/**
	 * Uploads images one at a time starting at uploadIndex, which must be a valid index into the
	 * list. An entry that already has an uploadedUrl from an earlier attempt is skipped without a
	 * network call. Example: with two images where the first succeeded and the second failed, a
	 * retry skips index 0 and uploads index 1. If the last entry is reached already uploaded, the
	 * comment is submitted directly.
	 */
	void uploadImages(final CommentBean comment, final ArrayList<UpdateImgObj> images) {
		final UpdateImgObj imgObj = images.get(uploadIndex);
		if (StringUtil.isEmpty(imgObj.uploadedUrl)) {
			// The chain continues from the listener's onComplete, so this call returns before the
			// upload finishes.
			QiniuMgr.upload(imgObj.url, true, new ImageUploadListener(this, imgObj.url, true, imgObj, images, comment));
		} else {
			if (uploadIndex + 1 < images.size()) {
				uploadIndex++;
				uploadImages(comment, images);
			} else {
				// submit
				submitComment(comment, images);
			}
		}
	}

	/**
	 * Only the message of the shared dialog changes, so calling this mid-send relabels the dialog
	 * that is already open.
	 */
	private void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext(), null);
		}
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	/**
	 * Passing false disables the publish button and shows the loading mask while work is in
	 * flight; passing true re-enables the button and hides the mask after a failure.
	 */
	void setSending(boolean sending) {
		publishButton.setEnabled(sending);
		loadingMask.setVisibility(sending ? View.GONE : View.VISIBLE);
	}

	/**
	 * Only images that received an uploadedUrl become ArticlePictureBeans, with their stored width
	 * and height, so a non-empty list can still produce an empty pictures list. With a null or
	 * empty list, pictures keeps whatever value it already had.
	 */
	final void submitComment(final CommentBean comment, final ArrayList<UpdateImgObj> imgList) {
		showLoading("正在发送...");
		if (imgList != null && imgList.size() > 0) {
			comment.pictures = new ArrayList<ArticlePictureBean>();
			for (UpdateImgObj img : imgList) {
				if (img != null && img.uploadedUrl != null) {
					ArticlePictureBean papb = new ArticlePictureBean();
					papb.url = img.uploadedUrl;
					papb.width = img.pictureWidth;
					papb.height = img.pictureHeight;
					comment.pictures.add(papb);
				}
			}
		}
		// From here PublishResponse dismisses the loading dialog and decides whether the view
		// closes.
		API_Comment.create(comment, new PublishResponse(this, comment));
	}

	@Override
	public String getViewName() {
		return "CommentPublishView";
	}

	@Override
	public void init() {
		// bindViews must run after setContentView and before the listeners below are attached,
		// because it fills every view field they use.
		this.setContentView(R.layout.view_comment_publish);
		bindViews();
		publishButton.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(textWatcher);
		imgAdapter = new AddImgAdapter(this);
		imageGrid.setAdapter(imgAdapter);
		imageGrid.setOnItemClickListener(itemClickListener);
		// On KitKat and newer, both this view and the first child of the activity's content frame
		// are marked fitsSystemWindows, so they get padding for the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setFitsSystemWindows(true);
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
		}
		// If viewParam carries data of another type, the ClassCastException is swallowed. The
		// fields then stay null, the comment goes out without an article or parent, and no reply
		// hint is set.
		try{
			// 关联文章/回复的评论
			this.article = (ArticleBean)this.viewParam.data;
			this.parentComment = (CommentBean)this.viewParam.data1;
			
			if (parentComment != null && parentComment.user != null) {
				String s = RT.getString(R.string.default_user_nickname);
				// Builds a hint of the form "回复" plus the formatted nickname plus ":", using
				// default_user_nickname when the nickname is empty.
				s = "回复" + (parentComment.user == null || StringUtil.isEmpty(parentComment.user.nickname) ? s : StringUtil.formatName(parentComment.user.nickname)) + ":";
				contentEdit.setHint(s);
			}
		} catch(Exception ex) {
		}
		// show the keyboard on the input
		UiUtil.runAfterLayout(contentEdit,new ScrollToInputTask(this));
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	public void bindViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		publishButton = (TextView) findViewById(R.id.publish_button);
		hintText = (TextView) findViewById(R.id.hint_text);
		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		addImageButton = (ImageView) findViewById(R.id.add_image_button);
		wordCountText = (TextView) findViewById(R.id.word_count_text);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		imageGrid = (CustomGridView) findViewById(R.id.image_grid);
		loadingMask = findViewById(R.id.loading_mask);
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public Object getTag() {
		return this.getViewName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtil.isFastClick flags are dropped before either branch runs.
		if (ClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.publish_button:
			String content = contentEdit.getText().toString();
			// Empty text blocks publishing even when an image is attached.
			if (StringUtil.isEmpty(content)) {
				ToastHelper.show(RT.getString(R.string.comment_publish_empty));
				return;
			}
			// Checked before any upload starts, so nothing is locked or sent while offline.
			if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
				ToastHelper.show(ContentStateLayout.getRandomString(R.array.err_network_block));
				return;
			}
			final CommentBean comment = new CommentBean();
			comment.article = article;
			comment.content = content;
			comment.originComment = parentComment;

			final ArrayList<UpdateImgObj> images = imgAdapter.getData();
			// Without images the button is locked and the comment is sent directly, with pictures
			// explicitly null.
			if (images == null || images.size() == 0) {
				comment.pictures = null;
				// send request
				setSending(false);
				submitComment(comment, null);
			} else {
				setSending(false);
				// Reset because an earlier failed run may have left the index advanced.
				uploadIndex = 0;
				showLoading("正在上传图片...");
				uploadImages(comment, images);
			}
			break;
		case R.id.add_image_button:
			// With an empty grid remain is 1; the button is disabled once an image is present, so
			// this path normally passes 1.
			int remain = 1 - imgAdapter.getData().size();
			ChooseImageDialog dlg_choose = new ChooseImageDialog(getContext(), null, remain, 0, false, 1.0f, new ChooseImageResultCallback(this));
			dlg_choose.show();
			break;
		}
	}

	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Posts ScrollToBottomTask on the scroll view with a 100 ms delay instead of scrolling within
	 * the current call.
	 */
	final void scrollToBottom() {
		scrollView.postDelayed(new ScrollToBottomTask(this), 100l);
	}

	/**
	 * Called from the adapter's notify overrides so the button follows every data change; does
	 * nothing before init has created imgAdapter.
	 */
	final void updateAddButton() {
		if (imgAdapter != null) {
			boolean enabled = imgAdapter.getCount() < 1;
			addImageButton.setEnabled(enabled);
		}
	}

	public static class AddImgAdapter extends RDBaseAdapter<UpdateImgObj> {

		/**
		 * Cell width is (screen width − 20dp) / 4; e.g. a 1080 px screen at density 3 gives (1080
		 * − 60) / 4 = 255 px.
		 */
		final int columnCount = 4;
		final CommentPublishView owner;

		public AddImgAdapter(CommentPublishView owner) {
			super();
			this.owner = owner;
		}

		/**
		 * Updates progress only on cells currently attached to the grid, without a full rebind, so
		 * frequent upload callbacks stay cheap; any error while walking the children is ignored.
		 */
		public void refreshImageCells() {
			try {
				int count = owner.imageGrid.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = owner.imageGrid.getChildAt(i);
					if (v != null && v instanceof UpdateImageCell) {
						UpdateImageCell ic = (UpdateImageCell) v;
						if (ic.imageObj != null) {
							ic.setProgress(ic.imageObj.progress);
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * An item already held, as judged by contains, is not added a second time.
		 */
		@Override
		public void addItem(UpdateImgObj item) {
			if (getData() != null && getData().size() > 0 && getData().contains(item)) {
				return;
			}
			super.addItem(item);
		}

		/**
		 * Reuses the recycled view when one is given and otherwise builds a fixed-width
		 * UpdateImageCell; a failure while binding is printed and the cell is still returned.
		 */
		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			View target = null;
			if (view == null) {
				UpdateImageCell cell = new UpdateImageCell(owner.getContext());
				int width = (PhoneUtil.getScreenWidth(arg2.getContext()) - PhoneUtil.dip2px(20f, arg2.getContext())) / columnCount;
				cell.setLayoutParams(new AbsListView.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				target = cell;
			} else {
				target = view;
			}
			try {
				if (target instanceof ListCell) {
					ListCell itemView = (ListCell) target;
					itemView.bindItem(getItem(pos), pos, this);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return target;
		}

		@Override
		public void notifyDataSetChanged() {
			// Both notify overrides also refresh the add button, so the one-image limit follows
			// every data change.
			super.notifyDataSetChanged();
			// update add button
			owner.updateAddButton();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			// update add button
			owner.updateAddButton();
		}
	}

	/**
	 * 发表评论服务器响应监听
	 * 
	 * 
	 */
	static class PublishResponse implements JSONResponse {

		final CommentPublishView publishView;
		final CommentBean comment;

		PublishResponse(CommentPublishView publishView, CommentBean comment) {
			this.publishView = publishView;
			this.comment = comment;
		}

		/**
		 * Success requires a non-null json and errno 0; any other combination is handled as a
		 * failure.
		 */
		@Override
		public void onResponse(JSONObject json, int errno, String errMsg, boolean isBackup) {
			publishView.dismissLoading();
			if (json != null && errno == 0) {
				try {
					// A missing data object throws here and is caught, leaving commentId as it
					// was. A missing commentId field gives optInt 0, which becomes "0".
					int cid = json.optJSONObject("data").optInt("commentId");
					comment.commentId = "" + cid;
				} catch (Exception e) {
				}
				// Only a comment with an id is filled with the current user and time and broadcast
				// as event 8194. The success toast and close happen either way.
				if (!StringUtil.isEmpty(comment.commentId)) {
					comment.user = UserMgr.getInstance().getUser();
					comment.createTime = System.currentTimeMillis();
					EventManager.getInstance().sendEvent(8194, 0, 0, comment);
				}
				ToastHelper.show(RT.getString(R.string.tip_comment_send_success));
				// finish publish view
				publishView.close();
			} else {
				// Errno values 301, 801 and 524 each have their own message resource; any other
				// failure, including a null json, shows the generic send failure text.
				if (errno == 301) {
					ToastHelper.show(RT.getString(R.string.article_delete_tips));
				} else if (errno == 801) {
					ToastHelper.show(RT.getString(R.string.err_send_shielded));
				} else if (errno == 524) {
					ToastHelper.show(RT.getString(R.string.close_comment));
				} else {
					ToastHelper.show(RT.getString(R.string.comment_send_fail));
				}
				// Unlocks the button and hides the mask so the user can edit and publish again.
				publishView.setSending(true);
			}
		}
	}

	/**
	 * show the keyboard on the input
	 * 
	 * 
	 */
	static class ScrollToInputTask implements Runnable {

		final CommentPublishView view;

		/**
		 * Posted through UiUtil.runAfterLayout from init instead of being run directly.
		 */
		ScrollToInputTask(CommentPublishView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.showKeyboard(view.contentEdit);
		}
	}

	static class TextLimitWatcher implements TextWatcher {
		final CommentPublishView publishView; 

		int maxLength = 500;

		TextLimitWatcher(CommentPublishView publishView) {
			this.publishView = publishView;
		}

		/**
		 * Example in character mode: pasting text that makes the field 520 characters long keeps
		 * the first 500, writes them back, and shows "500/500".
		 */
		@Override
		public void afterTextChanged(Editable editable) {
			String content = null;
			int currentLength = 0;
			if (publishView.byteMode) {
				content = StringUtil.limit(editable.toString(), maxLength);
				currentLength = StringUtil.countLength(content);
			} else {
				if (editable.length() > maxLength) {
					content = editable.toString().substring(0, maxLength);
				} else {
					content = editable.toString();
				}
				currentLength = content.length();
			}

			// Writing the trimmed text back calls this watcher again. On that pass the lengths
			// match, so the recursion stops after one extra call.
			if (content.length() != editable.length()) {
				editable.clear();
				editable.append(content);
			}

			publishView.wordCountText.setText(currentLength + "/" + maxLength);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * image item click listener
	 * 
	 * 
	 */
	static class ImageItemClickListener implements AdapterView.OnItemClickListener {

		final CommentPublishView view;

		ImageItemClickListener(CommentPublishView view) {
			this.view = view;
		}

		/**
		 * Opens the graffiti editor on the tapped image's local path; the result comes back
		 * through ImageCropCallback.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			UpdateImgObj item = (UpdateImgObj) parent.getAdapter().getItem(position);
			ViewGT.openGraffiti(this.view.getContext(), item.url, new ImageCropCallback(this, item));//图片编辑
		}
	}

	/**
	 * image crop callback
	 * 
	 * 
	 */
	static class ImageCropCallback implements CropImageCallBack {

		final ImageItemClickListener itemListener;
		final UpdateImgObj item;

		ImageCropCallback(ImageItemClickListener itemListener, UpdateImgObj item) {
			this.itemListener = itemListener;
			this.item = item;
		}

		/**
		 * A non-empty path replaces the local file and clears uploadedUrl, so the edited image is
		 * uploaded again on the next publish. An empty path leaves the item unchanged.
		 */
		@Override
		public void onCropped(String path) {
			if (!StringUtil.isEmpty(path)) {
				this.item.url = path;
				this.item.uploadedUrl = null;
				itemListener.view.imgAdapter.notifyDataSetChanged();
				itemListener.view.scrollToBottom();
			}
		}
	}

	static class ScrollToBottomTask implements Runnable {

		final CommentPublishView view;

		ScrollToBottomTask(CommentPublishView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	/**
	 * call back when images selected
	 * 
	 * 
	 */
	static class ChooseImageResultCallback implements ChooseImageCallback {

		final CommentPublishView view;

		ChooseImageResultCallback(CommentPublishView view) {
			this.view = view;
		}

		/**
		 * Each path becomes a new UpdateImgObj and the adapter is notified after every add, so the
		 * add button state is refreshed along the way.
		 */
		@Override
		public void onImagesChosen(List<String> imgPaths) {
			// add item
			if (imgPaths != null && imgPaths.size() > 0) {
				for (String path : imgPaths) {
					UpdateImgObj obj = new UpdateImgObj();
					obj.url = path;
					this.view.imgAdapter.addItem(obj);
					this.view.imgAdapter.notifyDataSetChanged();
				}
				// scroll to bottom
				this.view.scrollToBottom();
			}
		}

	}

	/**
	 * 图片上传处理
	 * 
	 * 
	 */
	static class ImageUploadListener extends QiniuUploadListener {

		final CommentPublishView publishView;

		final UpdateImgObj imgObj;
		final ArrayList imgList;
		final CommentBean comment;

		ImageUploadListener(CommentPublishView publishView, String filePath, boolean resize, UpdateImgObj imgObj,
				ArrayList imgList, CommentBean comment) {
			super(filePath, resize);
			this.publishView = publishView;
			this.imgObj = imgObj;
			this.imgList = imgList;
			this.comment = comment;
		}

		/**
		 * Stores the percent on the item so refreshImageCells, and any later rebind, shows it.
		 */
		@Override
		public void onProgress(double percent) {
			imgObj.progress = percent;
			publishView.imgAdapter.refreshImageCells();
		}

		/**
		 * On success the URL and size are kept on the item, then the next image is uploaded or,
		 * after the last one, the comment is submitted.
		 */
		@Override
		public void onComplete(String uploadedUrl, ResponseInfo info) {
			if (!StringUtil.isEmpty(uploadedUrl)) {
				imgObj.uploadedUrl = uploadedUrl;
				// width and height come from the QiniuUploadListener base and are kept for the
				// picture sent with the comment.
				imgObj.pictureWidth = width;
				imgObj.pictureHeight = height;
				if (publishView.uploadIndex + 1 < imgList.size()) {
					publishView.uploadIndex++;
					publishView.uploadImages(comment, imgList);
				} else {
					publishView.submitComment(comment, imgList);
				}
			} else {
				publishView.dismissLoading();
				// On failure the chain stops. Images uploaded earlier keep their uploadedUrl, so a
				// retry from publish skips them.
				imgObj.progress = -1;
				ToastHelper.show(RT.getString(R.string.comment_upload_pic_fail));
				publishView.setSending(true);
			}
		}
	}
}
