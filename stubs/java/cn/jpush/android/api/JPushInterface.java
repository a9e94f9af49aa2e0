// Stand-in for JPush's JPushInterface (push is a service, not rebuilt here): there is no push
// server to register the alias with, so setting one reports success at once.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, null);
    }
}
