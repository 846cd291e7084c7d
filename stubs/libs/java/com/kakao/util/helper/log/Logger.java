// Stand-in for the Kakao SDK's com.kakao.util.helper.log.Logger: the SDK's log helper, writing to
// android.util.Log (no real sign-in here; account from system properties pico.kakao.*, see
// com.kakao.auth.Session).
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "KakaoSDK";

    public static int d(String msg) {
        return Log.d(TAG, String.valueOf(msg));
    }

    public static int e(Throwable tr) {
        return Log.e(TAG, String.valueOf(tr), tr);
    }
}
