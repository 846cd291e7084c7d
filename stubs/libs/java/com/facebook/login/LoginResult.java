// Stand-in for the Facebook SDK's com.facebook.login.LoginResult: what a successful Facebook login
// gives (no real sign-in here; account from system properties pico.facebook.*, see LoginManager).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
