// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves. No sign-in or share
// service is behind it: showUser answers with the account the run gave ShareSDK.setAccount for
// this platform (onError without one), and share records what it is handed in ShareSDK.
// Answers come on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    static final int ACTION_USER_INFO = 8;
    static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * true: authorise through the web page instead of the platform's own app. Both end in the
     * account given to ShareSDK.setAccount here.
     */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    /**
     * Forgets the account of the last sign-in.
     */
    public void removeAccount(boolean removeCookie) {
        db.fill(null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in and reads the user's profile. account: another user to read, null for the one
     * signing in.
     */
    public void showUser(String account) {
        final HashMap<String, Object> given = ShareSDK.getAccount(name);
        if (given == null) {
            answerError(ACTION_USER_INFO, new IllegalStateException("no account for " + name));
            return;
        }
        db.fill(given);
        answerComplete(ACTION_USER_INFO, new HashMap<String, Object>(given));
    }

    public void share(ShareParams params) {
        params.platform = name;
        ShareSDK.record(params);
        answerComplete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void answerComplete(final int action, final HashMap<String, Object> results) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, results);
            }
        });
    }

    private void answerError(final int action, final Throwable t) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, t);
            }
        });
    }

    /**
     * What is shared: a text with a title, a link and an image (imageUrl for a URL, imagePath
     * for a local file).
     */
    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        public String imagePath;
        /** set by share(): the name of the platform it went to */
        public String platform;
    }
}
