/*
 * Shows a grid of five share targets and turns a ShareObj into the title, content, image and URL
 * that a platform call receives. onCreate inflates the layout, wires up the close button and the
 * listener held in itemClickListener, and fills the grid. When a target is picked, loadShareData
 * runs with that target's code and writes the four share fields, which the caller then reads.
 * These fields are kept across calls, so they must be read only after loadShareData has run for
 * the current target.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;

import java.util.ArrayList;

import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.CustomGridView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import org.lorralix.RDBaseAdapter;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * These four fields are the outputs of loadShareData. A branch that does not assign one leaves
	 * the value from the previous call, or null on first use.
	 */
	String shareTitle;
	String shareContent;
	String shareImage;
	String shareUrl;

	/**
	 * Fills the share fields from obj.type, then adjusts them for the target code in action, which
	 * matches ShareItemBean.type (0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo). A type outside 1
	 * to 6 changes nothing. For Weibo, types 1 and 3 to 5 append the URL to the title, copy the
	 * result into the content and drop the image.
	 */
	final void loadShareData(ShareObj obj, int action) {
		// 1.文章 2.图片 3. 话题 4.event 5.用户
		switch (obj.type) {
		case 1:// 1.文章
			final ArticleBean article = (ArticleBean) obj.data;
			// For example, an articleId of " 42 " is trimmed, giving the site base followed by
			// article/detail/42?share=2.
			shareUrl = API_Serviceinfo.getWebsiteUrl() + "article/detail/"
					+ article.articleId.trim() + "?share=2";
			shareTitle = article.title;
			shareContent = "关注示例资讯社可以随时追八卦啊~";
			// A missing author throws here. The catch clears shareImage.
			try {
				shareImage = article.user.avatar;
			} catch (Exception e) {
				shareImage = null;
			}
			if (action == 4) {// 微博
				shareTitle = shareTitle + shareUrl;
				shareContent = shareTitle;
				shareImage = null;
			}
			break;
		case 2:// 2.图片
			// Image shares set only the image here. Title and content are not reset, and the URL
			// is set only for QQ, and for Weibo when data holds an article.
			shareImage = obj.image;
			if (action == 4) {// 微博
				if (obj.data != null && obj.data instanceof ArticleBean) {
					final ArticleBean temp = (ArticleBean) obj.data;
					shareUrl = API_Serviceinfo.getWebsiteUrl() + "article/detail/"
							+ temp.articleId.trim() + "?share=2";
					shareTitle = temp.title + shareUrl;
					shareContent = shareTitle;
				}
			}
			if (action == 2) {// QQ
				if (obj.data != null && obj.data instanceof ArticleBean) {
					final ArticleBean temp = (ArticleBean) obj.data;
					shareUrl = API_Serviceinfo.getWebsiteUrl() + "article/detail/"
							+ temp.articleId.trim() + "?share=2";
				} else {
					// Without an article in data, QQ gets the site root as its link.
					shareUrl = API_Serviceinfo.getWebsiteUrl();
				}
			}
			break;
		case 3:// 3. 话题
			final TopicBean topic = (TopicBean) obj.data;
			shareUrl = API_Serviceinfo.getWebsiteUrl() + "topic/" + topic.topicId
					+ "?share=2";
			shareTitle = topic.title;
			shareContent = topic.intro;
			shareImage = topic.icon;
			// An empty topic icon falls back to a bundled default image path. If that lookup
			// throws, shareImage stays empty.
			if (StringUtil.isEmpty(shareImage)) {
				try {
					shareImage = DMImageTool.getImagePath(R.drawable.share_default);
				} catch (Exception e) {
				}
			}
			if (action == 4) {// 微博
				shareTitle = shareTitle + shareUrl;
				shareContent = shareTitle;
				shareImage = null;
			}
			break;
		case 4:// 4.event
			final TopicBean topicBean = (TopicBean) obj.data;
			shareUrl = API_Serviceinfo.getWebsiteUrl() + "topic/timeline/"
					+ topicBean.topicId + "?share=2";
			shareTitle = "【" + topicBean.title + "】你不能错过的N件事";
			shareContent = "不要说我没告诉你";
			shareImage = topicBean.icon;
			if (StringUtil.isEmpty(shareImage)) {
				try {
					shareImage = DMImageTool.getImagePath(R.drawable.share_default);
				} catch (Exception e) {
				}
			}
			if (action == 4) {// 微博
				shareTitle = shareTitle + shareUrl;
				shareContent = shareTitle;
				shareImage = null;
			}
			break;
		case 5:// 5.用户
			final UserBean user = (UserBean) obj.data;
			shareUrl = API_Serviceinfo.getWebsiteUrl() + "users/" + user.userId
					+ "?share=2";
			shareTitle = user.nickname;
			shareContent = user.signature;
			shareImage = user.avatar;
			// User shares fall back to a separate default user image when the avatar is empty.
			if (StringUtil.isEmpty(shareImage)) {
				try {
					shareImage = DMImageTool.getImagePath(R.drawable.share_default_user);
				} catch (Exception e) {
				}
			}
			if (action == 4) {// 微博
				shareTitle = shareTitle + shareUrl;
				shareContent = shareTitle;
				shareImage = null;
			}
			break;
		case 6:// 6.自定义内容
			shareImage = obj.image;
			shareTitle = obj.title;
			shareContent = obj.content;
			shareUrl = obj.url;
			// Custom content keeps its image for Weibo, unlike types 1 and 3 to 5.
			if (action == 4) {// 微博
				shareTitle = obj.title + obj.url;
				shareContent = shareTitle;
			}
			break;
		}
	}

	protected ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	private TextView closeView;
	private CustomGridView gridView;

	ShareObj shareObj;

	public void initViews() {
		gridView = (CustomGridView) findViewById(R.id.common_share_gridView);
		closeView = (TextView) findViewById(R.id.popwin_close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popwin_close:
			dismiss();
			break;
		}
	}

	ShareItemAdapter adapter;
	AdapterView.OnItemClickListener itemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById searches the content view.
		this.setContentView(R.layout.dialog_share);
		initViews();
		closeView.setOnClickListener(this);
		gridView.setOnItemClickListener(itemClickListener);
		// The order here is display order only. The numeric code given to each item is what
		// loadShareData and the click handling switch on.
		ArrayList<ShareItemBean> items = new ArrayList<ShareItemBean>();
		items.add(new ShareItemBean(this, 2, "QQ", R.drawable.social_qq));
		items.add(new ShareItemBean(this, 0, "微信",
				R.drawable.social_wechat));
		items.add(new ShareItemBean(this, 1, "朋友圈",
				R.drawable.social_moment));
		items.add(new ShareItemBean(this, 3, "空间",
				R.drawable.social_qzone));
		items.add(new ShareItemBean(this, 4, "微博",
				R.drawable.social_weibo));
		adapter = new ShareItemAdapter(this);
		adapter.addItems(items);
		gridView.setAdapter(adapter);
	}

	/**
	 * This is the input for loadShareData. The first constructor serves types 1 to 5 with a bean
	 * or image. The second serves custom content and turns a drawable resource id into an image
	 * path.
	 */
	public static class ShareObj {
		public int type = 0;
		public Object data;
		public String image;
		public String title;
		public String content;
		public String url;

		public ShareObj(int type, Object data, String image) {
			super();
			this.type = type;
			this.data = data;
			this.image = image;
		}

		public ShareObj(int type, String title, String content, String url,
				int image) {
			super();
			this.type = type;
			this.title = title;
			this.url = url;
			this.content = content;
			this.image = DMImageTool.getImagePath(image);
		}

	}

	public static class ShareItemAdapter extends RDBaseAdapter<ShareItemBean> {
		final ShareDialog dialog;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is reused when a recycled view is passed in, so only a null convertView is
			// inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(dialog.getContext()).inflate(
						R.layout.common_share_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.share_icon);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_Title);
			ShareItemBean item = getItem(position);
			icon.setImageResource(item.iconRes);
			textView.setText(item.label);
			return convertView;
		}

		public ShareItemAdapter(ShareDialog dialog) {
			super();
			this.dialog = dialog;
		}

	}

	public static class ShareItemBean {
		public int type;
		public String label;
		public int iconRes;

		final ShareDialog dialog;

		public ShareItemBean(ShareDialog dialog, int type, String label,
				int iconRes) {
			super();
			this.dialog = dialog;
			this.type = type;
			this.label = label;
			this.iconRes = iconRes;
		}
	}
}
