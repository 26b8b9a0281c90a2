package com.zenrafen.android.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class SchemeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Handled before super.onCreate, so RT.schemeLink is already set when SplashActivity is
        // started.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {

            Uri uri = intent.getData();
            if (uri != null) {
                DLOG.info("link", "link:" + uri.toString());
                if (uri.toString().indexOf("zenrafen://") != -1) {
                    RT.schemeLink = uri.toString().substring(
                            "zenrafen://".length());
                }
            }

            try {
                String delMsgId = intent.getStringExtra("DelMsgId");
                String msgType = intent.getStringExtra("MsgType");
                // Both extras must be non-empty. A failure while removing is swallowed, so the
                // hand-off below still happens.
                if (!StringUtil.isEmpty(delMsgId) && !StringUtil.isEmpty(msgType)) {
                    DLOG.log("devuser", "DelMsgId=" + delMsgId);
                    MessageBaseBean bMsg = new MessageBaseBean();
                    bMsg.messageId = delMsgId;
                    bMsg.type = msgType;
                    MsgMgr.getInstance().removeMessage(bMsg);
                }
            } catch (Exception e) {
            }

            // Every non-null intent ends here, even one with no link or extras.
            Intent intent1 = new Intent();
            intent1.setClass(this, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent1);
            finish();
        }
    }
}
