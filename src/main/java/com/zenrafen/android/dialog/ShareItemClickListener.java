/*
 * Carries out a share when a target in the share grid is tapped. It closes the dialog, has
 * loadShareData fill the share fields for that target code, passes them to the matching ShareUtil
 * call and records an analytics event named after the platform. Exceptions in this path are
 * printed and swallowed rather than thrown out of the click.
 */
package com.zenrafen.android.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.logic.ShareUtil;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
	ShareDialog dialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ShareDialog.ShareItemBean item = (ShareDialog.ShareItemBean) parent.getAdapter().getItem(position);
			if (item != null) {
				dialog.dismiss();
				try {
					// If this throws, sharing still goes ahead with whatever the fields held
					// before.
					dialog.loadShareData(dialog.shareObj, item.type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DLOG.log("devuser", "share url="+ dialog.shareUrl );
				switch (item.type) {
				case 2:// QQ
					ShareUtil.shareToQQ(dialog.shareTitle, dialog.shareContent,
							dialog.shareImage, dialog.shareUrl);
					DLOG.onEvent(UMConstant.ShareTo, "QQ");
					break;
				case 0:// 微信
					// Type 2 image shares send WeChat only the image, with no title or link.
					if (dialog.shareObj.type == 2) {// 图片只分享图片
						ShareUtil.shareImageToWechat(dialog.shareImage);
					} else {
						ShareUtil.shareToWechat(dialog.shareTitle, dialog.shareContent,
								dialog.shareImage, dialog.shareUrl);
					}
					DLOG.onEvent(UMConstant.ShareTo, "Wechat");
					break;
				case 1:// 朋友圈
					if (dialog.shareObj.type == 2) {// 图片只分享图片
						ShareUtil.shareImageToWechatMoments(dialog.shareImage);
					} else {
						ShareUtil.shareToWechatMoments(dialog.shareTitle, dialog.shareContent,
								dialog.shareImage, dialog.shareUrl);
					}
					DLOG.onEvent(UMConstant.ShareTo, "WechatMoments");
					break;
				case 4:// 微博
					ShareUtil.shareToSinaWeibo(dialog.shareTitle, dialog.shareContent,
							dialog.shareImage, dialog.shareUrl);
					DLOG.onEvent(UMConstant.ShareTo, "SinaWeibo");
					break;
				case 3:// 空间
					ShareUtil.shareToQZone(dialog.shareTitle, dialog.shareContent,
							dialog.shareImage, dialog.shareUrl);
					DLOG.onEvent(UMConstant.ShareTo, "QZone");
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
