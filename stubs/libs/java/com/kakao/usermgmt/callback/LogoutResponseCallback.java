// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.LogoutResponseCallback: the answer to
// UserManagement.requestLogout (no real sign-in here; account from system properties pico.kakao.*,
// see com.kakao.auth.Session).
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {

    public abstract void onCompleteLogout();
}
