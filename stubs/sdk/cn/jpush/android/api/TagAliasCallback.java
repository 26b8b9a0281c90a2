// Stand-in for the JPush Android client (cn.jpush.android.api), which no registry serves:
// the callback that answers JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 means the alias (and tags, when given) were set.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
