package com.zenrafen.android.view.comment;

import android.text.Editable;
import android.text.TextWatcher;

import org.lorralix.util.StringUtil;

class TextLimitWatcher implements TextWatcher {
	final CommentPublishView publishView; 
	
	/**
	 * The limit is counted in bytes when byteMode is on, and in chars otherwise.
	 */
	int maxLength = 500;

	TextLimitWatcher(CommentPublishView publishView) {
		this.publishView = publishView;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String content = null;
		int currentLength = 0;
		if (publishView.byteMode) {
			content = StringUtil.limit(editable.toString(), maxLength);
			currentLength = StringUtil.countLength(content);
		} else {
			// For example, pasting 520 chars keeps the first 500, and the counter shows "500/500".
			if (editable.length() > maxLength) {
				content = editable.toString().substring(0, maxLength);
			} else {
				content = editable.toString();
			}
			currentLength = content.length();
		}

		// Rewriting the editable calls this method again. That second pass stops here, because the
		// lengths then match.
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
