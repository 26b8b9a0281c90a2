/*
 * Keeps, per user, the ids of received push messages in three categories (comments and replies,
 * likes, system messages), stores them as one JSON object in preferences, and turns incoming
 * messages into system notifications. The single instance loads the stored ids when it is first
 * requested. receiveMessage records a message through addMessage and may show a notification,
 * while removeMessage and the clear methods shrink the lists. Each change is written back with
 * save and announced through EventManager with a category index of 0, 1 or 2, the same index
 * getCount takes. reload re-reads the stored ids, for example for a different user id.
 */
package com.zenrafen.android.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenrafen.android.activity.SchemeActivity;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgBroadcast;
import com.zenrafen.android.logic.bean.msg.MsgSysMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;

// 推送信息维护类
public class MsgMgr {
	/**
	 * Created by the first getInstance call, whose load reads the ids stored for the user id
	 * current at that moment.
	 */
	private static MsgMgr instance;

	/**
	 * Ids of COMMENT and COMMENT_REPLY messages in arrival order, category index 0.
	 */
	private ArrayList<String> comments;
	/**
	 * Ids of ARTICLE_UP and COMMENT_UP messages, category index 1.
	 */
	private ArrayList<String> praises;
	/**
	 * Ids of SYS_MESSAGE messages, category index 2.
	 */
	private ArrayList<String> notifies;

	public static MsgMgr getInstance() {
		if (instance == null)
			instance = new MsgMgr();
		return instance;
	}

	private MsgMgr() {
		load();
	}

	// 显示notification

	private void showNotification(MessageBaseBean msg) {
		if (msg == null)
			return;
		// create the notification
		int msgid;
		try {
			// A numeric id becomes the notification id, so a repeated id replaces the earlier
			// notification; for example " 42 " gives 42. A null or non-numeric id makes the parse
			// throw and falls back to the object's hash code.
			msgid = Integer.parseInt(msg.messageId.trim());
		} catch (Exception e) {
			msgid = msg.hashCode();
		}
		Intent intent = new Intent();
		intent.setClass(RT.application, SchemeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		String uri_str = "zenrafen://";
		if (msg instanceof MsgBroadcast) {
			MsgBroadcast mb = (MsgBroadcast) msg;
			// A broadcast without a link produces no notification at all.
			if (StringUtil.isEmpty(mb.linkUrl)) {
				return;
			}
			uri_str += mb.linkUrl.trim();
		} else if (msg instanceof MsgSysMessage) {
			MsgSysMessage sm = (MsgSysMessage) msg;
			if (!StringUtil.isEmpty(sm.linkUrl)) {
				uri_str += sm.linkUrl.trim();
				// Only system messages that have a link carry their id and type as extras.
				intent.putExtra("DelMsgId", msg.messageId);
				intent.putExtra("MsgType", msg.type);
			} else {
				// A system message without a link opens the message page with index 2, the same
				// index as its category.
				String tmp = API_Serviceinfo.getWebsiteUrl() + "users/msg" + "?index=" + "2";
				uri_str += tmp;
			}
		} else {
			String tmp = API_Serviceinfo.getWebsiteUrl() + "users/msg" + "?index=";
			// Comment types open index 0 and like types index 1; any other type leaves the data as
			// the bare scheme.
			if ("COMMENT".equals(msg.type) || "COMMENT_REPLY".equals(msg.type)) {
				tmp += "0";
				uri_str += tmp;
			} else if ("ARTICLE_UP".equals(msg.type) || "COMMENT_UP".equals(msg.type)) {
				tmp += "1";
				uri_str += tmp;
			}
		}
		intent.setData(Uri.parse(uri_str));
		// Normalises empty content to "" before it goes into the ticker and the text.
		if (StringUtil.isEmpty(msg.content)) {
			msg.content = "";
		}
		// Every message uses request code 0, so intents that differ only in extras share one
		// PendingIntent and FLAG_UPDATE_CURRENT swaps in the newest extras; a different data URI
		// gives a separate PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(RT.application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) RT.application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(RT.application);
		// Android 8 and later show a notification only through a channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists keeps its current settings, so this can run
			// for every notification.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(2130837533).setTicker(msg.title + "," + msg.content).setContentTitle(msg.title).setContentText(msg.content).setContentIntent(pendingIntent).setWhen(msg.createTime).setNumber(1);
		// build the notification
		Notification notification = builder.getNotification();
		// Auto-cancel dismisses the notification when it is tapped; sound, vibration and lights
		// use the system defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;// 1;
		notification.defaults |= Notification.DEFAULT_VIBRATE;// 2;
		notification.defaults |= Notification.DEFAULT_LIGHTS;// 4;
		manager.notify(msgid, notification);
	}

	// 从sharedPreference中读取信息
	private void load() {
		// The lists are cleared rather than replaced, so a reload swaps their contents instead of
		// appending to them.
		if (comments == null)
			comments = new ArrayList<String>();
		else
			comments.clear();
		if (praises == null)
			praises = new ArrayList<String>();
		else
			praises.clear();
		if (notifies == null)
			notifies = new ArrayList<String>();
		else
			notifies.clear();
		// The key is keyPrefix plus the current user id, so each user's ids are stored separately.
		String preferenceKey = keyPrefix + UserMgr.getInstance().getUserId();
		@SuppressWarnings("static-access")
		String jsonData = PreferenceHelper.getInstance().getString(preferenceKey, "");
		// With no stored data all three lists stay empty. Missing arrays and empty entries are
		// skipped, and a malformed string fails in the JSONObject constructor before anything is
		// added.
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONArray arrComments, arrPraise, arrNotify;
				JSONObject jobj = new JSONObject(jsonData);
				arrComments = jobj.optJSONArray("comment");
				arrPraise = jobj.optJSONArray("praise");
				arrNotify = jobj.optJSONArray("notify");

				if (arrComments != null) {
					for (int i = 0; i < arrComments.length(); i++) {
						String str = arrComments.optString(i);
						if (!StringUtil.isEmpty(str))
							comments.add(str);
					}
				}
				if (arrPraise != null) {
					for (int i = 0; i < arrPraise.length(); i++) {
						String str = arrPraise.optString(i);
						if (!StringUtil.isEmpty(str))
							praises.add(str);
					}
				}
				if (arrNotify != null) {
					for (int i = 0; i < arrNotify.length(); i++) {
						String str = arrNotify.optString(i);
						if (!StringUtil.isEmpty(str))
							notifies.add(str);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 将数据写入sharedPreference
	private void save() {
		// All three keys are always written, even as empty arrays, so the whole stored object is
		// replaced.
		JSONObject save = new JSONObject();
		JSONArray arrComments, arrPraise, arrNotify;
		try {
			arrComments = new JSONArray();
			save.put("comment", arrComments);
			arrPraise = new JSONArray();
			save.put("praise", arrPraise);
			arrNotify = new JSONArray();
			save.put("notify", arrNotify);
			for (String msgid : comments) {
				if (!StringUtil.isEmpty(msgid)) {
					arrComments.put(msgid);
				}
			}
			for (String msgid : praises) {
				if (!StringUtil.isEmpty(msgid)) {
					arrPraise.put(msgid);
				}
			}
			for (String msgid : notifies) {
				if (!StringUtil.isEmpty(msgid)) {
					arrNotify.put(msgid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DLOG.log("MsgMgr", "save " + save.toString());
		// Uses the user id current now, which can differ from the one load used if the user
		// changed without a reload.
		String preferenceKey = keyPrefix + UserMgr.getInstance().getUserId();
		@SuppressWarnings("static-access")
		PreferenceHelper ph = PreferenceHelper.getInstance();
		ph.putString(preferenceKey, save.toString());
		ph.commit();
	}

	// 获取某项消息的个数
	public long getCount(int type) {
		long result = 0;
		// A type outside 0 to 2 returns 0.
		switch (type) {
		case 0:
			result = comments.size();
			break;
		case 1:
			result = praises.size();
			break;
		case 2:
			result = notifies.size();
			break;
		}
		return result >= 0 ? result : 0;
	}

	// 配置信息中记录收到某条msg
	public boolean addMessage(MessageBaseBean msg) {
		// Requires a non-empty type and id.
		if (msg == null || StringUtil.isEmpty(msg.type) || StringUtil.isEmpty(msg.messageId))
			return false;
		ArrayList<String> dest = null;
		if ("COMMENT".equals(msg.type) || "COMMENT_REPLY".equals(msg.type)) {
			dest = comments;
		} else if ("ARTICLE_UP".equals(msg.type) || "COMMENT_UP".equals(msg.type)) {
			dest = praises;
		} else if ("SYS_MESSAGE".equals(msg.type)) {
			dest = notifies;
		}
		if (dest == null)
			return false;
		// Returns true for any known type even when the id is already recorded; a duplicate id is
		// neither added again nor saved.
		if (!dest.contains(msg.messageId)) {
			dest.add(msg.messageId);
			save();
		}
		return true;
	}

	public boolean hasMessage(String msgid) {
		// Looks in all three lists, so an id is found whatever its type.
		return comments.contains(msgid) || praises.contains(msgid) || notifies.contains(msgid);
	}

	// 重新从sharedPreference中读取信息
	public void reload() {
		try {
			// Failures in load are ignored, which can leave the lists cleared.
			load();
		} catch (Exception e) {
		}
	}

	public void receiveMessage(MessageBaseBean msg) {
		try {
			// Event 12290 carries the message only when addMessage accepted it. The notification
			// depends only on showNotify, so unknown types can still be shown. A null message
			// fails at showNotify and is silently ignored.
			if (addMessage(msg)) {
				EventManager.getInstance().sendEvent(12290, 0, 0, msg);
			}
			if (msg.showNotify)
				showNotification(msg);
		} catch (Exception e) {
		}

	}

	// 获取所有信息的条数
	public long getTotalCount() {
		long result = 0;
		// Adds up categories 0 to 2 through getCount.
		for (int i = 0; i < 3; i++) {
			result += getCount(i);
		}
		return result;
	}

	// 清空某条消息
	public void removeMessage(MessageBaseBean msg) {
		try {
			ArrayList<String> dest = null;
			int type = -1;
			if ("COMMENT".equals(msg.type) || "COMMENT_REPLY".equals(msg.type)) {
				dest = comments;
				type = 0;
			} else if ("ARTICLE_UP".equals(msg.type) || "COMMENT_UP".equals(msg.type)) {
				dest = praises;
				type = 1;
			} else if ("SYS_MESSAGE".equals(msg.type)) {
				dest = notifies;
				type = 2;
			}
			// For an unknown type or an id that is not stored, nothing is saved and no event is
			// sent.
			if (dest != null && dest.size() > 0 && dest.contains(msg.messageId)) {
				dest.remove(msg.messageId);
				save();
				// 12291 is sent only when the list has just become empty, before 12292; both carry
				// the category index.
				if (dest.isEmpty()) {
					EventManager.getInstance().sendEvent(12291, type, 0, null);
				}
				EventManager.getInstance().sendEvent(12292, type, 0, null);
			}
		} catch (Exception e) {
		}
	}

	// 清空评论和赞消息
	public void clearCommentsAndPraises() {
		comments.clear();
		praises.clear();
		save();
		// Sends one event, 12289, for both categories, with zero arguments.
		EventManager.getInstance().sendEvent(12289, 0, 0, null);
	}

	// 收到的赞都已读：清空赞消息
	public void markPraiseRead() {
		praises.clear();
		save();
		// Sends 12291 with category 1, the same event removeMessage sends when the like list
		// empties.
		EventManager.getInstance().sendEvent(12291, 1, 0, null);
	}

	// 清空系统公告消息
	public void clearNotifies() {
		notifies.clear();
		save();
		// Sends 12291 with category 2.
		EventManager.getInstance().sendEvent(12291, 2, 0, null);
	}

	/**
	 * This instance field is initialised before the constructor body runs load, even though it is
	 * declared last.
	 */
	private String keyPrefix = "MsgMgr_";

	/**
	 * Id of the single channel used for every notification on Android 8 and later, created with
	 * default importance.
	 */
	private static final String CHANNEL_ID = "messages";
}
