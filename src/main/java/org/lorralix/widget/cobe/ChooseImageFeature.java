/*
 * Holds the chooser's settings, fixed at construction: the paths already chosen (never null), a
 * maximum count, a type, and the callback that receives the chosen paths.
 */
package org.lorralix.widget.cobe;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片选择的参数：已选图片、最多可选数量、类型和选择完成后的回调
 */
public class ChooseImageFeature {

	public interface ChooseImageCallback {
		/** 选择完成，返回选中图片的本地路径 */
		void onImagesChosen(List<String> paths);
	}

	private ArrayList<String> selectedList;
	private int maxNum;
	private int type;
	private ChooseImageCallback callback;

	public ChooseImageFeature(ArrayList<String> selectedList, int maxNum, int type, ChooseImageCallback callback) {
		// A null selection starts the chooser with nothing picked.
		this.selectedList = selectedList != null ? selectedList : new ArrayList<String>();
		this.maxNum = maxNum;
		this.type = type;
		this.callback = callback;
	}

	/**
	 * Returns the same list object that was passed in or created, not a copy, so changes made
	 * through it are seen by every reader.
	 */
	public ArrayList<String> getSelectedList() {
		return selectedList;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public int getType() {
		return type;
	}

	public ChooseImageCallback getCallback() {
		return callback;
	}

}
