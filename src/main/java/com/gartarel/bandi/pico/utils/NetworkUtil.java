package com.gartarel.bandi.pico.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state check before a sign-in request. Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * Not a ConnectivityManager type, so it cannot be mistaken for a connected network's type.
     */
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * Returns the ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE ...) of the connected active
     * network, or TYPE_NOT_CONNECTED when there is none.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork != null && activeNetwork.isConnected()) {
            MyLog.log(TAG, "getConnectivityStatus type: " + activeNetwork.getTypeName());
            return activeNetwork.getType();
        }
        MyLog.log(TAG, "getConnectivityStatus not connected");
        return TYPE_NOT_CONNECTED;
    }
}
