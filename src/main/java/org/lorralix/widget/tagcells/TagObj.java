/*
 * Tag data; TagCells shows the text and applies selected to the tag's view.
 */
package org.lorralix.widget.tagcells;

/**
 * 一个标签
 */
public class TagObj {

	public int id;
	public String text;
	public boolean selected;

	public TagObj(int id, String text, boolean selected) {
		this.id = id;
		this.text = text;
		this.selected = selected;
	}

}
