/*
 * Receives JPush broadcasts and routes them by action. Registration, notification and connection
 * events are only logged. A custom message goes to parseMsg, which unwraps a JSON string nested
 * inside another JSON string. The inner object becomes a MessageBaseBean through
 * MessageBaseBean.parseMessage and is handed to MsgMgr.
 */
package com.zenrafen.android.logic.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;

import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;

/**
 * jpush广播接收器
 *
 */
public class JpushReceiver extends BroadcastReceiver{

    String TAG = "JpushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without extras, is ignored before any action is compared, so even
        // the logging branches need extras.
        Bundle bundle = intent!=null?intent.getExtras():null;
        if(bundle != null) {
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                DLOG.log(TAG, "ACTION_REGISTRATION_ID - " + regId);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                DLOG.log(TAG, "ACTION_NOTIFICATION_RECEIVED - " + title);
                
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                DLOG.log(TAG, "ACTION_NOTIFICATION_OPENED - " + title);
                
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The connection flag is read from the intent rather than the bundle, and defaults
                // to false when absent.
                boolean isConnect = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                DLOG.log(TAG, "ACTION_CONNECTION_CHANGE - " + isConnect);
                
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                parseMsg(bundle);
            } else {
                DLOG.log(TAG, "Unhandled intent - " + intent.getAction());
            }
        }
    }
    
    /**
     * Any exception in either JSON layer is caught and discarded, so a malformed message reaches
     * neither MsgMgr nor the log beyond the line below.
     */
    public void parseMsg(Bundle bundle) {
        // 自定义消息的内容在extra字段中，解析后交给消息管理器
        try {
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String content = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            String id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            DLOG.log(TAG, "parseMsg - "+title+"|"+message+"|"+extra);
            
            // A message with no extra payload is logged and otherwise dropped.
            if(!StringUtil.isEmpty(extra)) {
                JSONObject obj = new JSONObject(extra);
                // The payload holds its message as a string under "extra", so it needs a second
                // parse. If that key is missing, the parse on the next line throws and control
                // ends in the catch.
                String sMsg = obj.optString("extra");
                
                JSONObject jMsg = new JSONObject(sMsg);
                MessageBaseBean mbb = MessageBaseBean.parseMessage(jMsg);
                // parseMessage returns null for unlisted types, so only the six known kinds reach
                // MsgMgr.
                if (mbb != null) {
                    MsgMgr.getInstance().receiveMessage(mbb);
                }
            }
        } catch(Exception e) {
            
        }
    }
    
}
