/*
 * Row views that take a search keyword to highlight, set before binding.
 */
package com.zenrafen.android.adapter;

public interface LightKeywordCell {
	public void setKeyword(String keyword);
}
