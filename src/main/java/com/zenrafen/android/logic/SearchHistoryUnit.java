/*
 * Keeps a most-recent-first list of distinct, trimmed search keywords, capped at a maximum size
 * and stored as a JSON array in preferences under a key derived from the category id. The
 * constructor loads the stored entries. addKeyword and removeKeyword change only memory, so save
 * must follow to keep them, while clear empties the list and saves at once.
 */
package com.zenrafen.android.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.util.StringUtil;

// 搜索历史关键字
public class SearchHistoryUnit {
	/**
	 * Becomes "shukey_<categoryid>" for a non-empty category id and stays as is otherwise.
	 */
	private String preferenceKey = "shukey";
	private ArrayList<String> keywords;
	private int maxSize = 10;

	public SearchHistoryUnit(String categoryid) {
		this(categoryid, 10);
	}

	/**
	 * A maxsize of zero or less falls back to 10.
	 */
	public SearchHistoryUnit(String categoryid, int maxsize) {
		if (maxsize > 0)
			maxSize = maxsize;
		else
			maxSize = 10;
		if (!StringUtil.isEmpty(categoryid))
			preferenceKey += "_" + categoryid;
		keywords = new ArrayList<String>();
		load();
	}

	public ArrayList<String> getKeywords() {
		// Returns a shallow copy, so callers cannot change the stored order or size.
		return (ArrayList<String>) keywords.clone();
	}

	// 关键字非空时返回true；如果已经存在则去掉原来的，将该关键字放到最前边
	public boolean addKeyword(String keyword) {
		if (!StringUtil.isEmpty(keyword)) {
			// Example with maxSize 3 and [a, b, c]: adding " b" gives [b, a, c], then adding d
			// gives [d, b, a].
			if (keywords.contains(keyword.trim()))
				keywords.remove(keyword.trim());
			keywords.add(0, keyword.trim());
			while (keywords.size() > maxSize)
				keywords.remove(keywords.size() - 1);
			return true;
		} else
			return false;
	}

	public void load() {
		@SuppressWarnings("static-access")
		String str = PreferenceHelper.getInstance().getString(preferenceKey, "");
		JSONArray jsonArray;
		try {
			// The "" default and any malformed value fail here and leave the list unchanged; load
			// appends and never clears.
			jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Only the first maxSize stored entries are read, so empty or duplicate entries
				// among them leave fewer keywords.
				if (i < maxSize) {
					String item = jsonArray.optString(i);
					if (!StringUtil.isEmpty(item) && !keywords.contains(item.trim()))
						keywords.add(item.trim());
				} else {
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	public void removeKeyword(String keyword) {
		if (!StringUtil.isEmpty(keyword)) {
			if (keywords.contains(keyword.trim()))
				keywords.remove(keyword.trim());
		}
	}

	// 将关键字存到配置文件中
	public void save() {
		// Empty entries are skipped.
		JSONArray arr = new JSONArray();
		for (int i = 0; i < keywords.size(); i++) {
			String item = keywords.get(i);
			if (!StringUtil.isEmpty(item))
				arr.put(item.trim());
		}
		@SuppressWarnings("static-access")
		PreferenceHelper ph = PreferenceHelper.getInstance();
		ph.putString(preferenceKey, arr.toString());
		ph.commit();
	}

	public void clear() {
		keywords.clear();
		save();
	}
}
