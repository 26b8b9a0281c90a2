package com.zenrafen.android.dialog;

public class ShareDialog$ShareItemBean {
	/**
	 * 0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo.
	 */
	public int type;
	public String label;
	public int iconRes;

	final ShareDialog dialog;

	public ShareDialog$ShareItemBean(ShareDialog dialog, int type, String label,
			int iconRes) {
		super();
		this.dialog = dialog;
		this.type = type;
		this.label = label;
		this.iconRes = iconRes;
	}
}
