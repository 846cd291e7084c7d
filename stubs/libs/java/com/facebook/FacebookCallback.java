// Stand-in for the Facebook SDK's com.facebook.FacebookCallback: the result of a Facebook login
// (no real sign-in here; account from system properties pico.facebook.*, see login.LoginManager).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
