// Stand-in for xUtils' OtherUtils: called before a download opens its connection. The app's
// server is plain http, so there is no https trust to set up and this does nothing.
package com.lidroid.xutils.util;

public class OtherUtils {

    public static void trustAllHttpsURLConnection() {
    }
}
