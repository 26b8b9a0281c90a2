/*
 * Static entry points that open the app's screens and dialogs, each packing its arguments into a
 * ViewParam. Views that need their own activity go through startGenericView, which launches
 * GenericActivity with the view class name and an IntentParams key under which the ViewParam is
 * stored. Most other screens are pushed onto the given ViewController instead. Several openers
 * skip a request when that screen is already open, either by scanning ActivityRecord for a
 * GenericActivity that hosts the view class or by comparing ids with the controller's current
 * view.
 */
package com.zenrafen.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.android.dialog.FullScreenDialog;
import com.zenrafen.android.dialog.PublishArticleChooseTypeDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.UserMgr.LoginListener;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.User.MyFansUserListView;
import com.zenrafen.android.view.User.MyFollowUserListView;
import com.zenrafen.android.view.User.RecommendVuserListView;
import com.zenrafen.android.view.User.UserMedalListView;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.android.view.article.TipoffPublishView;
import com.zenrafen.android.view.article.UgcPublishView;
import com.zenrafen.android.view.audio.GbAudioPlayerView;
import com.zenrafen.android.view.comment.CommentPublishView;
import com.zenrafen.android.view.comment.CommentTalkListView;
import com.zenrafen.android.view.graffiti.GraffitiView;
import com.zenrafen.android.view.login.LoginViewThirdparty;
import com.zenrafen.android.view.login.PhoneLoginView;
import com.zenrafen.android.view.mine.BindPhoneView;
import com.zenrafen.android.view.mine.MyFavoritePageView;
import com.zenrafen.android.view.mine.TextInputView;
import com.zenrafen.android.view.mine.TextInputView.TextInputLimit;
import com.zenrafen.android.view.mine.UserinfoEditView;
import com.zenrafen.android.view.mine.UserinfoView;
import com.zenrafen.android.view.order.MyOrderRecordListView;
import com.zenrafen.android.view.pictures.BrowsePicturesView;
import com.zenrafen.android.view.search.SearchView;
import com.zenrafen.android.view.setting.SettingView;
import com.zenrafen.android.view.topic.TopicBigEventListView;
import com.zenrafen.android.view.topic.TopicView;
import com.zenrafen.android.view.web.GeneralWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.lorralix.localimage.LocalImageGroupListView;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.IntentParams;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ChooseImageFeature;
import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;
import org.lorralix.widget.cropimage.CropView;
import org.lorralix.widget.cropimage.CropView.CropImageCallBack;

public class ViewGT {

	/**
	 * Used as the pair for overridePendingTransition: the new screen plays sh_view_enter while the
	 * old one plays no animation.
	 */
	public static final int[] enterAnimIds = new int[] { R.anim.sh_view_enter, R.anim.sh_common_no_anim };
	/**
	 * Not applied here; startGenericView puts it into the Intent under the anim_finish extra.
	 */
	public static final int[] exitAnimIds = new int[] { R.anim.sh_common_no_anim, R.anim.sh_view_exit };

	/**
	 * Time of the last third-party login request that passed the debounce in openThirdpartyLogin.
	 */
	private static long lastClickTime;

	/**
	 * Returns null and shows nothing when the list is null or empty; otherwise the dialog returned
	 * is already showing BrowsePicturesView.
	 */
	public static FullScreenDialog showArticlePicturesDialog(Activity activity, List<ArticlePictureBean> articlePictureBeans, int index, int objectType, Object data1) {
		FullScreenDialog dialog = null;
		if (articlePictureBeans != null && articlePictureBeans.size() != 0) {
			dialog = new FullScreenDialog(activity, R.style.ui_full_screen_dialog);
			ViewParam vp = new ViewParam();
			vp.data = articlePictureBeans;
			vp.index = index;
			vp.objectType = objectType;
			vp.data1 = data1;
			dialog.showView(BrowsePicturesView.class, vp);
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Works like showArticlePicturesDialog, but for a plain list of strings.
	 */
	public static FullScreenDialog showBrowsePicturesDialog(Activity activity, List<String> dataList, int index, int objectType, Object data1) {
		FullScreenDialog dialog = null;
		if (dataList != null && dataList.size() != 0) {
			dialog = new FullScreenDialog(activity, R.style.ui_full_screen_dialog);
			ViewParam vp = new ViewParam();
			vp.data = dataList;
			vp.index = index;
			vp.objectType = objectType;
			vp.data1 = data1;
			dialog.showView(BrowsePicturesView.class, vp);
			dialog.show();
		}
		return dialog;
	}

	public static void openBindPhone(Context context, int type) {
		ViewParam vp = new ViewParam();
		vp.objectType = type;
		ViewGT.startGenericView(context, BindPhoneView.class, vp, null, null);
	}

	/**
	 * Android requires FLAG_ACTIVITY_NEW_TASK when the activity is started from a context that is
	 * not an Activity.
	 */
	public static void startIntentWithFlags(Context ctx, Intent intent) {
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void openThirdpartyLogin(Context ctx, UserMgr.LoginListener list) {
		// Requests less than 1000 ms after the last accepted one are dropped. Example: one is
		// accepted at 5000, so a call at 5600 returns and is not recorded, and a call at 6200 is
		// measured from 5000 and proceeds. A negative gap, from a clock set back, is accepted.
		long currentClickTime = System.currentTimeMillis();
		long interClickTime = currentClickTime - lastClickTime;
		if (0 <= interClickTime && interClickTime < 1000) {
			return;
		}
		lastClickTime = currentClickTime;

		try {
			// Returns if any live GenericActivity already hosts the login view; if the scan
			// throws, the error is ignored and the login opens anyway.
			if (ActivityRecord.getInstance().getActivities() != null && ActivityRecord.getInstance().getActivities().size() > 0) {
				for (WeakReference<BaseActivity> ref : ActivityRecord.getInstance().getActivities()) {
					if (ref != null && ref.get() != null && ref.get() instanceof GenericActivity) {
						GenericActivity a = (GenericActivity) ref.get();
						if (LoginViewThirdparty.class.getName().equals(a.baseViewClassName)) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		ViewParam vp = new ViewParam();
		// The listener travels in data; a screenshot of the main activity's current view goes into
		// data1, and if that fails data1 is left unset.
		vp.data = list;
		try {
			vp.data1 = UiUtil.takeScreenshot(MainActivity.getInstance().getCurrentView());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ViewGT.startGenericView(ctx, LoginViewThirdparty.class, vp, null, null);
	}

	/**
	 * @Description: 全局启动界面时调用这个方法
	 */
	public static void startGenericView(Context ctx, Class cls, ViewParam bp, int[] inRes, int[] outRes) {
		Intent intent = new Intent(ctx, GenericActivity.class);
		intent.putExtra("baseview_class_name", cls.getName());
		// The ViewParam stays in the IntentParams store and only its key goes into the Intent, so
		// objects such as callbacks can reach the new view without being put into extras.
		String key = IntentParams.getInstance().createKey(ctx.getClass(), cls);
		IntentParams.getInstance().put(key, bp);
		intent.putExtra("intent_params_key", key);
		if (outRes != null) {
			intent.putExtra("anim_finish", outRes);
		}
		ViewGT.startIntentWithFlags(ctx, intent);
		// The transition is applied right after startActivity and only for Activity contexts;
		// inRes holds the enter id and then the exit id, and an array shorter than two is caught,
		// leaving the default transition.
		if (inRes != null && ctx instanceof Activity) {
			try {
				Activity a = (Activity) ctx;
				a.overridePendingTransition(inRes[0], inRes[1]);
			} catch (Exception e) {
			}
		}
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	public static void openCropImage(Context ctx, String path, float cropRatio, CropImageCallBack cropImageCallBack) {
		ViewParam vp = new ViewParam();
		vp.data = path;
		vp.data1 = cropImageCallBack;
		// The crop ratio travels as text in type, for example 1.5f becomes "1.5".
		vp.type = String.valueOf(cropRatio);
		startGenericView(ctx, CropView.class, vp, null, null);
	}

	public static void openGraffiti(Context ctx, String path, CropImageCallBack cropImageCallBack) {
		ViewParam vp = new ViewParam();
		vp.data = path;
		vp.data1 = cropImageCallBack;
		startGenericView(ctx, GraffitiView.class, vp, null, null);
	}

	public static void openLocalImageChooser(Context ctx, ArrayList<String> selectArrayList, int type, int maxNum, ChooseImageCallback cb) {
		// The selection list, limit, type and callback go together into one ChooseImageFeature,
		// which the group list view receives as data.
		ChooseImageFeature cif = new ChooseImageFeature(selectArrayList, maxNum, type, cb);
		ViewParam vp = new ViewParam();
		vp.data = cif;
		startGenericView(ctx, LocalImageGroupListView.class, vp, null, null);
	}

	public static void openPublishTypeDialog(ArrayList<TopicBean> topicList, ViewController vc) {
		// vc is cast to BaseActivity, which then owns the dialog.
		PublishArticleChooseTypeDialog dialog = new PublishArticleChooseTypeDialog((BaseActivity) vc);
		dialog.setTopics(topicList);
		dialog.show();
	}

	public static void openUgcPublish(ArrayList<TopicBean> topicList, boolean iswenda, ViewController vc) {
		try {
			// Skips opening when a live GenericActivity already hosts the publish view.
			if (ActivityRecord.getInstance().getActivities() != null && ActivityRecord.getInstance().getActivities().size() > 0) {
				for (WeakReference<BaseActivity> ref : ActivityRecord.getInstance().getActivities()) {
					if (ref != null && ref.get() != null && ref.get() instanceof GenericActivity) {
						GenericActivity a = (GenericActivity) ref.get();
						if (UgcPublishView.class.getName().equals(a.baseViewClassName)) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		ViewParam vp = new ViewParam();
		vp.data1 = topicList;
		// objectType is 1 when iswenda is true and 0 otherwise; vc must be an Activity because of
		// the cast below.
		vp.objectType = iswenda ? 1 : 0;
		ViewGT.startGenericView((Activity) vc, UgcPublishView.class, vp, enterAnimIds, exitAnimIds);
	}

	public static void openTipoffPublish(ViewController vc) {
		try {
			// Same already-open check as openUgcPublish, here for the tip-off publish view.
			if (ActivityRecord.getInstance().getActivities() != null && ActivityRecord.getInstance().getActivities().size() > 0) {
				for (WeakReference<BaseActivity> ref : ActivityRecord.getInstance().getActivities()) {
					if (ref != null && ref.get() != null && ref.get() instanceof GenericActivity) {
						GenericActivity a = (GenericActivity) ref.get();
						if (TipoffPublishView.class.getName().equals(a.baseViewClassName)) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		ViewParam vp = new ViewParam();
		ViewGT.startGenericView((Activity) vc, TipoffPublishView.class, vp, enterAnimIds, exitAnimIds);
	}

	public static void openMyFavorites(ViewController vc, int objectType) {
		// Does nothing without a controller or a logged-in user; the favorites type goes in index,
		// not objectType.
		if (vc == null || !UserMgr.getInstance().isLogin()) {
			return;
		}
		ViewParam vp = new ViewParam();
		vp.index = objectType;
		vc.pushView(MyFavoritePageView.class, vp);
	}

	public static void openPhoneLogin(ViewController vc, LoginListener listener) {
		ViewParam vp = new ViewParam();
		vp.data = listener;
		vc.pushView(PhoneLoginView.class, vp);
	}

	public static void openArticleDetails(ViewController vc, ArticleBean article) {
		if (article == null || StringUtil.isEmpty(article.articleId))
			return;

		// Does not push a second copy when the current view already shows an article with the same
		// id.
		BaseView baseView = vc.getCurrentView();
		if (baseView != null && baseView instanceof ArticleDetailsView) {
			ArticleDetailsView adv = (ArticleDetailsView) baseView;
			if (adv.article != null && article.articleId.equals(adv.article.articleId))
				return;
		}

		ViewParam vp = new ViewParam();
		vp.data = article;
		vc.pushView(ArticleDetailsView.class, vp);
	}

	public static void openCommentPublish(ViewController vc, ArticleBean article, CommentBean oc) {
		if (article == null)
			return;
		ViewParam vp = new ViewParam();
		vp.data = article;
		vp.data1 = oc;
		if (oc != null) {
			vp.title = "回复评论";
		}
		vc.pushView(CommentPublishView.class, vp);
	}

	public static void openCommentTalk(ViewController vc, CommentBean comment) {
		// Opens nothing unless both the comment's author and the author of the comment it answers
		// are present with non-empty ids.
		if (vc == null || comment == null || comment.user == null || StringUtil.isEmpty(comment.user.userId) || comment.originComment == null || comment.originComment.user == null
				|| StringUtil.isEmpty(comment.originComment.user.userId))
			return;

		ViewParam vp = new ViewParam();
		vp.data = comment;
		// A screenshot of the current view is taken before the push and passed on as data1.
		vp.data1 = UiUtil.takeScreenshot(vc.getCurrentView());
		vc.pushView(CommentTalkListView.class, vp);
	}

	public static void openTopic(ViewController vc, TopicBean topic) {
		if (topic == null || StringUtil.isEmpty(topic.topicId))
			return;

		BaseView baseView = vc.getCurrentView();
		if (baseView != null && baseView instanceof TopicView) {
			TopicView tv = (TopicView) baseView;
			if (tv.topic != null && topic.topicId.equals(tv.topic.topicId))
				return;
		}

		ViewParam vp = new ViewParam(topic.title);
		vp.data = topic;
		vc.pushView(TopicView.class, vp);
	}

	public static void openUserInfo(ViewController vc, UserBean user) {
		// An empty or "0" user id opens nothing, and a profile that already shows the same user id
		// is not pushed again.
		if (user == null || StringUtil.isEmpty(user.userId) || "0".equals(user.userId))
			return;

		BaseView baseView = vc.getCurrentView();
		if (baseView != null && baseView instanceof UserinfoView) {
			UserinfoView tv = (UserinfoView) baseView;
			if (tv.user != null && user.userId.equals(tv.user.userId))
				return;
		}

		ViewParam vp = new ViewParam(user.nickname);
		vp.data = user;
		vc.pushView(UserinfoView.class, vp);
	}

	public static void openTextInput(ViewController vc, TextInputLimit til) {
		ViewParam vp = new ViewParam();
		vp.data = til;
		vc.pushView(TextInputView.class, vp);
	}

	public static void openWebPage(ViewController vc, String title, String url) {
		// Surrounding whitespace is trimmed, and a null url is passed on unchanged.
		String content_url = url;
		if (content_url != null)
			content_url = content_url.trim();

		ViewParam vp = new ViewParam(title);
		vp.data = content_url;

		vc.pushView(GeneralWebView.class, vp);
	}

	public static void openSearch(ViewController vc, String keywords, boolean isWenda) {
		ViewParam vp = new ViewParam();
		vp.data = keywords;
		vp.objectType = isWenda ? 1 : 0;
		vc.pushView(SearchView.class, vp);
	}

	public static void openSettings(ViewController vc) {
		ViewParam vp = new ViewParam("设置");
		vc.pushView(SettingView.class, vp);
	}

	public static void openTopicBigEvents(ViewController vc, TopicBean topic) {
		if (vc == null || topic == null)
			return;

		ViewParam vp = new ViewParam();
		vp.data = topic;
		vc.pushView(TopicBigEventListView.class, vp);
	}

	public static void openUserInfoEdit(ViewController vc) {
		ViewParam vp = new ViewParam();
		vc.pushView(UserinfoEditView.class, vp);
	}

	public static void openRecommendVusers(ViewController vc) {
		if (vc == null)
			return;

		ViewParam vp = new ViewParam("八卦达人");
		vc.pushView(RecommendVuserListView.class, vp);
	}

	public static void openMyFollows(ViewController vc) {
		// Both the follow list and the fan list need a logged-in user and do nothing otherwise.
		if (vc == null || !UserMgr.getInstance().isLogin()) {
			return;
		}

		ViewParam vp = new ViewParam("我的关注");
		vc.pushView(MyFollowUserListView.class, vp);
	}

	public static void openMyFans(ViewController vc) {
		if (vc == null || !UserMgr.getInstance().isLogin()) {
			return;
		}

		ViewParam vp = new ViewParam("我的粉丝");
		vc.pushView(MyFansUserListView.class, vp);
	}

	public static void showMedalList(UserBean user, ViewController vc) {
		if (vc == null || user == null)
			return;

		ViewParam vp = new ViewParam();
		vp.data = user;
		vc.pushView(UserMedalListView.class, vp);
	}

	public static void openTradeRecord(ViewController vc) {
		if (vc == null)
			return;

		ViewParam vp = new ViewParam("交易记录");
		vc.pushView(MyOrderRecordListView.class, vp);
	}

	public static void openAudioPlayer(Activity activity) {
		ViewGT.startGenericView(activity, GbAudioPlayerView.class, new ViewParam(), enterAnimIds, exitAnimIds);
	}

	/**
	 * The player takes the media path from type.
	 */
	public static void openVideo(Context ctx, String url) {
		if (StringUtil.isEmpty(url))
			return;

		ViewParam vp = new ViewParam();
		vp.type = url;
		ViewGT.startGenericView(ctx, VideoTestView.class, vp, null, null);
	}

}
