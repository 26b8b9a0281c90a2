package com.zenrafen.android.view.comment;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.CommentBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * 发表评论服务器响应监听
 * 
 * 
 */
class PublishResponse implements JSONResponse {

	final CommentPublishView publishView;
	final CommentBean comment;

	PublishResponse(CommentPublishView publishView, CommentBean comment) {
		this.publishView = publishView;
		this.comment = comment;
	}

	@Override
	public void onResponse(JSONObject json, int errno, String errMsg, boolean isBackup) {
		// The loading dialog is closed before either the success or the failure path runs.
		publishView.dismissLoading();
		if (json != null && errno == 0) {
			try {
				// If data is absent, the exception is swallowed and commentId keeps its earlier
				// value. A missing commentId inside data gives "0", which is not empty.
				int cid = json.optJSONObject("data").optInt("commentId");
				comment.commentId = "" + cid;
			} catch (Exception e) {
			}
			if (!StringUtil.isEmpty(comment.commentId)) {
				// The user and creation time are filled in locally before the new comment is
				// broadcast with event 8194.
				comment.user = UserMgr.getInstance().getUser();
				comment.createTime = System.currentTimeMillis();
				EventManager.getInstance().sendEvent(8194, 0, 0, comment);
			}
			// The success toast and closing the view happen even when no comment id was read.
			ToastHelper.show(RT.getString(R.string.tip_comment_send_success));
			// finish publish view
			publishView.finishView();
		} else {
			// Each of these errno values shows its own message, and any other error shows the
			// generic send failure.
			if (errno == 301) {
				ToastHelper.show(RT.getString(R.string.article_delete_tips));
			} else if (errno == 801) {
				ToastHelper.show(RT.getString(R.string.err_send_shielded));
			} else if (errno == 524) {
				ToastHelper.show(RT.getString(R.string.close_comment));
			} else {
				ToastHelper.show(RT.getString(R.string.comment_send_fail));
			}
			// Publish is re-enabled so the same text can be sent again.
			publishView.setSending(true);
		}
	}
}
