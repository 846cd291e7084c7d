// Stand-in for the Facebook SDK's com.facebook.AccessToken: the current Facebook access token (no
// real sign-in here; account from system properties pico.facebook.*, see login.LoginManager).
// Changes reach the AccessTokenTrackers on the main thread.
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + mUserId + "}";
    }
}
