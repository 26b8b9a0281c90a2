package com.zenrafen.android.view.main;

import com.zenrafen.android.logic.api.API_HotWord;
import com.zenrafen.android.logic.api.API_Topic;

import org.lorralix.log.DLOG;

/**
 * One-shot warm-up started from MainView.preloadData on a background thread. Any failure is
 * swallowed, so the UI never sees it.
 */
class MainPreloadTask implements Runnable {
	final MainView owner;

	MainPreloadTask(MainView view) {
		owner = view;
	}

	@Override
	public void run() {
		try {
			DLOG.log("dev_user", "preRequest.....");
			// 重新加载热搜词
			API_HotWord.getHotWords(null, 1, 8, true, true);
			// 重新加载话题
			API_Topic.getTopicList(1, 20, null, true, true);

		} catch (Exception e) {
		}
	}

}
