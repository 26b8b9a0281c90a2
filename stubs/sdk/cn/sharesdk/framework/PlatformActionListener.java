// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: the listener a
// Platform answers a sign-in (showUser) or a share through.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> results);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
