package com.zenrafen.android.dialog;

import org.lorralix.util.DMImageTool;

public class ShareDialog$ShareObj {
	/**
	 * 1 article, 2 image, 3 topic, 4 event, 5 user, 6 custom. 0 matches no branch.
	 */
	public int type = 0;
	public Object data;
	public String image;
	public String title;
	public String content;
	public String url;

	public ShareDialog$ShareObj(int type, Object data, String image) {
		super();
		this.type = type;
		this.data = data;
		this.image = image;
	}

	/**
	 * For custom content. The drawable id is turned into an image path, and the caller passes the
	 * type.
	 */
	public ShareDialog$ShareObj(int type, String title, String content, String url,
			int image) {
		super();
		this.type = type;
		this.title = title;
		this.url = url;
		this.content = content;
		this.image = DMImageTool.getImagePath(image);
	}

}
