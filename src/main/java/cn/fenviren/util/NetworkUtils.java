/*
 * Names the active network: "WIFI" when its type name is exactly "WIFI", otherwise the network's
 * extra info string. It returns null when the context, the connectivity service or an active
 * network is missing.
 */
package cn.fenviren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static String getNetworkType(Context c) {
        Context context = c;
        String network = null;
        if (context != null) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) {
                NetworkInfo activeNetworkInfo = connectMgr.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    if (activeNetworkInfo.getTypeName().equals("WIFI")) {
                        network = "WIFI";
                    }
                    else {
                        // Extra info may itself be null, so a non-WIFI network can also yield
                        // null.
                        network = activeNetworkInfo.getExtraInfo();
                    }
                }
            }
        }
        return network;
    }

}
